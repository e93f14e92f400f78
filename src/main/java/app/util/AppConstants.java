/*
 * Builds file paths under the external storage root, and weather request URL templates with named
 * placeholders that the token fields match. It also defines a file-type enum and the element names
 * read from RSS and media RSS items. Every field is set when the class loads, in the static block
 * or in the initializers.
 */
package app.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * This class provides global constants used across the app.
 *
 */
public final class AppConstants {

    /**
     * Resolved once at class load; the trailing separator lets the directories below be built by
     * plain concatenation.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    private static String appDataDir = storageRoot + ".ETabletAuthor" + File.separator;

    /**
     * For example, with a root of /sdcard/ this becomes /sdcard/.ETabletAuthor/Downloads/, ending
     * in a separator.
     */
    public static final String downloadsDir = appDataDir + "Downloads" + File.separator;

    public static String currentConditionsUrl;
    public static String dailyForecastUrl;
    public static String locationUrl;
    public static String hourlyForecastUrl;
    public static String locationKeyToken;
    public static String languageCodeToken;
    public static String metricToken;
    public static String cityscapesUrl;

    static {
        // Player content provider URIs.
        Uri.parse("content://com.samsung.player.provider/timer_details");
        Uri.parse("content://com.samsung.player.provider/timers");
        Uri.parse("content://com.samsung.player.provider/holiday");

        // Each template carries {locationKey}, {metric} and {languageCode} placeholders, which
        // must be replaced with real values before the URL can be requested.
        currentConditionsUrl = "http://api.accuweather.com/currentconditions/v1/{locationKey}.json?apikey=YOUR_ACCUWEATHER_API_KEY&metric=" +
                "{metric}&details=true&getphotos=true&language={languageCode}";

        dailyForecastUrl = "http://api.accuweather.com/forecasts/v1/daily/10day/{locationKey}.json?apikey=YOUR_ACCUWEATHER_API_KEY&metric=" +
                "{metric}&details=true&language={languageCode}";

        locationUrl = "http://api.accuweather.com/locations/v1/{locationKey}.json?apikey=YOUR_ACCUWEATHER_API_KEY&metric=" +
                "{metric}&language={languageCode}";

        hourlyForecastUrl = "http://api.accuweather.com/forecasts/v1/hourly/12hour/{locationKey}.json?apikey=YOUR_ACCUWEATHER_API_KEY&metric=" +
                "{metric}&language={languageCode}";

        // These tokens are spelled exactly as the placeholders in the templates above, so a
        // literal string replace finds them; a change to one needs the same change to the other.
        locationKeyToken = "{locationKey}";
        languageCodeToken = "{languageCode}";
        metricToken = "{metric}";

        cityscapesUrl = "http://cityscapes.accuweather.com/";
    }

    public static enum FileType {
        UNKNOWN,
        IMAGE,
        VIDEO,
        AUDIO,
        LFT,
        LFD,
        DLK,
        CIFS,
        FTP,
        PLAYLIST
    }

    /**
     * Element names read from a plain RSS item.
     */
    public static final String rssFields[] = new String[]{
            "title",
            "link",
            "pubDate",
            "description",
            "language"
    };

    /**
     * Media RSS variant: title and description come from the namespaced media: elements, and
     * credit is added.
     */
    public static final String mediaRssFields[] = new String[]{
            "link",
            "pubDate",
            "media:description",
            "media:title",
            "media:credit"
    };
}
