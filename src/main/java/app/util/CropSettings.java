/*
 * Holds the private settings of a crop, namely a label, output file, path, two CropState values,
 * MIME type and extension, defaulting to null or empty strings.
 */
package app.util;

import java.io.File;

public class CropSettings {

    private String label = null;
    private File outputFile = null;
    private String path = "";
    private CropState firstState = null;
    private CropState secondState = null;
    private String mimeType = "";
    private String extension = "";
}
