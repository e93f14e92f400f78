/*
 * An exception type that adds no behaviour of its own: its constructors and getMessage pass
 * straight to PluginBaseException.
 */
package app.util;

public final class PluginException extends PluginBaseException
{
    public PluginException()
    {
        super();
    }

    public PluginException(ThrowableCause cause)
    {
        super(cause);
    }

    @Override
         public final String getMessage()
    {
        return super.getMessage();
    }
}
