package app.util;

/**
 * One media file from the MediaStore.
 */
public class MediaItem {
    /** Absolute file path. */
    public String path;
    /** MediaStore _ID. */
    public long id;
    /** Top-level MIME type: "image", "video", "audio" or "application". */
    public String mediaType;
    public String displayName;
    /** Size in pixels; 0 when unknown. */
    public int width;
    public int height;
    /** Duration in milliseconds. */
    public long duration;
}
