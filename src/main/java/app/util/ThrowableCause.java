package app.util;

/** The cause a PluginException carries. */
public class ThrowableCause extends Throwable {
}
