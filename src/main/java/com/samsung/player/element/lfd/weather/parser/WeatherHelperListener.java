package com.samsung.player.element.lfd.weather.parser;

/**
 * Told on the UI thread when a weather response has been parsed into its data object.
 */
public interface WeatherHelperListener
{
    void onParsingComplete();
}
