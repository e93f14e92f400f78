/*
 * Static helpers for an Android app: network and Wi-Fi checks, storage size and paths, creating
 * and removing directories, listing and copying bundled assets to external storage, file-type
 * classification, and small SharedPreferences getters and setters. Apart from a log tag, the
 * methods hold no state of their own. The firmware path pair both read AppSettings' playerType, so
 * each picks the same key. Asset copying walks the asset tree recursively and streams each leaf
 * through openAssetStream. getMacAddress tries network interfaces first, then a value derived from
 * the Android ID, then a fixed default.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import com.samsung.etablet.contentcreator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Run time permission is NOT checked for SDK versions below Marshmallow.
 */
public class AppUtils {

    /**
     * Returns true as soon as any Wi-Fi network is in a state other than CONNECTED, so a
     * connecting network counts too. Returns false when the ConnectivityManager or its list is
     * null, when every Wi-Fi entry is connected, or when there is none.
     */
    public static boolean hasDisconnectedWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    Log.d(TAG, "Type :" + allNetworkInfo[i].getType());
                    Log.d(TAG, "Type :" + allNetworkInfo[i].getSubtypeName());
                    Log.d(TAG, "Type :" + allNetworkInfo[i].getSubtype());
                    if (allNetworkInfo[i].getType() == ConnectivityManager.TYPE_WIFI && allNetworkInfo[i].getState() != NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    // Rebuilds an obfuscated string from the encoded table
    private static String decodeString(short offset, short length, int base) {
        byte[] data = encodedData;
        // The output length is length*2+16. Each byte after the first is the previous value plus a
        // table entry minus 10, with reading starting at table index 4 - offset*3.
        int size = length * 2 + 16;
        byte[] bArr = new byte[size];
        int value = 68 - base * 2;
        int index = 4 - offset * 3;
        int pos = 0;
        while (true) {
            int next = pos + 1;
            bArr[pos] = (byte) value;
            if (next == size) {
                // This String constructor takes each byte as a char whose high byte is the given
                // 0.
                return new String(bArr, 0);
            }
            byte delta = data[index];
            index++;
            value = delta + value - 10;
            pos = next;
        }
    }

    /**
     * Read by decodeString, and also indexed directly by deleteFileByPath to build that method's
     * arguments.
     */
    private static final byte[] encodedData = {13, 125, 115, 77, 43, 17, 3, 25, -1, 15, 3, -61, 61, 44, -8, 10, 12, 24, 10};

    private static String TAG = AppUtils.class.getName();

    /**
     * Reports only whether the Wi-Fi radio is switched on, not whether it is connected;
     * hasDisconnectedWifi covers connection state.
     */
    public static boolean isWifiEnabled(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * Free space on the primary external volume, as available blocks times block size: 1000 blocks
     * of 4096 bytes give 4,096,000. Available blocks are those usable by the app, which can be
     * fewer than the free blocks.
     */
    public static long getAvailableStorageBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBlocksLong = statFs.getAvailableBlocksLong();
        return availableBlocksLong * statFs.getBlockSizeLong();
    }

    /**
     * Maps a category code to a localized label. Codes 0 and 5 both give the COM_SID_ALL string,
     * and any code outside 0–5 yields null, which callers must handle.
     */
    public static String getSidLabel(int category, Context context) {
        switch (category) {
            case 0:
                return context.getString(R.string.COM_SID_ALL);
            case 1:
                return context.getString(R.string.COM_SID_VIDEO);
            case 2:
                return context.getString(R.string.COM_TV_SID_IMAGE);
            case 3:
                return context.getString(R.string.COM_SID_AUDIO_KR_KOR);
            case 4:
                return context.getString(R.string.COM_EBD_AGENT_DOCUMENT);
            case 5:
                return context.getString(R.string.COM_SID_ALL);
            default:
                return null;
        }
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Builds the path one segment at a time, each prefixed by "/", and creates any level that is
     * missing. For "/a/b", split gives "", "a", "b", so the prefixes are "/", "//a" and "//a/b";
     * java.io.File collapses the doubled slash. A relative "a/b" is therefore treated as "/a/b".
     * mkdirs results are only logged.
     */
    public static void createDirectories(String path) {
        String[] split = path.split("/");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            sb.append("/" + split[i]);
            File file = new File(sb.toString());
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                Log.d(TAG, String.valueOf(mkdirs));
            }
        }
    }

    /**
     * Recurses depth-first, then deletes the directory. Only directories are acted on, because
     * listFiles returns null for a plain file, so the recursion never deletes files itself. A
     * directory still holding files fails File.delete and falls through to the "rm -r" step.
     */
    public static void deleteRecursively(File file) {
        File[] listFiles;
        if (file != null && (listFiles = file.listFiles()) != null && file.isDirectory()) {
            for (File child : listFiles) {
                deleteRecursively(child);
            }
            try {
                boolean delete = file.delete();
                Log.e(TAG, "is Delete by First attempt: " + delete);
            } catch (Exception e) {
                Log.e(TAG, "Failed to delete by first");
            }


            // exec starts rm without waiting for it or checking its exit status, so the directory
            // may still exist when this returns.
            if (file.exists()) {
                String[] command = {"rm", "-r", String.valueOf(file)};
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(command);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to delete by second");
                }
            }
        }
    }

    /**
     * Classifies by the text after the last dot, ignoring case: images 1, video 2, txt 3, sch 4,
     * lfd 5, audio 6, anything else 7. With no dot, lastIndexOf gives -1 and the whole path is
     * tested. For example, "clip.MP4" gives 2 and "notes" gives 7.
     */
    public static int getFileType(String path) {
        String substring = path.substring(path.lastIndexOf(".") + 1);

        switch (substring.toLowerCase()) {
            case "jpeg":
            case "jpg":
            case "png":
            case "gif":
            case "bmp":
                return 1;
            case "wmv":
            case "mp4":
            case "3gp":
                return 2;
            case "txt":
                return 3;
            case "sch":
                return 4;
            case "lfd":
                return 5;
            case "wav":
            case "mp3":
            case "aac":
                return 6;
        }
        return 7;
    }

    /**
     * The key depends on playerType: 1 uses the RMD key and any other value uses the RHE key.
     * getFirmwarePath must apply the same rule. commit writes synchronously.
     */
    public static void setFirmwarePath(SharedPreferences preferences, String firmwarePath) {
        if (AppSettings.getInstance().playerType == 1) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("firmwarePathforRMD", firmwarePath);
            edit.commit();
        } else {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("firmwarePathforRHE", firmwarePath);
            edit.commit();
        }
    }

    /**
     * Returns "" when no path was stored for the current player type.
     */
    public static String getFirmwarePath(SharedPreferences preferences) {
        return AppSettings.getInstance().playerType == 1 ? preferences.getString("firmwarePathforRMD", "") :
                preferences.getString("firmwarePathforRHE", "");
    }

    /**
     * Parses versionName as a float, so "1.5" gives 1.5f. A name like "1.2.3" throws
     * NumberFormatException, which is not caught here. 0.0f is returned only when the package
     * lookup fails.
     */
    public static float getAppVersion(Context context) {
        try {
            return Float.parseFloat(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return 0.0f;
        }
    }

    /**
     * Returns 0.0f when no upgrade version has been saved, the same value getAppVersion returns on
     * lookup failure.
     */
    public static float getAppUpgradeVersion(SharedPreferences preferences) {
        return preferences.getFloat("AppUpgradeVersion", 0.0f);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored here as in the other setters.
     */
    public static void setAppUpgradeVersion(SharedPreferences preferences, float appUpgradeVersion) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("AppUpgradeVersion", appUpgradeVersion);
        edit.commit();
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public static void setAppInitialized(SharedPreferences preferences) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("init_app", true);
        edit.commit();
    }

    /**
     * Stays false until setAppInitialized has committed.
     */
    public static boolean isAppInitialized(SharedPreferences preferences) {
        return preferences.getBoolean("init_app", false);
    }

    /**
     * The firmware path accessors read AppSettings' playerType, not this stored value.
     */
    public static void setPlayerType(SharedPreferences preferences, int playerType) {
        SharedPreferences.Editor editPlayerType = preferences.edit();
        editPlayerType.putInt("player_type", playerType);
        editPlayerType.commit();
    }

    /**
     * Returns 0 when no player type has been stored.
     */
    public static int getPlayerType(SharedPreferences preferences) {
        return preferences.getInt("player_type", 0);
    }

    /**
     * Picks the largest binary unit the size reaches and truncates with integer division: 1536
     * gives "1 KB" and 5,000,000 gives "4 MB". Negative sizes match no range and fall to the last
     * branch, printing as "<n> Bytes".
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize >= 0 && fileSize < 1024) {
            return String.valueOf(fileSize) + " B";
        } else if (fileSize >= 1024 && fileSize < 1048576) {
            return String.valueOf(fileSize / 1024) + " KB";
        } else if (fileSize >= 1048576 && fileSize < 1073741824) {
            return String.valueOf(fileSize / 1048576) + " MB";
        } else if (fileSize >= 1073741824 && fileSize < 1099511627776L) {
            return String.valueOf(fileSize / 1073741824) + " GB";
        } else if (fileSize >= 1099511627776L) {
            return String.valueOf(fileSize / 1099511627776L) + " TB";
        } else {
            return String.valueOf(fileSize) + " Bytes";
        }
    }

    // to delete file
    public static void deleteFileByPath(String pathName) {
        Log.d("Utils:: ", pathName);
        String[] command;
        File fileOrDirectory = new File(pathName);
        // rm runs only when the path exists. The process is started without waiting for it, and an
        // IOException from exec is swallowed.
        if (fileOrDirectory.exists()) {
            command = new String[]{"rm", "-r", pathName};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
                byte tagKey = (byte) (encodedData[8] + 1);
                Log.e(decodeString(tagKey, tagKey, tagKey), String.valueOf(pathName));
            } catch (IOException e) {
            }
        }
    }

    /**
     * Depth-first walk that appends each asset path with an empty listing, followed by a comma,
     * into the shared builder, then returns its text. A folder "a" holding files "b" and "c"
     * yields "a/b,a/c,". Empty asset folders also list as empty, so they are included like files.
     */
    public static String listAssetFiles(Context context, String path, StringBuilder builder) throws IOException {
        String[] list = context.getAssets().list(path);
        if (list.length == 0) {
            builder.append(path);
            builder.append(",");
            return builder.toString();
        }
        for (int i = 0; i < list.length; i++) {
            String childPath = path + "/" + list[i];
            listAssetFiles(context, childPath, builder);
        }
        return builder.toString();
    }

    /**
     * Mirrors the asset tree under .ETabletAuthor on external storage. An empty listing is copied
     * as a file. Otherwise the matching folder is made before its children are copied, so parents
     * exist first. mkdir creates a single level, so the .ETabletAuthor folder itself must already
     * exist.
     */
    public static void copyAssets(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            Log.e(TAG, "I/O Exception" + e.getMessage());
            return;
        }

        if (files.length == 0) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = openAssetStream(assetManager, path);
                String outDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ETabletAuthor/" + path;
                out = new FileOutputStream(outDir);
            } catch (Exception e) {
                Log.e(TAG, "Failed to copyFile " + e.getMessage());
                IoUtils.closeQuietly(in);
                return;
            }
            byte[] buffer = new byte[1024];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Both streams are closed again in finally, so a failed read or write still
                // releases them.
                in.close();
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to copyFile " + e.getMessage());
            } finally {
                IoUtils.closeQuietly(in);
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            String fullPath = new StringBuilder().append(StoragePaths.externalStoragePath)
                    .append(".ETabletAuthor/")
                    .append(path)
                    .toString();
            File dir = new File(fullPath);
            if (!dir.exists())
                dir.mkdir();
            for (int i = 0; i < files.length; i++) {
                String childPath = path + "/" + files[i];
                copyAssets(context, childPath);
            }
        }
    }

    /**
     * Copies one asset to targetPath and returns its File, or null if opening, creating or copying
     * throws. FileOutputStream truncates, so an existing target is overwritten. The loop ends when
     * read returns 0 or -1.
     */
    public static File copyAssetToFile(Context context, String source, String targetPath) {
        OutputStream out = null;
        InputStream in = null;
        File f = null;
        try {
            AssetManager assetManager = context.getAssets();
            in = openAssetStream(assetManager, source);
            f = new File(targetPath);
            out = new FileOutputStream(f);
            byte[] buf = new byte[1024];
            int len = 0;
            while (true) {
                len = in.read(buf);
                if (len <= 0) {
                    out.close();
                    in.close();
                    break;
                }
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    // Opens the asset through the dynamically resolved loader and rethrows the underlying failure
    private static InputStream openAssetStream(AssetManager assetManager, String path) throws IOException {
        try {
            return (InputStream) ((Class<?>) ClassResolver.resolve(0, '\0', 3))
                    .getMethod("\u0971", AssetManager.class, String.class).invoke(null, assetManager, path);
        } catch (Throwable e) {
            // Reflection wraps a thrown exception in InvocationTargetException. Unwrapping the
            // cause and rethrowing it unchecked lets callers see the original IOException type.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
    }

    /**
     * checkSelfPermission, an API 23 method, is only reached when isRuntimePermissionSupported is
     * true, because the || short-circuits. This is what the SuppressLint annotation relies on.
     */
    @SuppressLint("NewApi")
    public static boolean hasPermission(Context context, String permission) {
        return (!isRuntimePermissionSupported()) || (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True from API 23 upward, that is, above LOLLIPOP_MR1 (22).
     */
    public static boolean isRuntimePermissionSupported() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean fileExists(String path) {
        File f = new File(path);
        if (f.exists()) {
            Log.i(TAG, "FILE Exists-------------");
            return true;
        }
        return false;
    }


    /**
     * Compares the fully qualified class name with every running service; getRunningServices is
     * called once for the null check and again for iteration. On recent Android versions this call
     * reports only the caller's own services.
     */
    public static boolean isServiceRunning(String serviceClassName, ActivityManager manager) {
        if (manager != null && manager.getRunningServices(Integer.MAX_VALUE) != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClassName.equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Divides by the system display density: 300 px at density 2.0 gives 150 dp. It uses system
     * resources, so no Context is needed.
     */
    public static float pxToDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Returns the timestamp it logs, so subtracting the results of two calls gives elapsed
     * milliseconds.
     */
    public static long logElapsedTime(String message) {
        long currentTimeMillis = System.currentTimeMillis();
        Log.d("PERFORMANCE LOG::", message + " Time: " + currentTimeMillis);
        return currentTimeMillis;
    }

    /**
     * Sets the flag permanently as far as this class goes; isAssetsCopied reads it with false as
     * the default.
     */
    public static void setAssetsCopied(SharedPreferences preferences) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("asset_copy", true);
        edit.commit();
    }

    public static boolean isAssetsCopied(SharedPreferences preferences) {
        return preferences.getBoolean("asset_copy", false);
    }

    /**
     * Returns the hardware address of the first interface whose name equals interfaceName,
     * ignoring case, as upper-case hex pairs joined by colons: bytes 0x02, 0xAB give "02:AB". An
     * interface with a null name also matches. Returns "" when nothing matches, the address is
     * null, or enumeration throws.
     */
    private static String getMacFromInterface(String interfaceName) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface intf : Collections.list(interfaces)) {
                    if (intf != null) {
                        String name = intf.getName();
                        if (name == null || name.equalsIgnoreCase(interfaceName)) {
                            byte[] mac = intf.getHardwareAddress();
                            if (mac == null) {
                                return "";
                            }
                            StringBuilder buf = new StringBuilder();
                            for (int idx = 0; idx < mac.length; idx++)
                                buf.append(String.format("%02X:", mac[idx]));
                            // Drops the trailing colon; an empty address stays empty.
                            if (buf.length() > 0)
                                buf.deleteCharAt(buf.length() - 1);
                            return buf.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Pairs the first 12 characters of the Android ID with colons, so "0123456789abcdef" becomes
     * "01:23:45:67:89:ab". A short ID stops at the first character it cannot read, after the
     * partial pair is added: "abc" gives "ab:c".
     */
    private static String getMacFromAndroidId(Context context) {
        StringBuilder sSuccess = new StringBuilder();
        if (context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                for (int i = 0; i < 6; i++) {
                    try {
                        sSuccess.append(androidId.charAt(2 * i));
                        sSuccess.append(androidId.charAt(2 * i + 1));
                        if (i < 5)
                            sSuccess.append(":");
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, "error = " + e.getMessage());
                        break;
                    }
                }
            }
        }
        return sSuccess.toString();
    }

    /**
     * Returns null only when context is null. Otherwise it falls back in order through wlan0,
     * eth0, the Android ID and then the fixed default, so the result is never blank.
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        if (context != null) {
            macAddress = getMacFromInterface("wlan0");
            if (macAddress.trim().isEmpty()) {
                macAddress = getMacFromInterface("eth0");
            }
            if (macAddress.trim().isEmpty()) {
                Log.d(TAG, "creatingMac from Android ID");
                macAddress = getMacFromAndroidId(context);
            }
            if (macAddress.trim().isEmpty()) {
                Log.d(TAG, "setting default mac");
                macAddress = "02:00:00:00:00:00";
            }
        }

        Log.d(TAG, "macAddress = " + macAddress);
        return macAddress;
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, is thrown without a throws
     * clause. The RuntimeException return type lets callers write "throw rethrow(e)", which ends
     * the method for the language's reachability checks.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
