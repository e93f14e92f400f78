/*
 * Holds current-weather values as untyped Objects. City, country, country ID and time zone are
 * only written here, while description, icon and temperature are only read; WeatherDataHourly adds
 * hourly slots on top.
 */
package com.samsung.player.element.lfd.weather.data;

/**
 * Current weather of one location. Values are kept as the JSON parser gives them (text or
 * number).
 */
public class WeatherDataCurrent
{
    /**
     * Object, not String, so parsed text or a number can be stored unconverted; a reader must
     * check the type before use.
     */
    private Object currentWeatherCity;
    private Object currentWeatherCountryId;
    private Object currentWeatherCountry;
    private Object currentTimeZone;
    private Object currentWeatherDesc;
    private Object currentWeatherIcon;
    private Object currentTemp;

    public void setCurrentWeatherCity(Object currentWeatherCity)
    {
        this.currentWeatherCity = currentWeatherCity;
    }

    public void setCurrentWeatherCountryId(Object currentWeatherCountryId)
    {
        this.currentWeatherCountryId = currentWeatherCountryId;
    }

    public void setCurrentWeatherCountry(Object currentWeatherCountry)
    {
        this.currentWeatherCountry = currentWeatherCountry;
    }

    public void setCurrentTimeZone(Object currentTimeZone)
    {
        this.currentTimeZone = currentTimeZone;
    }

    /**
     * Returns whatever was stored, possibly null.
     */
    public Object getCurrentWeatherDesc()
    {
        return currentWeatherDesc;
    }

    public Object getCurrentWeatherIcon()
    {
        return currentWeatherIcon;
    }

    public Object getCurrentTemp()
    {
        return currentTemp;
    }
}
