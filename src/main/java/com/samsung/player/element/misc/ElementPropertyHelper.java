package com.samsung.player.element.misc;

import com.samsung.player.element.prop.ElementClipParams;
import com.samsung.player.element.prop.ElementEffect;
import com.samsung.player.element.prop.ElementEffectParams;
import com.samsung.player.element.prop.ElementProperties;

import app.util.CropSettings;
import app.util.ForecastItem;
import app.util.TimeUtils;

/**
 * The ElementPropertyHelper class initializes the proper values for different parameter of different elements.
 */
public final class ElementPropertyHelper
{
	/**
	 * Static helpers only, so no instances are created.
	 */
	private ElementPropertyHelper()
	{
	}
	
	/**
	 * Sets the element effect parameters of the element properties.
	 * 
	 * @param elementProps This is a reference to the base Element Properties type.
	 * @param cropSettings This is the CropSettings type reference.
	 */
	public static void setEffectParams(ElementProperties elementProps, CropSettings cropSettings)
	{
		// Any non-null CropSettings installs a fresh default ElementEffectParams; no CropSettings
		// fields are read here.
		if (cropSettings != null)
		{
			ElementEffectParams elementEffectParams = new ElementEffectParams();
			elementProps.setElementEffectParams(elementEffectParams);
		}
	}
	
	/**
	 * Sets the element effect parameters of the element properties.
	 * 
	 * @param elementProps This is a reference to the base Element Properties type.
	 * @param forecastItem This is ForecastItem type reference.
	 */
	public static void setEffectParams(ElementProperties elementProps, ForecastItem forecastItem)
	{
		// forecastItem must be non-null. The in effect is filled only when inEffect is present,
		// and then direction and duration must be present too. The out effect always keeps its
		// defaults.
		ElementEffectParams elementEffectParams = new ElementEffectParams();
		ElementEffect inElementEffect = new ElementEffect();
		ElementEffect outElementEffect = new ElementEffect();
		
		if (forecastItem.inEffect != null)
		{
			inElementEffect.setName(forecastItem.inEffect.item.value);
			inElementEffect.setDirection(forecastItem.direction.item.value);
			// The long literal makes the product a long; e.g. 5 seconds gives 5000 ms.
			inElementEffect.setDurationMillis(TimeUtils.parseTimeToSeconds(forecastItem.duration.item.value) * 1000l);
		}
		
		elementEffectParams.setInEffect(inElementEffect);
		elementEffectParams.setOutEffect(outElementEffect);
		
		elementProps.setElementEffectParams(elementEffectParams);
	}
	
	/**
	 * Sets the element ClipParams of the element properties.
	 * 
	 * @param element This is a reference to the base Element Properties type.
	 * @param forecastItem This is a reference to the ForecastItem type reference.
	 */
	public static void setElementClipParams(ElementProperties element, ForecastItem forecastItem)
	{
		// Each edge is set only when its text is non-empty, so unset edges keep the
		// ElementClipParams defaults. The params are still attached when forecastItem is null.
		ElementClipParams elementClipParams = new ElementClipParams();
		
		// set Clip Params
		if (forecastItem != null)
		{
			if (forecastItem.clipLeft != null)
			{
				if (forecastItem.clipLeft.item.value != null && forecastItem.clipLeft.item.value.length() != 0)
				{
					String clipLeftStr = forecastItem.clipLeft.item.value;
					if (clipLeftStr.contains("."))
					{
						// The fraction is dropped as text, so "12.7" gives 12 and "-3.5" gives -3.
						// A value like "12px" makes parseInt throw NumberFormatException.
						clipLeftStr = clipLeftStr.substring(0, clipLeftStr.indexOf('.'));
					}
					int left = Integer.parseInt(clipLeftStr);
					elementClipParams.setClipLeft(left);
				}
			}
		}
		
		if (forecastItem != null)
		{
			if (forecastItem.clipRight != null)
			{
				if (forecastItem.clipRight.item.value != null && forecastItem.clipRight.item.value.length() != 0)
				{
					String clipRightStr = forecastItem.clipRight.item.value;
					if (clipRightStr.contains("."))
					{
						clipRightStr = clipRightStr.substring(0, clipRightStr.indexOf('.'));
					}
					int right = Integer.parseInt(clipRightStr);
					elementClipParams.setClipRight(right);
				}
			}
		}
		if (forecastItem != null)
		{
			if (forecastItem.clipTop != null)
			{
				if (forecastItem.clipTop.item.value != null && forecastItem.clipTop.item.value.length() != 0)
				{
					String clipTopStr = forecastItem.clipTop.item.value;
					if (clipTopStr.contains("."))
					{
						clipTopStr = clipTopStr.substring(0, clipTopStr.indexOf('.'));
					}
					int top = Integer.parseInt(clipTopStr);
					elementClipParams.setClipTop(top);
				}
			}
		}
		if (forecastItem != null)
		{
			if (forecastItem.clipEnd != null)
			{
				if (forecastItem.clipEnd.item.value != null && forecastItem.clipEnd.item.value.length() != 0)
				{
					String clipEndStr = forecastItem.clipEnd.item.value;
					// A clipEnd in clock form, such as "00:05", is skipped and the clip end stays
					// unset; only plain numbers are applied.
					if (!clipEndStr.contains(":"))
					{
						if (clipEndStr.contains("."))
						{
							clipEndStr = clipEndStr.substring(0, clipEndStr.indexOf('.'));
						}
						int clipEnd = Integer.parseInt(clipEndStr);
						elementClipParams.setClipEnd(clipEnd);
					}
				}
			}
		}
		
		// With a null element the params are built and then discarded.
		if (element != null)
		{
			element.setElementClipParams(elementClipParams);
		}
	}
	
	/**
	 * Sets the other element values of the element properties.
	 * 
	 * @param element This is a reference to the base Element Properties type.
	 * @param forecastItem This is reference to the ForecastItem type.
	 */
	public static void setOtherElementParams(ElementProperties element, ForecastItem forecastItem)
	{
		// Opacity and Rotation
		if (forecastItem != null)
		{
			// Opacity
			if (forecastItem.opacityType != null && forecastItem.opacityType.item.value != null
					&& forecastItem.opacityType.item.value.length() != 0)
			{
				// Type 1 applies opacity and type 2 applies fillOpacity; any other value sets
				// neither. A non-numeric type throws NumberFormatException. element must be
				// non-null whenever a value is applied.
				int opacityType = Integer.parseInt(forecastItem.opacityType.item.value);
				if (opacityType == 1)
				{
					if (forecastItem.opacity != null)
					{
						if (forecastItem.opacity.item.value != null && forecastItem.opacity.item.value.length() != 0)
						{
							int opacity = Integer.parseInt(forecastItem.opacity.item.value);
							// The percentage is scaled to 0..255, e.g. 50 gives 127.5 and 100
							// gives 255.
							element.setOpacity((opacity / 100f) * 255);
						}
					}
				}
				else if (opacityType == 2)
				{
					if (forecastItem.fillOpacity != null)
					{
						if (forecastItem.fillOpacity.item.value != null
								&& forecastItem.fillOpacity.item.value.length() != 0)
						{
							int fillOpacity = Integer.parseInt(forecastItem.fillOpacity.item.value);
							element.setFillOpacity((fillOpacity / 100f) * 255);
						}
					}
				}
			}
			else
			{
				// no opacity type set: fall back to plain opacity
				if (forecastItem.opacity != null)
				{
					if (forecastItem.opacity.item.value != null && forecastItem.opacity.item.value.length() != 0)
					{
						int opacity = Integer.parseInt(forecastItem.opacity.item.value);
						element.setOpacity((opacity / 100f) * 255);
					}
				}
			}
			
			if (forecastItem.rotation != null)
			{
				if (forecastItem.rotation.item.value != null && forecastItem.rotation.item.value.length() != 0)
				{
					// angle of rotation, fractional part dropped
					String rotationAngleStr = forecastItem.rotation.item.value;
					if (rotationAngleStr.contains("."))
					{
						// The fraction is truncated, so "45.9" is applied as 45 degrees.
						rotationAngleStr = rotationAngleStr.substring(0, rotationAngleStr.indexOf('.'));
					}
					int rotationAngle = Integer.parseInt(rotationAngleStr);
					element.setRotationAngle(rotationAngle);
				}
			}
		}
	}
}
