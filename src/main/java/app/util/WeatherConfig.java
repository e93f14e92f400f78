package app.util;

import java.util.List;

/**
 * <p>
 * This class contains all the settings for available weather data.
 * This class is used to hold the settings information.
 */
public class WeatherConfig
{

    /**
     * The retry count starts at zero.
     */
    private int                    retryCount              = 0;
    private String                 locale                  = null;
    private Setting                conditionsSetting       = null;
    /**
     * Public, unlike most settings here, so other classes read and assign it directly.
     */
    public Setting                 currentConditions       = null;
    private Setting                locationInfo            = null;
    public Setting                 dailyForecast           = null;
    private Setting                unitsSetting            = null;
    private Setting                hourlyForecast          = null;
    private Setting                dailyOptions            = null;
    private Setting                hourlyOptions           = null;
    private Setting                locationOptions         = null;
    private Setting                alertsSetting           = null;
    private Setting                photosSetting           = null;
    public Setting                 defaultInterval         = null;
    private Setting                detailsSetting          = null;
    private Setting                historySetting          = null;
    private Setting                radarSetting            = null;

    /*
    * This list contains the weather settings.
    */
    private List<Setting>          settingList             = null;
    private Setting                timezoneSetting         = null;
    private Setting                languageSetting         = null;
    private Setting                refreshSetting          = null;
    private Setting                cacheSetting            = null;
    private SettingsLoader         loader                  = null;

    /**
    * This holds the list of available forecast items.
    */
    public List<ForecastItem> forecastItems           = null;


    /**
     * Public constructor for WeatherConfig class.
     * Sets up the default interval as a number setting.
     */
    public WeatherConfig()
    {
        // Only the default interval is built here. Every other setting stays null until assigned,
        // so readers must check for null. Its current value is "0" and its default is "60000".
        // Both are strings, so callers parse them as numbers.
        Setting interval = new Setting();
        SettingValue intervalValue = new SettingValue();
        intervalValue.value = "0";
        intervalValue.defaultValue = "60000";
        interval.type = "Number";
        interval.value = intervalValue;
        defaultInterval = interval;
    }
 }
