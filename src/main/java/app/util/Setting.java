package app.util;

/**
 * One named setting: its type (e.g. "Number") and its value holder.
 */
public class Setting
{
    public String       type  = null;
    public SettingValue value = null;
}
