package com.samsung.player.element.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.player.element.clock.AnalogClockImages;
import com.samsung.player.element.clock.AnalogClockView;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ClockElementProperties;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

import java.io.IOException;
import java.io.InputStream;

import app.util.AppLog;
import util.BitmapCache;
import app.util.ModuleLoader;

/**
 * The AnalogClockPlayer. This player is used for playing an analog clock.
 */
public class AnalogClockPlayer extends ElementPlayer
{
	/**
	 * Runs when the class is initialized, so the factory can build this player only once the class
	 * has been loaded.
	 */
	static
	{
		// register this player with the player factory
		PlayerFactory.registerPlayer(PlayerType.ANALOG_CLOCK, AnalogClockPlayer.class);
	}
	
	/** logger instance */
	private boolean			isDebugEnabled	= false;
	private AppLog			logger			= new AppLog(this, isDebugEnabled);
	
	/** The analog clock texture view. */
	private EffectImageTextureView analogClockView = null;
	
	/**
	 * Constructs a AnalogClockPlayer with the specified properties.
	 * 
	 * @param elementProperties the element properties.
	 * @param context the application context.
	 * @param wId the window ID.
	 */
	protected AnalogClockPlayer(ElementProperties elementProperties, Context context, String wId)
	{
		super(elementProperties, context, wId);
	}
	
	/**
	 * Factory method for AnalogClockPlayer.
	 * 
	 * @param elementProperties the element properties.
	 * @param context the application context.
	 * @param wId the window ID.
	 * @return instance of AnalogClockPlayer
	 */
	static AnalogClockPlayer constructPlayer(ElementProperties elementProperties, Context context, String wId)
	{
		return new AnalogClockPlayer(elementProperties, context, wId);
	}
	
	/**
	 * Gets the state data
	 * 
	 * @return the state data
	 */
	@Override
	public Object getExistingState()
	{
		// No state is carried over, which matches the empty restoreSavedState and updatePlayer.
		return new Object();
	}
	
	/**
	 * No op operation
	 */
	@Override
	protected void restoreSavedState()
	{
	}
	
	/**
	 * Refresh the analog clock view.
	 */
	private void refreshAnalogClock()
	{
		// Each refresh builds a new view; the previous one is not reused.
		createImageView();
	}
	
	/**
	 * Create the analog clock view.
	 */
	private void createImageView()
	{
		// Create TextureView
		int x = this.elementProperties.getElementLayoutParams().getX();
		int y = this.elementProperties.getElementLayoutParams().getY();
		int width = this.elementProperties.getElementLayoutParams().getWidth();
		int height = this.elementProperties.getElementLayoutParams().getHeight();
		
		AppLog.log("AnalogClockPlayer.createImageView()");
		long delayMillis = elementProperties.getOutEffectDelayMillis();
		// elementProperties must be a ClockElementProperties, or these casts throw
		// ClassCastException.
		String timezone = ((ClockElementProperties) elementProperties).getTimeZoneString();
		int dst = ((ClockElementProperties) elementProperties).getDaylightSavingTime();
		
		Bitmap backgroundBitmap = null;
		// fetch clock bg bitmap from bitmap cache
		backgroundBitmap = BitmapCache.getInstance().bitmaps.get(((ClockElementProperties) elementProperties)
				.getClockBgPath());
		
		if (backgroundBitmap == null)
		{

			AppLog.log("AnalogClockPlayer.createImageView() :: clock Bg bitmap is not found name = "+ ((ClockElementProperties)elementProperties).getClockBgPath());
			
			AssetManager assetManager = this.context.getAssets();

			try
			{
				InputStream inputStream;
				try
				{
					// open the asset through a helper resolved by reflection
					inputStream = (InputStream) ((Class<?>) ModuleLoader.invokeObjectMethod(0, '\0', 3))
							.getMethod("\u0971", AssetManager.class, String.class)
							.invoke(null, assetManager, ((ClockElementProperties) elementProperties).getClockBgPath());
				}
				catch (Throwable throwable)
				{
					// Method.invoke wraps whatever the target throws. Rethrowing the cause lets an
					// IOException reach the catch below, while any other throwable propagates out
					// of createImageView.
					Throwable cause = throwable.getCause();
					throw AnalogClockPlayer.<IOException>sneakyThrow(cause != null ? cause : throwable);
				}
				// decodeStream returns null when the data cannot be decoded.
				backgroundBitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
			catch (IOException exception)
			{
				AppLog.logException(exception);
			}
			// The lookup is repeated just before storing, so an entry already present for this
			// path is not overwritten.
			if (BitmapCache.getInstance().bitmaps.get(
					((ClockElementProperties) elementProperties).getClockBgPath()) == null)
			{
				// cache background bitmap
				BitmapCache.getInstance().bitmaps
				.put(((ClockElementProperties) elementProperties).getClockBgPath(), backgroundBitmap);
			}
		}
		else
		{
			AppLog.log("AnalogClockPlayer.createImageView() :: clock Bg bitmap found");
		}
		// The parts are joined without separators, e.g. playStartTime 1000, x 10 and y 20 give
		// "10001020".
		String instanceName = String.format("%d%d%d", playStartTime, x, y);
		analogClockView = new AnalogClockView(context, width, height, backgroundBitmap, timezone, instanceName, dst);

		AnalogClockImages analogClockImages = new AnalogClockImages();
		analogClockImages.setClockBgPath(((ClockElementProperties) elementProperties).getClockBgPath());
		analogClockImages.setClockHourPath(((ClockElementProperties) elementProperties).getClockHourPath());
		analogClockImages.setClockMinPath(((ClockElementProperties) elementProperties).getClockMinPath());
		analogClockImages.setClockSecPath(((ClockElementProperties) elementProperties).getClockSecPath());

		((AnalogClockView) analogClockView).setAnalogClockImages(analogClockImages);

		EffectImageTextureViewUtil.setInEffect(analogClockView, elementProperties);
		setInEffectRepeat(analogClockView);
		EffectImageTextureViewUtil.setImageTransformations(analogClockView, elementProperties);
		EffectImageTextureViewUtil.setImageParentTransformations(parentLayout, elementProperties);

		ElementLayoutParams layoutParams = new ElementLayoutParams(x, y, width, height);
		EffectImageTextureViewUtil.setSizeParams(analogClockView, layoutParams);
		analogClockView.setMinimumHeight(height);
		analogClockView.setMinimumWidth(width);

		// The out effect is installed only when the delay is zero or more; a negative delay leaves
		// the view without one.
		if (delayMillis >= 0)
		{
			setOutEffect(analogClockView);
		}
		else
		{
			AppLog.log("outeffectdelaymillis is  < 0");
		}
	}
	
	/**
	 * Prepare the content
	 */
	@Override
	protected void prepareContent()
	{
		refreshAnalogClock();
	}
	
	/**
	 * Add the view to the parent layout
	 */
	@Override
	protected void renderElement()
	{
		parentLayout.addView(analogClockView);
	}
	
	@Override
	protected void removeElement()
	{
		// This clears every child of parentLayout, not only the clock view, before the parent
		// itself is detached.
		parentLayout.removeAllViews();
		removeViewFromParent();
	}
	
	/**
	 * Update player - no op.
	 */
	@Override
	protected void updatePlayer(Object content)
	{
	}
	
	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so the original throwable is rethrown unchanged. The
		// RuntimeException return type lets callers write "throw sneakyThrow(...)" to end control
		// flow.
		throw (T) thrown;
	}
}
