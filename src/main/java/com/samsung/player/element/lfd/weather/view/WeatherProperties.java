package com.samsung.player.element.lfd.weather.view;

/**
 * Size of a weather element: the model (authoring) size and the actual size it is shown at.
 */
public interface WeatherProperties
{
    float getModelWidth();

    float getModelHeight();

    float getWidth();

    float getHeight();
}
