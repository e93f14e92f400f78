package app.util;

/**
 * The current and default text of a setting; callers parse numbers from it.
 */
public class SettingValue
{
    public String value        = null;
    public String defaultValue = null;
}
