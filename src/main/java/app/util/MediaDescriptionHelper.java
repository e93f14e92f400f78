/*
 * Wraps android.media.MediaDescription and its Builder behind static methods that take and return
 * plain Object, so callers can hold descriptions without naming the platform type. Each accessor
 * casts its argument and delegates to the matching platform call, so a value of any other class
 * throws ClassCastException and null throws NullPointerException. Descriptions are made with
 * Builder.newBuilder, then the setters, then build. They cross process boundaries through
 * writeToParcel and createFromParcel.
 */
package app.util;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

/*
 * Helper for accessing features in {@link MediaDescription}.
 */
public class MediaDescriptionHelper {
    /**
     * Package-private, so code outside app.util reaches the class only through its static methods.
     */
    MediaDescriptionHelper() {
    }

    /**
     * Fields that were never set on the builder come back as null from this and the other getters.
     */
    public static String getMediaId(Object descObj) {
        return ((MediaDescription) descObj).getMediaId();
    }

    public static CharSequence getTitle(Object descObj) {
        return ((MediaDescription) descObj).getTitle();
    }

    public static CharSequence getSubtitle(Object descObj) {
        return ((MediaDescription) descObj).getSubtitle();
    }

    public static CharSequence getDescription(Object descObj) {
        return ((MediaDescription) descObj).getDescription();
    }

    public static Bitmap getIconBitmap(Object descObj) {
        return ((MediaDescription) descObj).getIconBitmap();
    }

    public static Uri getIconUri(Object descObj) {
        return ((MediaDescription) descObj).getIconUri();
    }

    public static Bundle getExtras(Object descObj) {
        return ((MediaDescription) descObj).getExtras();
    }

    /**
     * flags is passed through unchanged to the platform's Parcelable write.
     */
    public static void writeToParcel(Object descObj, Parcel dest, int flags) {
        ((MediaDescription) descObj).writeToParcel(dest, flags);
    }

    /**
     * Reads the record that writeToParcel writes. The parcel must be positioned at the start of
     * that record.
     */
    public static Object createFromParcel(Parcel in) {
        // Uses the platform CREATOR, so the returned Object can be passed straight back to the
        // getters above.
        return MediaDescription.CREATOR.createFromParcel(in);
    }

    /**
     * Builders are handed out as Object. The setters and build accept only values returned by
     * newBuilder, and any other object throws ClassCastException.
     */
    public static class Builder {
        Builder() {
        }

        public static Object newBuilder() {
            return new MediaDescription.Builder();
        }

        public static void setMediaId(Object builderObj, String mediaId) {
            ((MediaDescription.Builder) builderObj).setMediaId(mediaId);
        }

        public static void setTitle(Object builderObj, CharSequence title) {
            ((MediaDescription.Builder) builderObj).setTitle(title);
        }

        public static void setSubtitle(Object builderObj, CharSequence subtitle) {
            ((MediaDescription.Builder) builderObj).setSubtitle(subtitle);
        }

        public static void setDescription(Object builderObj, CharSequence description) {
            ((MediaDescription.Builder) builderObj).setDescription(description);
        }

        public static void setIconBitmap(Object builderObj, Bitmap icon) {
            ((MediaDescription.Builder) builderObj).setIconBitmap(icon);
        }

        public static void setIconUri(Object builderObj, Uri iconUri) {
            ((MediaDescription.Builder) builderObj).setIconUri(iconUri);
        }

        public static void setExtras(Object builderObj, Bundle extras) {
            ((MediaDescription.Builder) builderObj).setExtras(extras);
        }

        /**
         * Returns a new description from the values set so far; any setter not called leaves that
         * field null.
         */
        public static Object build(Object builderObj) {
            return ((MediaDescription.Builder) builderObj).build();
        }
    }
}
