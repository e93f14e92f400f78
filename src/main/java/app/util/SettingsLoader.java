package app.util;

/**
 * Type of WeatherConfig's settings loader; WeatherConfig holds no loader yet.
 */
public class SettingsLoader
{
}
