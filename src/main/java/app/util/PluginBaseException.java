package app.util;

/** Base of the plugin exceptions: an exception that may carry its cause. */
public class PluginBaseException extends Exception {

    public PluginBaseException() {
        super();
    }

    public PluginBaseException(ThrowableCause cause) {
        super(cause);
    }
}
