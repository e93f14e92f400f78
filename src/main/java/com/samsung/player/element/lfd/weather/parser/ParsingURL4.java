/*
 * Parses a JSON array of hourly forecasts off the UI thread into the hourly slots of a
 * WeatherDataHourly that already holds current conditions. Slots are filled only when the request
 * type, set beforehand through setWeatherRequestType, is HOURLY and the data object is a
 * WeatherDataHourly; otherwise the object comes back unchanged. onPostExecute calls
 * onParsingComplete only for instances made with the listener constructor.
 */
package com.samsung.player.element.lfd.weather.parser;

import android.os.AsyncTask;

import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;
import com.samsung.player.element.lfd.weather.data.WeatherDataHourly;

import java.io.StringReader;

import app.util.AppLog;
import util.JsonArray;
import util.JsonObject;
import util.JsonParser;

class ParsingURL4 extends AsyncTask<String, Integer, WeatherDataCurrent>
{
	private WeatherDataCurrent			dataObj;
	private String						jsonStringData;
	private WeatherHelperListener		accuWeatherParserListener;
	private WeatherRequest.RequestType	weatherRequestType	= null;
	private WeatherDataHourly			dataHourly;
	/**
	 * Stays false for the listener constructor; the string-only constructor sets it and leaves
	 * dataObj unset.
	 */
	private boolean						isToShowData;
	private boolean						isDebugEnabled		= true;
	private AppLog						logger				= new AppLog(this, isDebugEnabled);
	
	ParsingURL4(WeatherHelperListener accuWeatherParserListener, String jsonStringData, WeatherDataCurrent dataObj)
	{
		this.accuWeatherParserListener = accuWeatherParserListener;
		this.jsonStringData = jsonStringData;
		this.dataObj = dataObj;
	}
	
	public ParsingURL4(String responseData)
	{
		this.jsonStringData = responseData;
		this.isToShowData = true;
	}
	
	@Override
	protected WeatherDataCurrent doInBackground(String... params)
	{
		return parseHourlyForecastData(jsonStringData);
	}
	
	@Override
	protected void onPostExecute(WeatherDataCurrent validValues)
	{
		if (!isToShowData)
		{
			accuWeatherParserListener.onParsingComplete();
		}
		super.onPostExecute(validValues);
	}
	
	private WeatherDataCurrent parseHourlyForecastData(String urlResponse)
	{
		JsonObject jsonObjectTemp = null;
		JsonArray jsonHourlyForecastResponse;
		// The top level must be a JSON array with one object per hour.
		jsonHourlyForecastResponse = (JsonArray) JsonParser.parse(new StringReader(urlResponse));
		WeatherDataHourly.EachHourData eachHourData = null;
		// weatherRequestType starts null, so no slot is filled unless
		// setWeatherRequestType(HOURLY) is called before execution.
		if (weatherRequestType == WeatherRequest.RequestType.HOURLY)
		{
			if (dataObj instanceof WeatherDataHourly)
			{
				dataHourly = (WeatherDataHourly) dataObj;
				WeatherDataHourly.EachHourData[] eachHourDatas = dataHourly.getHourlyData();
				// The loop length comes from the preallocated slot array, not the JSON array, so
				// the response needs at least that many entries; with 12 slots, elements 0 to 11
				// are read.
				for (int i = 0; i < eachHourDatas.length; i++)
				{
					eachHourData = eachHourDatas[i];
					jsonObjectTemp = (JsonObject) jsonHourlyForecastResponse.get(i);
					
					// Slot 0 takes only its time and epoch from JSON; its description, icon and
					// temperature are copied from the current conditions in dataObj, which must be
					// filled before this runs.
					if (i == 0)
					{
						// the first hour takes the current conditions
						eachHourData.setTime(jsonObjectTemp.get("DateTime"));
						AppLog.log("ROBIN 1 " + jsonObjectTemp.get("DateTime"));
						eachHourData.setWeatherDesc(dataObj.getCurrentWeatherDesc());
						AppLog.log("ROBIN 2 " + dataObj.getCurrentWeatherDesc());
						eachHourData.setCurrentWeatherIcon(dataObj.getCurrentWeatherIcon());
						AppLog.log("ROBIN 3 " + dataObj.getCurrentWeatherIcon());
						eachHourData.setEpochTimeInMillis(jsonObjectTemp.get("EpochDateTime"));
						AppLog.log("ROBIN 4 " + jsonObjectTemp.get("EpochDateTime"));
						eachHourData.setTemperature(dataObj.getCurrentTemp());
						AppLog.log("ROBIN 5 " + dataObj.getCurrentTemp());
					}
					else
					{
						eachHourData.setTime(jsonObjectTemp.get("DateTime"));
						AppLog.log("ROBIN" + jsonObjectTemp.get("DateTime"));
						eachHourData.setWeatherDesc(jsonObjectTemp.get("IconPhrase"));
						eachHourData.setWeatherIcon(jsonObjectTemp.get("WeatherIcon"));
						eachHourData.setEpochTimeInMillis(jsonObjectTemp.get("EpochDateTime"));
						AppLog.log("ROBIN" + jsonObjectTemp.get("EpochDateTime"));
						// Reassigns the variable to the nested Temperature object, so every field
						// of the hour object must be read before this line.
						jsonObjectTemp = (JsonObject) jsonObjectTemp.get("Temperature");

						eachHourData.setTemperature(jsonObjectTemp.get("Value"));
					}
				}
				// Stores back the same array, whose slots were changed in place.
				dataHourly.setHourlyData(eachHourDatas);
			}
		}
		
		return dataObj;
	}
	
	/**
	 * @return the weatherRequestType
	 */
	public WeatherRequest.RequestType getWeatherRequestType()
	{
		return weatherRequestType;
	}
	
	/**
	 * @param weatherRequestType the weatherRequestType to set
	 */
	public void setWeatherRequestType(WeatherRequest.RequestType weatherRequestType)
	{
		this.weatherRequestType = weatherRequestType;
	}
}
