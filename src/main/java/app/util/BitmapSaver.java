/*
 * Lists the device's media files of one category and writes bitmaps to files. queryItems turns the
 * category into a selection with placeholder arguments, runs a single query on the external
 * MediaStore files table, and maps each row to a MediaItem. The cursor is closed even when a read
 * fails. save picks the format from the file name, compresses at quality 100, and always closes
 * the stream. No state is shared between the static methods.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Media queries and bitmap files for the library panel and the image tasks.
 */
public class BitmapSaver {

    /**
     * The order and count matter: case 4 passes this array straight in as the arguments for the
     * three placeholders, and the default case indexes entries 0, 1 and 2.
     */
    private static final String[] DOCUMENT_TYPES = {"application/pdf", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    /**
     * Lists the device's media of one type: 0 images and videos, 1 videos, 2 images, 3 audio,
     * 4 documents (pdf, ppt, pptx), 5 all of these; ordered by sortOrder.
     */
    public static List<MediaItem> queryItems(Context context, String sortOrder, int mediaType) {
        // Selection arguments are strings, so the MediaStore media_type constants are turned into
        // their decimal text.
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        String audio = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        String documents = "mime_type IN (?,?,?)";
        String selection;
        String[] args;
        // Any mediaType outside 0..4, such as -1 or 7, falls to the default and acts like 5. For
        // example, 3 gives "media_type = ?" with the audio constant as its one argument.
        switch (mediaType) {
            case 0:
                selection = "media_type IN (?,?)";
                args = new String[] {image, video};
                break;
            case 1:
                selection = "media_type = ?";
                args = new String[] {video};
                break;
            case 2:
                selection = "media_type = ?";
                args = new String[] {image};
                break;
            case 3:
                selection = "media_type = ?";
                args = new String[] {audio};
                break;
            case 4:
                selection = documents;
                args = DOCUMENT_TYPES;
                break;
            default:
                // A row matches if its media_type is image, video or audio, or if its MIME type is
                // one of the three document types. The six arguments fill the placeholders in that
                // order.
                selection = "media_type IN (?,?,?) OR " + documents;
                args = new String[] {image, video, audio, DOCUMENT_TYPES[0], DOCUMENT_TYPES[1], DOCUMENT_TYPES[2]};
                break;
        }
        String[] columns = {"_id", "_data", "mime_type", "_display_name", "width", "height", "duration"};
        Uri uri = MediaStore.Files.getContentUri("external");
        List<MediaItem> items = new ArrayList<MediaItem>();
        Cursor cursor = context.getContentResolver().query(uri, columns, selection, args, sortOrder);
        // The content resolver can return a null cursor, and then the result is an empty list.
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                item.path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                // Keeps only the part before the slash, so "video/mp4" gives "video"; a null MIME
                // type gives "".
                item.mediaType = mime == null ? "" : mime.split("/")[0];
                item.displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                item.width = cursor.getInt(cursor.getColumnIndexOrThrow("width"));
                item.height = cursor.getInt(cursor.getColumnIndexOrThrow("height"));
                item.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                items.add(item);
            }
        } finally {
            // Runs even when getColumnIndexOrThrow throws for a column the provider lacks, so the
            // cursor is not left open.
            cursor.close();
        }
        return items;
    }

    /** The MIME type of a file by its name, such as "image/jpeg", or null. */
    public static String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }

    /** Writes the bitmap to path: PNG for a .png name, JPEG otherwise. */
    public static void save(Bitmap bitmap, String path) throws IOException {
        // The name is lower-cased first, so "A.PNG" is saved as PNG. Names ending ".jpg" or
        // ".webp", and names with no extension, are saved as JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(path);
        try {
            // A false result from compress becomes an IOException, so callers handle a single
            // failure type. By this point the stream has already created or truncated the file at
            // path.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Cannot write " + path);
            }
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
