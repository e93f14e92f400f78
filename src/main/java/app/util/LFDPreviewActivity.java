package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.samsung.player.element.misc.ElementPropertyHelper;
import com.samsung.player.element.player.AnalogClockPlayer;
import com.samsung.player.element.player.ElementPlayer;
import com.samsung.player.element.player.ImagePlayer;
import com.samsung.player.element.player.LFDContentManger;
import com.samsung.player.element.player.MediaRssPlayer;
import com.samsung.player.element.player.PlayerFactory;
import com.samsung.player.element.player.PlayerType;
import com.samsung.player.element.prop.ClockElementProperties;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;
import com.samsung.player.element.prop.MediaRssElementProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The preview screen: plays each element of the content that LFDPreviewPlugin handed to
 * LFDContentManger (a JSON array of elements, see README) with the player of its type. Players
 * keep their state across a screen rotation; leaving the screen removes and stops them.
 */
public class LFDPreviewActivity extends Activity implements ElementPlayer.ElementListener {

	static {
		// Each player class registers with the factory when it is initialised.
		for (Class<?> playerClass : new Class<?>[] {ImagePlayer.class, AnalogClockPlayer.class, MediaRssPlayer.class}) {
			try {
				Class.forName(playerClass.getName(), true, playerClass.getClassLoader());
			} catch (ClassNotFoundException e) {
				AppLog.logError(e);
			}
		}
	}

	/** One entry per content element, null where no player could be built. */
	private final List<ElementPlayer> players = new ArrayList<ElementPlayer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout screen = new RelativeLayout(this);
		screen.setBackgroundColor(Color.BLACK);
		setContentView(screen);
		@SuppressWarnings("unchecked")
		List<Object> savedStates = (List<Object>) getLastNonConfigurationInstance();
		JSONArray content = readContent();
		for (int i = 0; i < content.length(); i++) {
			ElementPlayer player = null;
			try {
				JSONObject element = content.getJSONObject(i);
				PlayerType type = PlayerType.valueOf(element.getString("type"));
				player = PlayerFactory.createPlayer(type, buildProperties(type, element), this,
						element.optString("id", String.valueOf(i)));
			} catch (JSONException | IllegalArgumentException e) {
				AppLog.logError(e);
			}
			players.add(player);
			if (player != null) {
				player.setElementListener(this);
				player.startPlayContent(screen, savedStates == null || i >= savedStates.size() ? null : savedStates.get(i));
			}
		}
	}

	/**
	 * The page called the plugin again while the screen shows: each element's player gets its
	 * element's file (an image player shows it; no file hides the image).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JSONArray content = readContent();
		for (int i = 0; i < players.size() && i < content.length(); i++) {
			JSONObject element = content.optJSONObject(i);
			if (players.get(i) != null && element != null) {
				String file = element.optString("file", null);
				players.get(i).updateContent(file == null ? null : new File(file));
			}
		}
	}

	private static JSONArray readContent() {
		try {
			return new JSONArray(String.valueOf(LFDContentManger.getInstance().getLfdContentArg()));
		} catch (JSONException e) {
			AppLog.logError(e);
			return new JSONArray();
		}
	}

	/**
	 * Builds an element's properties from its JSON object: place and size, the values of its
	 * type's properties class, and the effect, clip, opacity and rotation settings.
	 */
	public static ElementProperties buildProperties(PlayerType type, JSONObject element) throws JSONException {
		ElementProperties properties;
		if (type == PlayerType.IMAGE) {
			ImageElementProperties image = new ImageElementProperties();
			String file = element.optString("file", null);
			image.setFile(file == null ? null : new File(file));
			image.setButtonMode(element.optString("buttonMode", null));
			image.setBitmapRotation(element.optInt("bitmapRotation"));
			properties = image;
		} else if (type == PlayerType.ANALOG_CLOCK) {
			ClockElementProperties clock = new ClockElementProperties();
			clock.setTimeZoneString(element.optString("timeZoneString", null));
			clock.setDaylightSavingTime(element.optInt("daylightSavingTime"));
			clock.setClockBgPath(element.getString("clockBgPath"));
			clock.setClockHourPath(element.optString("clockHourPath", null));
			clock.setClockMinPath(element.optString("clockMinPath", null));
			clock.setClockSecPath(element.optString("clockSecPath", null));
			properties = clock;
		} else {
			MediaRssElementProperties rss = new MediaRssElementProperties();
			rss.setMediaRssUrl(element.getString("mediaRssUrl"));
			rss.setReloadDurationValue(element.optInt("reloadDurationValue"));
			rss.setDisplayCycleValue(element.optInt("displayCycleValue"));
			properties = rss;
		}
		properties.setElementLayoutParams(new ElementLayoutParams(element.optInt("x"), element.optInt("y"),
				element.getInt("width"), element.getInt("height")));
		if (element.has("fillType")) {
			properties.setFillType(ElementProperties.FILL_IN_TYPE.valueOf(element.getString("fillType")));
		}
		properties.setOutEffectDelayMillis(element.optLong("outEffectDelayMillis", -1));

		ForecastItem settings = new ForecastItem();
		JSONObject values = element.optJSONObject("settings");
		for (Field field : ForecastItem.class.getFields()) {
			if (values != null && field.getType() == SettingItem.class && values.has(field.getName())) {
				SettingItem setting = new SettingItem();
				setting.item = new SettingValue();
				setting.item.value = values.getString(field.getName());
				try {
					field.set(settings, setting);
				} catch (IllegalAccessException e) {
					AppLog.logError(e);
				}
			}
		}
		ElementPropertyHelper.setEffectParams(properties, settings);
		ElementPropertyHelper.setElementClipParams(properties, settings);
		ElementPropertyHelper.setOtherElementParams(properties, settings);
		return properties;
	}

	@Override
	public void onElementClicked(String id) {
		AppLog.log("LFDPreviewActivity.onElementClicked() :: id = " + id);
	}

	/** Each player's state, handed to the players that the recreated screen builds. */
	@Override
	public Object onRetainNonConfigurationInstance() {
		List<Object> states = new ArrayList<Object>();
		for (ElementPlayer player : players) {
			states.add(player == null ? null : player.getExistingState());
		}
		return states;
	}

	@Override
	protected void onDestroy() {
		for (ElementPlayer player : players) {
			if (player != null) {
				player.removeContent();
				player.stopPlayContent();
			}
		}
		super.onDestroy();
	}
}
