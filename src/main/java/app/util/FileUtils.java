package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps file extensions to AppConstants.FileType and reads text from app assets and raw resources.
 */
public final class FileUtils {

    //Will be used to get the media type
    private static Map<String, AppConstants.FileType> extensionTypes = new HashMap<String, AppConstants.FileType>();
    // Video Extensions
    private static final String[] VIDEO_EXTENSIONS = new String[]{
            ".3GP", /*3GPP file*/
            ".ASF", /* Advanced Streaming Format file */
            ".AVI", /* Audio Video Interleave Format file */
            ".MOV", /*Apple Quick Time file*/
            ".MP4", /* MPEG-4 Format file */
            ".MPEG", /*MPEG Format file*/
            ".MPG", /*MPEG Format file*/
            ".TS", /*MPEG Format file*/
            ".WMV", /*Windows Media file*/
            ".MKV"  /*Matroska MultiMedia Container file*/
    };
    //Audio Extensions
    private static final String[] AUDIO_EXTENSIONS = new String[]{
            ".AAC",  /*Advanced Audio Coding Audio file*/
            ".FLAC", /*Free Lossless Audio Codec file*/
            ".IMY", /* iMMelody format file*/
            ".MID", /* MIDI file*/
            ".MP2", /*MPEG Format file*/
            ".MP3", /* MPEG-Layer 3 file*/
            ".MXMF", /* MIDI as XMF file*/
            ".OGG", /* Ogg Vorbis Audio file*/
            ".OTT",
            ".RTTTL", /*Ringing Tone Text Transfer Language file*/
            ".RTX", /*RTX ringtone file*/
            ".WMA", /*Windows Media Audio file*/
            ".XMF" /*XMF file*/
    };
    //Image Extensions
    private static final String[] IMAGE_EXTENSIONS = new String[]{
            ".BMP", /*Bitmap file*/
            ".GIF", /*Graphics Interchange file*/
            ".JPEG", /*JPEG file*/
            ".JPG", /*JPEG file*/
            ".PNG", /*PNG file*/
            ".WEBP" /*WEBP file*/
    };
    //Static final lft extension string constants
    private static final String[] LFT_EXTENSIONS = new String[]{
            ".LFT" /*LFT file*/
    };
    //Static final lfd extension string constants
    private static final String[] LFD_EXTENSIONS = new String[]{
            ".LFD" /*LFD file*/
    };
    //Static final dlk extension string constants
    private static final String[] DLK_EXTENSIONS = new String[]{
            ".DLK" /*DLK file*/
    };
    //Static final cifs extension string constants
    private static final String[] CIFS_EXTENSIONS = new String[]{
            ".CIFS" /*CIFS file*/
    };
    //Static final ftp extension string constants
    private static final String[] FTP_EXTENSIONS = new String[]{
            ".FTP"  /*FTP file*/
    };
    //Static final gif extension string constants
    private static final String[] GIF_EXTENSIONS = new String[]{
            ".GIF" /*GIF file*/
    };

    /**
     * Register media extensions
     */
    static {
        registerMediaTypes();
    }

    /**
     * Keys are stored upper case with the leading dot, so lookups must upper-case the whole
     * suffix. A key that appeared in two lists would keep the type of the later loop; none does
     * here. GIF_EXTENSIONS is not registered, so ".GIF" maps to IMAGE.
     */
    private static void registerMediaTypes() {
        for (int index = 0; index < VIDEO_EXTENSIONS.length; index++) {
            extensionTypes.put(VIDEO_EXTENSIONS[index],
                    AppConstants.FileType.VIDEO);
        }
        for (int index = 0; index < AUDIO_EXTENSIONS.length; index++) {
            extensionTypes.put(AUDIO_EXTENSIONS[index],
                    AppConstants.FileType.AUDIO);
        }
        for (int index = 0; index < IMAGE_EXTENSIONS.length; index++) {
            extensionTypes.put(IMAGE_EXTENSIONS[index],
                    AppConstants.FileType.IMAGE);
        }
        for (int index = 0; index < LFT_EXTENSIONS.length; index++) {
            extensionTypes.put(LFT_EXTENSIONS[index],
                    AppConstants.FileType.LFT);
        }
        for (int index = 0; index < LFD_EXTENSIONS.length; index++) {
            extensionTypes.put(LFD_EXTENSIONS[index],
                    AppConstants.FileType.LFD);
        }
        for (int index = 0; index < DLK_EXTENSIONS.length; index++) {
            extensionTypes.put(DLK_EXTENSIONS[index],
                    AppConstants.FileType.DLK);
        }
        for (int index = 0; index < CIFS_EXTENSIONS.length; index++) {
            extensionTypes.put(CIFS_EXTENSIONS[index],
                    AppConstants.FileType.CIFS);
        }
        for (int index = 0; index < FTP_EXTENSIONS.length; index++) {
            extensionTypes.put(FTP_EXTENSIONS[index],
                    AppConstants.FileType.FTP);
        }
    }


    /**
     * This method gets the type based on the file extension
     *
     * @param file - file
     * @return - FileType(AUDIO,VIDEO,IMAGE etc...)
     */
    public static AppConstants.FileType getMediaType(File file) {
        AppConstants.FileType fileType = null;
        // The suffix is taken from the last dot: "clip.final.mp4" gives ".mp4", then ".MP4" and
        // VIDEO. A name with no dot, or one ending in "." such as "notes.", gives UNKNOWN.
        String name = file.getName();
        if ((name != null)
                && (extensionTypes != null)) {
            String extension = null;
            if (name != null) {
                int dotIndex = name.lastIndexOf('.');
                if (dotIndex == -1) {
                    extension = null;
                } else {
                    extension = name.substring(dotIndex, name.length());
                }
            }
            if (extension != null) {
                // Locale.US keeps upper-casing independent of the device language. Under a Turkish
                // locale, "i" would become a dotted capital and ".gif" would miss ".GIF".
                fileType = extensionTypes
                        .get(extension.toUpperCase(Locale.US));
            } else {
                fileType = AppConstants.FileType.UNKNOWN;
            }
        } else {
            fileType = AppConstants.FileType.UNKNOWN;
        }
        // An extension that is not registered returns null from the map. It becomes UNKNOWN here,
        // so this method never returns null.
        if (fileType == null) {
            fileType = AppConstants.FileType.UNKNOWN;
        }
        return fileType;
    }


    /**
     * Lines are joined with no separator, so "a\nb" comes back as "ab". Exceptions are logged and
     * the text read so far is returned. The result is never null, and it is empty when the asset
     * cannot be opened. Bytes are decoded with the platform default charset.
     */
    public static String readAssetText(String jsFile, Context context) {
        StringBuilder content = new StringBuilder();
        InputStream inputStream = null;
        Reader reader = null;
        BufferedReader bufferedReader = null;
        try {
            AssetManager assets = context.getResources().getAssets();

            try {
                inputStream = ((InputStream) ((Class) ModuleLoader
                        .invokeObjectMethod(0, '\0', 3))
                        .getMethod("\u0971", AssetManager.class, String.class).invoke(null, assets,
                                jsFile));
            } catch (Throwable e) {
                // Report the failure of the reflected call itself rather than its wrapper
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                // With no cause, the reflective lookup or invocation itself failed, and that
                // exception is rethrown unchanged.
                throw sneakyThrow(e);
            }
            reader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(reader);
            String eachLine;

            while ((eachLine = bufferedReader.readLine()) != null) {
                content.append(eachLine);
            }

        } catch (Exception e) {
            // Only Exception subclasses are caught here. An Error rethrown from the reflective
            // call escapes to the caller.
            Log.e("FileUtil", "error = " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(bufferedReader);
        }

        return content.toString();
    }


    /**
     * Decodes as UTF-8 and appends '\n' after every line, so the result always ends with a newline
     * when the resource has any lines. Returns null on IOException, unlike readAssetText. An
     * unknown id throws Resources.NotFoundException, which is not caught here.
     */
    public static String readRawResource(Context context, int id) {
        StringBuilder builder = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        String readData;
        try {
            inputStream = context.getResources().openRawResource(id);
            reader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(reader);

            while ((readData = bufferedReader.readLine()) != null) {
                builder.append(readData).append('\n');
            }
        } catch (IOException ignored) {
            return null;
        } finally {
            IoUtils.closeQuietly(bufferedReader);
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(inputStream);
        }

        return builder.toString();
    }

    /**
     * Check if a file is a GIF file based on the file extension.
     *
     * @param file - file
     * @return <code>true</code> if, it is a gif file, else <code>false</code>
     */
    public static boolean isGifFile(File file) {
        // Unlike getMediaType, this requires the file to exist on disk. The match ignores case, so
        // "a.gif" counts.
        boolean imageType = false;
        if (file != null && file.exists()) {
            String fileName = file.getName();
            if (null != fileName) {
                for (int index = 0; index < GIF_EXTENSIONS.length; index++) {
                    if (fileName.toUpperCase(Locale.US).endsWith(GIF_EXTENSIONS[index])) {
                        imageType = true;
                        break;
                    }
                }
            }
        }
        return imageType;
    }


    /**
     * When isFilePath is true, s is treated as a filesystem path and context is not used. Otherwise s is
     * opened as an asset only to test that it exists. The stream is closed in finally, even after
     * returning true.
     */
    public static boolean assetExists(Context context, String s, boolean isFilePath) {
        InputStream assetFd = null;
        try {
            if (isFilePath) {
                return (new File(s)).exists();
            }
            AssetManager assets = context.getAssets();
            try {
                assetFd = ((InputStream) ((Class) ModuleLoader
                        .invokeObjectMethod(0, '\0', 3))
                        .getMethod("\u0971", AssetManager.class, String.class).invoke(null, assets,
                                s));
            } catch (Throwable e) {
                // Report the failure of the reflected call itself rather than its wrapper
                Throwable cause = e.getCause();
                if (cause != null) {
                    // The explicit IOException type argument declares a checked IOException on
                    // this path. That is what lets the catch clauses below compile.
                    throw FileUtils.<IOException>sneakyThrow(cause);
                }
                throw FileUtils.<IOException>sneakyThrow(e);
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.w("IOUtilities",
                    (new StringBuilder("assetExists failed: ")).append(e.toString())
                            .toString());
            return false;
        } catch (IOException e) {
            Log.w("IOUtilities",
                    (new StringBuilder("assetExists failed: ")).append(e.toString())
                            .toString());
            return false;
        } finally {
            IoUtils.closeQuietly(assetFd);
        }
    }

    /**
     * Rethrows any throwable without having to declare its checked type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable passes through unchanged with no
        // ClassCastException. This never returns normally. Callers write "throw sneakyThrow(...)"
        // only so the compiler sees the path end.
        throw (T) thrown;
    }

}
