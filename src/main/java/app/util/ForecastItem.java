package app.util;

/**
 * Settings of one page element. A field left null is a setting the element does not carry.
 */
public class ForecastItem
{
    // Text style, read by AnimatedTextView as pgElement.<name>.value.value
    public Setting     fontSizeItem      = null;
    public Setting     fontNameItem      = null;
    public Setting     typefaceItem      = null;
    public Setting     colorTypeItem     = null;
    public Setting     opacityItem       = null;
    public Setting     textColorItem     = null;
    public Setting     bgColorItem       = null;
    public Setting     strokeWidthItem   = null;
    public Setting     strokeColorItem   = null;
    public Setting     strokeEnabledItem = null;
    public Setting     shadowRadiusItem  = null;
    public Setting     shadowColorItem   = null;
    public Setting     shadowEnabledItem = null;
    public Setting     speedItem         = null;
    public Setting     directionItem     = null;
    public Setting     vAlignItem        = null;
    public Setting     hAlignItem        = null;
    public Setting     wordWrapItem      = null;

    // Effect, clip, opacity and rotation, read by ElementPropertyHelper as forecastItem.<name>.item.value
    public SettingItem inEffect          = null;
    public SettingItem direction         = null;
    public SettingItem duration          = null;
    public SettingItem clipLeft          = null;
    public SettingItem clipRight         = null;
    public SettingItem clipTop           = null;
    public SettingItem clipEnd           = null;
    public SettingItem opacityType       = null;
    public SettingItem opacity           = null;
    public SettingItem fillOpacity       = null;
    public SettingItem rotation          = null;
}
