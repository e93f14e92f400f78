package app.util;

/**
 * Told when the library selection changes.
 */
public interface SelectionListener {
    void refreshLibrary();
}
