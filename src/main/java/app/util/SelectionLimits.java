package app.util;

/**
 * The page's request for the library panel and the counts it limits.
 */
public class SelectionLimits {
    /** Category of the requesting module: "AD", "L", "M", "S", "P", "I". */
    public String category = "";
    /** Orientation code: "1000" or "9999" (portrait). */
    public String screenFriendlyName = "1000";
    public boolean singleSelect;
    public boolean betterThanExact;
    /** Sources already placed on the page. */
    public int sourceCounter;
    /** Counts of the selected images and videos, each starting at 1. */
    public int imageCount = 1;
    public int videoCount = 1;
    /**
     * Largest number of images for "AD": the theme's slot count (ADClipPlugin 7035), 10 until a
     * theme limit is asked for.
     */
    public int maxImageNum = 10;
    public boolean copyComplete;
}
