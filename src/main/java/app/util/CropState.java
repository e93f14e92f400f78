package app.util;

/**
 * A state of a crop, held by CropSettings.
 */
public class CropState {
}
