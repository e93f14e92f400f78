/*
 * Supplies bitmaps, background values and size conversions for a weather display. Weather codes
 * arrive as strings or ints; the status-icon methods fold them into 40 icon slots through
 * weatherCodeToIconNumber and read PNGs from the app assets, while getBackgroundColor applies the
 * same folding before choosing a value per group. Asset reads go through openAsset, which calls a
 * method found by reflection and rethrows its exception unwrapped, so an IOException reaches the
 * catch blocks in getBitmapFromAssets and getScaledBitmap. getWeatherBitmap instead picks a file
 * on device storage by code and orientation and scales it to the requested size. The width and
 * height helpers convert between a model coordinate space and actual pixels, returning -1 for
 * negative input.
 */
package com.samsung.player.element.lfd.weather.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import app.util.AppLog;
import util.BitmapUtils;
import app.util.IoUtils;
import app.util.ModuleLoader;

/**
 * Holds only a Context; every asset read calls context.getAssets(), so the Context passed in must
 * be non-null before any bitmap method runs.
 */
public final class WeatherHelper
{
  // Encoded data read by decodeString
  private static final byte[] ENCODED_STRING_DATA = { 39, -105, 115, -71, 5, 39, -46, -1, 8, -8, 72, -71, 8, -7, -2, -2, 66, -2, -7, 7, 39, -46, 8, -7, -2, 72, -71, -1, 8, -8, -2, 66, -2, -7, 0, 44, -46, -1, 8, -8, 72, -71, 8, -7, -2, -2, 66, -2, -7, 0, 46, -46, -1, 8, -8, 72, -71, 8, -7, -2, -2, 66, -2, -7, 7, 38, -46, 8, -7, -2, 72, -71, -1, 8, -8, -2, 66, -2, -7, 0, 46, -46, 8, -7, -2, 72, -71, -1, 8, -8, -2, 66, -2, -7, 3, 43, -46, 8, -7, -2, 72, -71, -1, 8, -8, -2, 66, -2, -7, 7, 38, -46, -1, 8, -8, 72, -71, 8, -7, -2, -2, 66, -2, -7, 5, 39, -46, 8, -7, -2, 72, -71, -1, 8, -8, -2, 66, -2, -7, 7, 39, -46, -1, 8, -8, 72, -71, 8, -7, -2, -2, 66, -2, -7, 0, 44, -46, 8, -7, -2, 72, -71, -1, 8, -8, -2, 66, -2, -7, 3, 43, -46, -1, 8, -8, 72, -71, 8, -7, -2, -2, 66, -2, -7 };
  /**
   * Forty paths indexed by icon number minus one, so icon 1 is element 0 and icon 40 is element
   * 39; the large array below keeps the same order, so both sizes share one mapping.
   */
  private static final String[] WEATHER_ICON_PATH_SMALL = { "www/resource/img/widget/weather_icon_s/ic_weather_01_sunny_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_02_mostly_sunny_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_03_partly_sunny_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_04_intermittent_clouds_day_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_05_hazy_sunshine_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_06_mostly_cloudy_day_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_07_cloudy_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_08_dreary_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_09_fog_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_10_showers_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_11_mostly_cloudy_w_showers_day_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_12_partly_sunny_w_showers_day_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_13_t_storms_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_14_mostly_cloudy_w_t_storms_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_15_partly_sunny_w_t_storms_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_16_rain_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_17_flurries_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_18_mostly_cloudy_w_flurries_day_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_19_partly_sunny_w_flurries_day_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_20_snow_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_21_mostly_cloudy_w_snow_day_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_22_ice_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_23_sleet_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_24_freezing_rain_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_25_rain_and_snow_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_26_hot_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_27_cold_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_28_windy_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_29_clear_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_30_mostly_clear_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_31_partly_cloudy_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_32_intermittent_clouds_night_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_33_hazy_moonlight_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_34_mostly_cloudy_night_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_35_partly_cloudy_w_showers_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_36_mostly_cloudy_w_showers_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_37_partly_cloudy_w_t_storms_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_38_mostly_cloudy_w_t_storms_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_39_mostly_cloudy_w_flurries_night_s.png", "www/resource/img/widget/weather_icon_s/ic_weather_40_mostly_cloudy_w_snow_night_s.png" };
  private static final String[] WEATHER_ICON_PATH_LARGE = { "www/resource/img/widget/weather_icon_l/ic_weather_01_sunny.png", "www/resource/img/widget/weather_icon_l/ic_weather_02_mostly_sunny.png", "www/resource/img/widget/weather_icon_l/ic_weather_03_partly_sunny.png", "www/resource/img/widget/weather_icon_l/ic_weather_04_intermittent_clouds_day.png", "www/resource/img/widget/weather_icon_l/ic_weather_05_hazy_sunshine.png", "www/resource/img/widget/weather_icon_l/ic_weather_06_mostly_cloudy_day.png", "www/resource/img/widget/weather_icon_l/ic_weather_07_cloudy.png", "www/resource/img/widget/weather_icon_l/ic_weather_08_dreary.png", "www/resource/img/widget/weather_icon_l/ic_weather_09_fog.png", "www/resource/img/widget/weather_icon_l/ic_weather_10_showers.png", "www/resource/img/widget/weather_icon_l/ic_weather_11_mostly_cloudy_w_showers_day.png", "www/resource/img/widget/weather_icon_l/ic_weather_12_partly_sunny_w_showers_day.png", "www/resource/img/widget/weather_icon_l/ic_weather_13_t_storms.png", "www/resource/img/widget/weather_icon_l/ic_weather_14_mostly_cloudy_w_t_storms.png", "www/resource/img/widget/weather_icon_l/ic_weather_15_partly_sunny_w_t_storms.png", "www/resource/img/widget/weather_icon_l/ic_weather_16_rain.png", "www/resource/img/widget/weather_icon_l/ic_weather_17_flurries.png", "www/resource/img/widget/weather_icon_l/ic_weather_18_mostly_cloudy_w_flurries_day.png", "www/resource/img/widget/weather_icon_l/ic_weather_19_partly_sunny_w_flurries_day.png", "www/resource/img/widget/weather_icon_l/ic_weather_20_snow.png", "www/resource/img/widget/weather_icon_l/ic_weather_21_mostly_cloudy_w_snow_day.png", "www/resource/img/widget/weather_icon_l/ic_weather_22_ice.png", "www/resource/img/widget/weather_icon_l/ic_weather_23_sleet.png", "www/resource/img/widget/weather_icon_l/ic_weather_24_freezing_rain.png", "www/resource/img/widget/weather_icon_l/ic_weather_25_rain_and_snow.png", "www/resource/img/widget/weather_icon_l/ic_weather_26_hot.png", "www/resource/img/widget/weather_icon_l/ic_weather_27_cold.png", "www/resource/img/widget/weather_icon_l/ic_weather_28_windy.png", "www/resource/img/widget/weather_icon_l/ic_weather_29_clear.png", "www/resource/img/widget/weather_icon_l/ic_weather_30_mostly_clear.png", "www/resource/img/widget/weather_icon_l/ic_weather_31_partly_cloudy.png", "www/resource/img/widget/weather_icon_l/ic_weather_32_intermittent_clouds_night.png", "www/resource/img/widget/weather_icon_l/ic_weather_33_hazy_moonlight.png", "www/resource/img/widget/weather_icon_l/ic_weather_34_mostly_cloudy_night.png", "www/resource/img/widget/weather_icon_l/ic_weather_35_partly_cloudy_w_showers.png", "www/resource/img/widget/weather_icon_l/ic_weather_36_mostly_cloudy_w_showers.png", "www/resource/img/widget/weather_icon_l/ic_weather_37_partly_cloudy_w_t_storms.png", "www/resource/img/widget/weather_icon_l/ic_weather_38_mostly_cloudy_w_t_storms.png", "www/resource/img/widget/weather_icon_l/ic_weather_39_mostly_cloudy_w_flurries_night.png", "www/resource/img/widget/weather_icon_l/ic_weather_40_mostly_cloudy_w_snow_night.png" };
  /**
   * Declared before logger, so its value is already set when logger's initializer reads it; field
   * initializers run top to bottom.
   */
  private boolean isDebugEnabled = false;
  private Context context;
  private AppLog logger = new AppLog(this, isDebugEnabled);
  
  public WeatherHelper(Context context)
  {
    this.context = context;
  }
  
  /**
   * Returns null for a null or empty code; otherwise Integer.parseInt runs, so a non-numeric
   * string throws NumberFormatException. For example "12" maps to icon 10 and reads element 9 of
   * the small array.
   */
  public final Bitmap getWeatherStatusBitmapSmall(String code)
  {
    Bitmap bitmap;
    if (code != null && code.length() != 0)
    {
      int index = weatherCodeToIconNumber(Integer.parseInt(code));
      bitmap = getBitmapFromAssets(WEATHER_ICON_PATH_SMALL[index - 1]);
    }
    else
    {
      bitmap = null;
    }
    return bitmap;
  }
  
  /**
   * Same path as the small variant but reads the large array; "44" maps to icon 40, the last
   * element, while any code above 44 gives an index past the 40 entries and the array access
   * throws.
   */
  public final Bitmap getWeatherStatusBitmapLarge(String code)
  {
    Bitmap bitmap;
    if (code != null && code.length() != 0)
    {
      int index = weatherCodeToIconNumber(Integer.parseInt(code));
      bitmap = getBitmapFromAssets(WEATHER_ICON_PATH_LARGE[index - 1]);
    }
    else
    {
      bitmap = null;
    }
    return bitmap;
  }
  
  // Maps a weather code to its 1-based icon number; codes 9-10 and 27-28 have no icon of their own
  private static int weatherCodeToIconNumber(int code)
  {
    // Zero and negative codes are clamped to icon 1. Codes 1 to 8 pass through, 9 to 26 drop by 2
    // (12 becomes 10) and 27 and above drop by 4 (44 becomes 40), so codes 9 and 7 share icon 7
    // and code 27 shares icon 23 with code 25.
    if (code <= 0) {
      code = 1;
    } else if (code >= 9) {
      if ((code >= 9) && (code < 27)) {
        code -= 2;
      } else {
        code -= 4;
      }
    }
    return code;
  }
  
  /**
   * BitmapFactory.decodeStream returns null when the data cannot be decoded, so callers get null
   * both for an unreadable image and for a failed open.
   */
  public final Bitmap getBitmapFromAssets(String path)
  {
    AssetManager assets = context.getAssets();
    InputStream stream = null;
    Bitmap bitmap;
    try
    {
      stream = openAsset(assets, path);
      bitmap = BitmapFactory.decodeStream(stream);
    }
    catch (IOException e)
    {
      AppLog.logException(e);
      bitmap = null;
    }
    finally
    {
      // Runs whether or not openAsset succeeded, so it can receive a null stream when opening
      // threw.
      IoUtils.closeQuietly(stream);
    }
    return bitmap;
  }
  
  /**
   * Folds codes with the same 9 and 27 thresholds as weatherCodeToIconNumber but without the
   * clamp, so zero or negative codes fall to the default value. For example 12 folds to 10 and
   * returns -11418685, 44 folds to 40 and returns -10453359, and 9 folds to 7 and shares 6-8's
   * value.
   */
  public final int getBackgroundColor(int code)
  {
    if (code >= 9) {
      if ((code < 9) || (code >= 27)) {
        code -= 4;
      } else {
        code -= 2;
      }
    }
    switch (code)
    {
    default: 
      code = -13948117;
      break;
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
    case 19: 
    case 26: 
      code = -1457843;
      break;
    case 6: 
    case 7: 
    case 8: 
    case 9: 
    case 17: 
    case 18: 
    case 28: 
      code = -7432028;
      break;
    case 10: 
    case 11: 
    case 12: 
    case 13: 
    case 14: 
    case 15: 
    case 16: 
      code = -11418685;
      break;
    case 20: 
    case 21: 
    case 22: 
    case 23: 
    case 24: 
    case 25: 
    case 27: 
      code = -6566676;
      break;
    case 29: 
    case 30: 
    case 31: 
    case 32: 
    case 33: 
      code = -13273699;
      break;
    case 34: 
    case 39: 
      code = -12302001;
      break;
    case 35: 
    case 36: 
    case 37: 
    case 38: 
      code = -10323077;
      break;
    case 40: 
      code = -10453359;
    }
    return code;
  }
  
  /**
   * Reads the model width and the actual width from properties, then applies the model-over-actual
   * ratio below.
   */
  public final float getModelWidth(float value, WeatherProperties properties)
  {
    return getModelWidth(value, properties.getModelWidth(), properties.getWidth());
  }
  
  /**
   * Negative values return the -1 sentinel. Otherwise the result is modelSize / actualSize *
   * value; with model 1920, actual 960 and value 100 this gives 200. An actual size of zero yields
   * a float infinity, or NaN when value is 0.
   */
  public final float getModelWidth(float value, float modelSize, float actualSize)
  {
    if (value < 0.0F) {
      value = -1.0F;
    } else {
      value = modelSize / actualSize * value;
    }
    return value;
  }
  
  /**
   * The inverse of getModelWidth: actualSize / modelSize * value, so model 1920, actual 960 and
   * value 200 give 100. Negative input returns -1.
   */
  public final float getActualWidth(float value, float modelSize, float actualSize)
  {
    if (value < 0.0F) {
      value = -1.0F;
    } else {
      value = actualSize / modelSize * value;
    }
    return value;
  }
  
  /**
   * Concatenates the char into the file name, so '5' reads wb_weather_num_5.png; a char without a
   * matching asset leads to the IOException path and a null result.
   */
  public final Bitmap getCharBitmap(char c)
  {
    return getBitmapFromAssets("www/resource/img/widget/wb_weather_num/wb_weather_num_" + c + ".png");
  }
  
  /**
   * Same ratio as getActualWidth, applied to a height: model 1080, actual 540 and value 300 give
   * 150; negative input returns -1.
   */
  public final float getActualHeight(float value, float modelSize, float actualSize)
  {
    float f = -1.0F;
    if (value >= 0.0F) {
      f = actualSize / modelSize * value;
    }
    return f;
  }
  
  /**
   * Pulls the model height and actual height from properties in that order, matching the
   * modelSize, actualSize parameter order.
   */
  public final float getActualHeight(float value, WeatherProperties properties)
  {
    return getActualHeight(value, properties.getModelHeight(), properties.getHeight());
  }
  
  /**
   * Computes second / first * value, the same formula as getActualHeight, so which direction it
   * converts depends on the order the caller passes the two sizes; negative input returns -1.
   */
  public final float getModelHeight(float value, float first, float second)
  {
    float f = -1.0F;
    if (value >= 0.0F) {
      f = second / first * value;
    }
    return f;
  }
  
  /**
   * Same open-decode-close sequence as getBitmapFromAssets, but hands the stream to
   * BitmapUtils.decodeScaled with the target size; an IOException is logged and gives null.
   */
  public final Bitmap getScaledBitmap(String path, int width, int height)
  {
    InputStream stream = null;
    Bitmap bitmap;
    try
    {
      AssetManager assets = context.getAssets();
      stream = openAsset(assets, path);
      bitmap = BitmapUtils.decodeScaled(stream, width, height);
    }
    catch (IOException e)
    {
      AppLog.logException(e);
      bitmap = null;
    }
    finally
    {
      IoUtils.closeQuietly(stream);
    }
    return bitmap;
  }
  
  // Opens an asset through a method looked up by name at runtime; the invoked method's own exception is rethrown
  private static InputStream openAsset(AssetManager assets, String path) throws IOException
  {
    // The reflected method is static, so invoke gets a null target. Invoke wraps the method's own
    // exception in InvocationTargetException, so getCause unwraps it and the caller's IOException
    // handler sees the real exception. Lookup failures usually carry no cause and are rethrown as
    // they are.
    try
    {
      return (InputStream) ((Class<?>) ModuleLoader.loadClass(0, '\0', 3))
          .getMethod("\u0971", AssetManager.class, String.class)
          .invoke(null, assets, path);
    }
    catch (Throwable t)
    {
      Throwable cause = t.getCause();
      throw sneakyThrow(cause != null ? cause : t);
    }
  }
  
  /**
   * The unchecked cast is erased at runtime, so the original throwable is thrown unchanged even
   * when it is a checked type. Declaring a RuntimeException return lets callers write throw in
   * front of the call, so the compiler treats that path as ending.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  /**
   * A height greater than the width selects the 1080x1920 file names; square and landscape sizes
   * use 1920x1080. Grouped codes share one file, such as 16 and 17. Codes with no case, such as 9,
   * 27 or 0, leave path null and the method returns null.
   */
  public final Bitmap getWeatherBitmap(int code, int width, int height)
  {
    String path = null;
    if (height > width) {
      switch (code)
      {
      default: 
        break;
      case 16: 
      case 17: 
        path = "16_17_1080x1920.png";
        break;
      case 20: 
      case 21: 
        path = "20_21_1080x1920.png";
        break;
      case 3: 
      case 4: 
      case 5: 
        path = "03_04_05_1080x1920.png";
        break;
      case 24: 
      case 25: 
      case 26: 
        path = "24_25_26_1080x1920.png";
        break;
      case 6: 
      case 7: 
      case 8: 
        path = "06_07_08_1080x1920.png";
        break;
      case 22: 
      case 23: 
      case 44: 
        path = "22_23_44_1080x1920.png";
        break;
      case 10: 
      case 12: 
      case 13: 
      case 39: 
      case 40: 
        path = "12_13_39_40_1080x1920.png";
        break;
      case 30: 
      case 31: 
      case 32: 
      case 34: 
      case 35: 
      case 36: 
      case 37: 
        path = "30_31_32_34_35_36_37_1080x1920.png";
        break;
      case 15: 
      case 41: 
      case 42: 
        path = "15_41_42_1080x1920.png";
        break;
      case 19: 
      case 43: 
        path = "19_43_1080x1920.png";
        break;
      case 1: 
      case 2: 
        path = "01_02_1080x1920.png";
        break;
      case 29: 
        // These cases build their file names at runtime with decodeString instead of using
        // literals; each pair of cases in the two orientations passes different arguments.
        path = decodeString((byte)-ENCODED_STRING_DATA[7], (byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[19]);
        break;
      case 11: 
        path = decodeString((byte)-ENCODED_STRING_DATA[14], (byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[94]);
        break;
      case 14: 
        path = decodeString((byte)-ENCODED_STRING_DATA[14], (byte)ENCODED_STRING_DATA[34], (byte)(ENCODED_STRING_DATA[34] | 0xB));
        break;
      case 18: 
        path = decodeString((byte)-ENCODED_STRING_DATA[14], (byte)ENCODED_STRING_DATA[34], (byte)(ENCODED_STRING_DATA[34] | 0x9));
        break;
      case 38: 
        path = decodeString((byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[34]);
        break;
      case 33: 
        path = decodeString((byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[34], (byte)-ENCODED_STRING_DATA[14]);
      }
    } else {
      switch (code)
      {
      default: 
        break;
      case 16: 
      case 17: 
        path = "16_17_1920x1080.png";
        break;
      case 20: 
      case 21: 
        path = "20_21_1920x1080.png";
        break;
      case 3: 
      case 4: 
      case 5: 
        path = "03_04_05_1920x1080.png";
        break;
      case 24: 
      case 25: 
      case 26: 
        path = "24_25_26_1920x1080.png";
        break;
      case 6: 
      case 7: 
      case 8: 
        path = "06_07_08_1920x1080.png";
        break;
      case 22: 
      case 23: 
      case 44: 
        path = "22_23_44_1920x1080.png";
        break;
      case 10: 
      case 12: 
      case 13: 
      case 39: 
      case 40: 
        path = "12_13_39_40_1920x1080.png";
        break;
      case 30: 
      case 31: 
      case 32: 
      case 34: 
      case 35: 
      case 36: 
      case 37: 
        path = "30_31_32_34_35_36_37_1920x1080.png";
        break;
      case 15: 
      case 41: 
      case 42: 
        path = "15_41_42_1920x1080.png";
        break;
      case 19: 
      case 43: 
        path = "19_43_1920x1080.png";
        break;
      case 1: 
      case 2: 
        path = "01_02_1920x1080.png";
        break;
      case 29: 
        path = decodeString((byte)-ENCODED_STRING_DATA[7], (byte)ENCODED_STRING_DATA[34], (byte)(ENCODED_STRING_DATA[34] + 4));
        break;
      case 11: 
        path = decodeString((byte)-ENCODED_STRING_DATA[14], (byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[4]);
        break;
      case 14: 
        path = decodeString((byte)-ENCODED_STRING_DATA[14], (byte)ENCODED_STRING_DATA[34], (byte)(ENCODED_STRING_DATA[34] | 0x6));
        break;
      case 18: 
        path = decodeString((byte)-ENCODED_STRING_DATA[14], (byte)ENCODED_STRING_DATA[34], (byte)-ENCODED_STRING_DATA[7]);
        break;
      case 38: 
        path = decodeString((byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[8]);
        break;
      case 33: 
        path = decodeString((byte)ENCODED_STRING_DATA[34], (byte)ENCODED_STRING_DATA[34], (byte)(ENCODED_STRING_DATA[34] | 0xA));
      }
    }
    // The chosen name is joined to a fixed directory on device storage, so these images come from
    // the file system rather than from the app assets.
    if (path != null)
    {
      path = "/storage/emulated/0/.ETabletAuthor/WeatherImage/" + path;
    }
    else
    {
      return null;
    }
    getScaledBitmap(path, width, height);
    // decodeFile returns null when the file is missing or cannot be decoded, which the next check
    // turns into a null result.
    Bitmap decoded = BitmapFactory.decodeFile(path);
    if (decoded == null) {
      return null;
    }
    // Filtering is off, so pixels are sampled without bilinear smoothing. createScaledBitmap can
    // return the same instance when the size already matches, so the source is recycled only when
    // a new bitmap was made.
    Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, false);
    if (scaled != decoded) {
      decoded.recycle();
    }
    return scaled;
  }
  
  // Builds a string from running sums over ENCODED_STRING_DATA
  private static String decodeString(int charOffset, short lengthKey, byte indexKey)
  {
    // Produces lengthKey * 3 + 16 bytes, for example 22 when lengthKey is 2. The first byte is 51
    // minus charOffset, and each later byte adds the next data byte, starting at index indexKey *
    // 15 + 4, for example 34 when indexKey is 2. Sums wrap when stored as bytes. Only length - 1
    // data bytes are read, because the loop stops right after writing the last slot.
    int length = lengthKey * 3 + 16;
    byte[] data = ENCODED_STRING_DATA;
    byte[] result = new byte[length];
    int dataIndex = indexKey * 15 + 4;
    int value = 51 - charOffset;
    int pos = 0;
    for (;;)
    {
      int next = pos + 1;
      result[pos] = ((byte)value);
      if (next == length) {
        break;
      }
      value += data[dataIndex];
      dataIndex++;
      pos = next;
    }
    // The hibyte constructor with 0 turns each byte into the char with code byte & 0xFF, so no
    // charset is involved.
    return new String(result, 0);
  }
}
