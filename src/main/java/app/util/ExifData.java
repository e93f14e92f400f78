/*
 * Holds EXIF values for an image as nullable strings and writes them onto a target ExifInterface.
 * A caller fills the public fields and sets exif, then calls saveToExif, which copies each
 * non-null value onto its matching tag and saves the target once at the end.
 */
package app.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Contains the available exif data for an image.
 */
public final class ExifData
{
    /**
     * Every value field starts as null, and null means "leave this tag as it is" on the target.
     */
    public String fNumber = null;
    public String dateTime = null;
    public String exposureTime = null;
    public String flash = null;
    public String focalLength = null;
    public String gpsAltitude = null;
    public String gpsAltitudeRef = null;
    public String gpsDateStamp = null;
    public String gpsLatitude = null;
    public String gpsLatitudeRef = null;
    public String gpsLongitude = null;
    public String gpsLongitudeRef = null;
    public String gpsProcessingMethod = null;
    public String gpsTimeStamp = null;
    public String isoSpeedRatings = null;
    public String make = null;
    public String model = null;
    public String orientation = null;
    public String whiteBalance = null;
    public ExifInterface exifSource = null;
    /**
     * The target that saveToExif writes to; while it is null, saveToExif does nothing.
     */
    public ExifInterface exif = null;

    /**
     * Writes the available EXIF values to the target image and saves them.
     */
    public final void saveToExif() throws IOException
    {
        // With no target the method returns without writing anything and without throwing.
        if (exif != null)
        {
            // Each tag is set only when its field is non-null, so a field left null keeps whatever
            // value the target already has for that tag.
            if (fNumber != null)
            {
                exif.setAttribute(ExifInterface.TAG_F_NUMBER, fNumber);
            }

            if (dateTime != null)
            {
                exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
            }

            if (exposureTime != null)
            {
                exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exposureTime);
            }

            if (flash != null)
            {
                exif.setAttribute(ExifInterface.TAG_FLASH, flash);
            }

            if (focalLength != null)
            {
                exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focalLength);
            }

            if (gpsAltitude != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, gpsAltitude);
            }

            if (gpsAltitudeRef != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gpsAltitudeRef);
            }

            if (gpsDateStamp != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateStamp);
            }

            if (gpsLatitude != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
            }

            if (gpsLatitudeRef != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
            }

            if (gpsLongitude != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
            }

            if (gpsLongitudeRef != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
            }

            if (gpsProcessingMethod != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessingMethod);
            }

            if (gpsTimeStamp != null)
            {
                exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeStamp);
            }

            if (isoSpeedRatings != null)
            {
                exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, isoSpeedRatings);
            }

            if (make != null)
            {
                exif.setAttribute(ExifInterface.TAG_MAKE, make);
            }

            if (model != null)
            {
                exif.setAttribute(ExifInterface.TAG_MODEL, model);
            }

            if (orientation != null)
            {
                // The value is passed through as a string with no check, so the caller must supply
                // text the tag accepts.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            }

            if (whiteBalance != null)
            {
                exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance);
            }

            // All values set above are written back to the image in a single save, after every
            // field has been applied; an IOException from the save reaches the caller.
            exif.saveAttributes();
        }
    }
}
