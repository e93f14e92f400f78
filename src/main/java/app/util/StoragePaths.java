/*
 * Holds absolute paths under the primary external storage root, each ending in the file separator
 * so a file name can be appended directly.
 */
package app.util;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {

    /**
     * Computed once, when the class is first loaded.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator;

    public static final String fontsDownloadPath = externalStoragePath
            + ".ETabletAuthor/Fonts/Downloads/english"
            + File.separator;

    /** Folder of the resource archives that UtilityManagerPlugin checks (7024) and extracts (7023). */
    public static final String resourceDir = externalStoragePath + ".ETabletAuthor" + File.separator;
}
