package app.util;

/**
 * A page element setting read through its item, e.g. forecastItem.duration.item.value.
 */
public class SettingItem
{
    public SettingValue item = null;
}
