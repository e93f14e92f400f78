/*
 * Parses a JSON location response off the UI thread into a WeatherDataCurrent, filling the city,
 * the country ID and name, and the GMT offset. doInBackground ignores its params and parses the
 * string given at construction. onPostExecute then calls the listener only for instances built
 * with the listener constructor, because the other constructor sets isToShowData. The request type
 * is kept for callers and is not read during parsing.
 */
package com.samsung.player.element.lfd.weather.parser;

import android.os.AsyncTask;

import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;

import java.io.StringReader;

import util.JsonObject;
import util.JsonParser;

class ParsingURL3 extends AsyncTask<String, Integer, WeatherDataCurrent>
{
	private WeatherDataCurrent			dataObj;
	private String						jsonStringData;
	private WeatherHelperListener		accuWeatherParserListener;
	private WeatherRequest.RequestType	weatherRequestType	= null;
	/**
	 * False by default, so only the listener constructor leads to the onParsingComplete callback.
	 */
	private boolean						isToShowData;
	
	ParsingURL3(WeatherHelperListener accuWeatherParserListener, String jsonStringData, WeatherDataCurrent dataObj)
	{
		this.accuWeatherParserListener = accuWeatherParserListener;
		this.jsonStringData = jsonStringData;
		this.dataObj = dataObj;
	}
	
	/**
	 * This form sets no listener and parses into a new dataObj, and sets isToShowData so that
	 * onPostExecute skips the listener callback.
	 */
	public ParsingURL3(String responseData)
	{
		this.jsonStringData = responseData;
		this.dataObj = new WeatherDataCurrent();
		isToShowData = true;
	}
	
	@Override
	protected WeatherDataCurrent doInBackground(String... params)
	{
		return parseLocationData(jsonStringData);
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
	
	private WeatherDataCurrent parseLocationData(String urlResponse)
	{
		JsonObject jsonObjectTemp = null;
		JsonObject jsonLocationResponse;
		// The top level of the response must be a JSON object, or this cast throws.
		jsonLocationResponse = (JsonObject) JsonParser.parse(new StringReader(urlResponse));
		
		String localizedName = (String) jsonLocationResponse.get("LocalizedName");
		// Falls back to EnglishName when LocalizedName is missing, empty or only whitespace; for
		// example "  " trims to length 0 and selects EnglishName.
		if (localizedName == null || localizedName.length() == 0 || localizedName.trim().length() == 0)
		{
			dataObj.setCurrentWeatherCity(jsonLocationResponse.get("EnglishName"));
		}
		else
			dataObj.setCurrentWeatherCity(jsonLocationResponse.get("LocalizedName"));
		
		// Country and TimeZone are nested objects: ID and EnglishName come from the first, and
		// GmtOffset from the second.
		jsonObjectTemp = (JsonObject) jsonLocationResponse.get("Country");
		dataObj.setCurrentWeatherCountryId(jsonObjectTemp.get("ID"));
		dataObj.setCurrentWeatherCountry(jsonObjectTemp.get("EnglishName"));
		
		jsonObjectTemp = (JsonObject) jsonLocationResponse.get("TimeZone");
		dataObj.setCurrentTimeZone(jsonObjectTemp.get("GmtOffset"));
		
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
