package app.util;

/**
 * One crop or rotate job: the source image, the file to write, the rotation in degrees and the
 * crop rectangle (left, top, width and height in source pixels).
 */
public class CropItem {
    public String path;
    public String outputPath;
    public int rotation;
    public int x;
    public int y;
    public int width;
    public int height;
}
