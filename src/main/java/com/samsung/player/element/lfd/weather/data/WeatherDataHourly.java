package com.samsung.player.element.lfd.weather.data;

/**
 * Current weather plus one slot per forecast hour; a parser fills the slots that it is given.
 */
public class WeatherDataHourly extends WeatherDataCurrent
{
    private EachHourData[] hourlyData;

    public EachHourData[] getHourlyData()
    {
        return hourlyData;
    }

    public void setHourlyData(EachHourData[] hourlyData)
    {
        this.hourlyData = hourlyData;
    }

    /**
     * One forecast hour; values are kept as the JSON parser gives them.
     */
    public static class EachHourData
    {
        private Object time;
        private Object weatherDesc;
        private Object weatherIcon;
        private Object currentWeatherIcon;
        private Object epochTimeInMillis;
        private Object temperature;

        public void setTime(Object time)
        {
            this.time = time;
        }

        public void setWeatherDesc(Object weatherDesc)
        {
            this.weatherDesc = weatherDesc;
        }

        public void setWeatherIcon(Object weatherIcon)
        {
            this.weatherIcon = weatherIcon;
        }

        public void setCurrentWeatherIcon(Object currentWeatherIcon)
        {
            this.currentWeatherIcon = currentWeatherIcon;
        }

        public void setEpochTimeInMillis(Object epochTimeInMillis)
        {
            this.epochTimeInMillis = epochTimeInMillis;
        }

        public void setTemperature(Object temperature)
        {
            this.temperature = temperature;
        }
    }
}
