package com.samsung.player.element.lfd.weather;

/**
 * A weather request; its type tells a parser which response it is given.
 */
public class WeatherRequest
{
    public enum RequestType
    {
        HOURLY
    }
}
