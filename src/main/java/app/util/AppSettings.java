package app.util;

/** App-wide settings shared by the activity, the library panel, the plugins and the tasks. */
public final class AppSettings {
	private static final AppSettings instance = new AppSettings();

	/** Application mode / player type (1 = RMD); saved under the "player_type" preference. */
	public int playerType;
	public int galleryMode;
	public int selectedFilterIndex = -1;
	public int lastSelectedMediaType = -1;
	public boolean refreshNeeded;

	// Firmware check and download tasks.
	public volatile boolean cancelled;
	public long fileSize;
	public String firmwareUrl;
	public String productId;
	public String protocolType;
	public String version;

	private AppSettings() {
	}

	public static AppSettings getInstance() {
		return instance;
	}
}
