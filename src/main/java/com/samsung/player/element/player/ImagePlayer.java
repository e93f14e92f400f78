/*
 * Builds, sizes and shows an image element, and swaps its picture when new content arrives.
 * prepareContent runs refreshImageView, which builds an EffectImageTextureView from either a file
 * scaled to the element's box or a bitmap held in the properties. When the fill type locks the
 * aspect ratio, it also computes a fitted box, then applies effects, rotation and view listeners,
 * and adds a click handler in button mode "1". renderElement adds the view to parentLayout, using
 * the fitted box for size and margins when one exists. updatePlayer posts a new file to the
 * handler, and updateContent shows it or hides the view.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.player.element.StateListener;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.util.AppLog;
import util.BitmapLoader;
import app.util.FileUtils;

/**
 * ImagePlayer is used for image element preparation, content updation and adding
 * the element to the screen.
 * 
 */
public final class ImagePlayer extends ElementPlayer {

	static {
		// Runs once at class initialization so the factory can create this player for the IMAGE
		// type.
		PlayerFactory.registerPlayer(PlayerType.IMAGE, ImagePlayer.class);
	}
	/**
	 * A value of -1 means no out effect; setupImageTextureView copies the value from the
	 * properties and only sets the out effect when it is zero or more.
	 */
	private long outEffectDelayMillis = -1;
	private EffectImageTextureView imageTextureView;
	/**
	 * Stays null unless the fill type is LOCK_ASPECT_RATIO; when set, it replaces the element
	 * layout both for the view size and for the margins used in renderElement.
	 */
	private ElementLayoutParams fillInLayoutParams = null;
	/**
	 * Button mode value, compared ignoring case, that enables the click listener.
	 */
	private static final String TWO_BTN_ENABLE = "1";
	private boolean isDebugEnabled = true;
	private AppLog logger = new AppLog(this, isDebugEnabled);

	private ImagePlayer(ElementProperties imageProperties, Context context, String eventId) {
		super(imageProperties, context, eventId);
	}
	
	/**
	 * The constructor is private, so the factory gets instances only through this method.
	 */
	static ImagePlayer constructPlayer(ElementProperties imageProperties, Context context, String eventId) {
		return new ImagePlayer(imageProperties, context, eventId);
	}
	
	
	/** Setup the ImageView with image bitmap. */
	public void refreshImageView() {
		// The view must be built first, because addImageAsButtonHandle sets its listener on
		// imageTextureView.
		setupImageTextureView();
		addImageAsButtonHandle();
	}

	/** Add onClickListener() on the ImageTextureView to handle user touch. */
	private void addImageAsButtonHandle() {
		String buttonMode = ((ImageElementProperties)elementProperties).getButtonMode();
		// A null or any other mode leaves the view without a click listener.
		if (buttonMode != null && buttonMode.equalsIgnoreCase(TWO_BTN_ENABLE)) {
			imageTextureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports this element's id; with no listener the click is ignored.
					if(elementListener != null) {
						elementListener.onElementClicked(id);
					}
				}
			});
		}
	}

	/**
	 * Setup the ImageTextureView with the bitmap and add onClickListener when
	 * touched by user.
	 */
	private void setupImageTextureView() {

		// Read again on every build, so a value set earlier through setOutEffectDelayMillis is
		// overwritten here.
		outEffectDelayMillis = elementProperties.getOutEffectDelayMillis();
		long startMillis = System.currentTimeMillis();
		boolean isGifFile = false;

		ImageElementProperties imageElementProperties = (ImageElementProperties) elementProperties;

		File file = imageElementProperties.getFile();
		// currentState holds the File that getExistingState returned, for example across a screen
		// rotation. It takes precedence over the file in the properties and is written back so
		// updateContent later uses it.
		if (currentState != null) {
			file = (File) currentState;
			AppLog.log("ImagePlayer.setupImageTextureView():: SCREEN ROTATION file name = "
					+ file.getName());
			imageElementProperties.setFile(file);
		}

		if (file != null) {
			// The bitmap is decoded scaled to the element's width and height.
			imageTextureView = new EffectImageTextureView(context,
					BitmapLoader.loadScaled(file, elementProperties
							.getElementLayoutParams().getWidth(),
							elementProperties.getElementLayoutParams()
									.getHeight()));

			if (imageElementProperties.getFillType() == ImageElementProperties.FILL_IN_TYPE.LOCK_ASPECT_RATIO) {
				// inJustDecodeBounds reads only the image header, so outWidth and outHeight are
				// the file's original size, not the size of the scaled bitmap, and no pixels are
				// allocated.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), o);
				int imageHeight = o.outHeight;
				int imageWidth = o.outWidth;
				fillInLayoutParams = ElementLayoutParams.fitAspect(
						new ElementLayoutParams(0, 0, imageWidth, imageHeight),
						elementProperties.getElementLayoutParams());

			}
		} else {

			// A null bitmap is only logged; the view is still built with it, and no fitted box is
			// computed.
			if (imageElementProperties.getImageBitmap() == null) {
				AppLog.log("bitmap is null");
			}
			imageTextureView = new EffectImageTextureView(context,
					imageElementProperties.getImageBitmap());

			if (imageElementProperties.getFillType() == ImageElementProperties.FILL_IN_TYPE.LOCK_ASPECT_RATIO
					&& imageElementProperties.getImageBitmap() != null) {
				// The bitmap's size is obtained by encoding it to PNG and decoding only the
				// bounds; PNG is lossless, so the quality value of 100 has no effect.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				imageElementProperties.getImageBitmap().compress(
						Bitmap.CompressFormat.PNG, 100, stream);
				byte[] imageByte = stream.toByteArray();

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, o);
				int imageHeight = o.outHeight;
				int imageWidth = o.outWidth;
				fillInLayoutParams = ElementLayoutParams.fitAspect(
						new ElementLayoutParams(0, 0, imageWidth, imageHeight),
						elementProperties.getElementLayoutParams());
			}
		}

		// The fitted box takes precedence over the element layout when both exist.
		if (fillInLayoutParams != null) {
			EffectImageTextureViewUtil.setSizeParams(imageTextureView,
					fillInLayoutParams);
		} else {
			EffectImageTextureViewUtil.setSizeParams(imageTextureView,
					elementProperties.getElementLayoutParams());
		}

		EffectImageTextureViewUtil.setInEffect(imageTextureView,
				elementProperties);
		EffectImageTextureViewUtil.setImageTransformations(imageTextureView,
				elementProperties);
		// These transformations go to parentLayout, not to the image view.
		EffectImageTextureViewUtil.setImageParentTransformations(parentLayout,
				elementProperties);
		EffectImageTextureViewUtil.setImageRotation(imageTextureView,
				imageElementProperties.getBitmapRotation());
		setInEffectRepeat(imageTextureView);

		isGifFile = FileUtils.isGifFile(file);
		if (isGifFile) {
			imageTextureView.clipGifFrames();
		}

		// Forwards draw, attach and detach events to elementViewListener, checking it on each call
		// because it may be null.
		imageTextureView.setStateListener(new StateListener() {

			@Override
			public void onViewDrawFrame() {
				if(elementViewListener != null) {
					elementViewListener.onViewDraw();
				}
				
			}
					
			@Override
			public void onViewDetached() {
				if(elementViewListener != null) {
					elementViewListener.onViewDetached();
				}
			}

			@Override
			public void onViewAttached() {
				if(elementViewListener != null) {
					elementViewListener.onViewAttached();
				}
			}

		} );
		
		if (outEffectDelayMillis >= 0) {
			setOutEffect(imageTextureView);
		}

		// Covers decoding and all view setup since startMillis.
		elementLoadDelay = System.currentTimeMillis() - startMillis;
	}

	@Override
	public Object getExistingState() {
		// The current file, possibly null, becomes the saved state that restoreSavedState and
		// setupImageTextureView read back from currentState.
		File file = ((ImageElementProperties) elementProperties).getFile();
		if (file != null)
			AppLog.log("ImagePlayer.getExistingState():: file name = "
					+ file.getName());
		else
			AppLog.log("ImagePlayer.getExistingState():: image file is null");
		return file;
	}

	public long getOutEffectDelayMillis() {
		return outEffectDelayMillis;
	}

	public void setOutEffectDelayMillis(long outEffectDelayMillis) {
		this.outEffectDelayMillis = outEffectDelayMillis;
	}

	@Override
	protected void restoreSavedState() {
		// Does nothing when there is no saved state.
		if (currentState != null) {
			File file = (File) currentState;
			AppLog.log("ImagePlayer.restoreSavedState():: SCREEN ROTATION file name = "
					+ file.getName());
			((ImageElementProperties) elementProperties).setFile(file);
		}
	}

	@Override
	protected void prepareContent() {
		// Setup the ImageTextureView with the bitmap and add onClickListener
		// when touched by user.
		refreshImageView();
	}

	@Override
	protected void renderElement() {
		AppLog.log("ImagePlayer.renderElement()");
		// Without a fitted box, the view keeps the size that setSizeParams gave it. With one, for
		// example x 0, y 40, width 800, height 400, the view gets 800 by 400 params with topMargin
		// 40 and leftMargin 0.
		if(fillInLayoutParams==null){
			parentLayout.addView(imageTextureView);		
		}else{
			ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(fillInLayoutParams.getWidth(), fillInLayoutParams.getHeight());		
			params.topMargin = fillInLayoutParams.getY();	
			params.leftMargin = fillInLayoutParams.getX();
			parentLayout.addView(imageTextureView, params);
		}

	}

	@Override
	protected void removeElement() {
		AppLog.log("ImagePlayer.removeElement():: called");
		parentLayout.removeAllViews();
		removeViewFromParent();
	}

	@Override
	protected void updatePlayer(Object content) {
		STATUS playerStatus = getPlayerStatus();
		// content must be a File or null; any other type throws ClassCastException here.
		final File newImageFile = (File) content;
		AppLog.log("ImagePlayer.updatePlayer() :: newImageFile = " + newImageFile
				+ " playerStatus = " + playerStatus);
		// Updates are dropped when the player is removed or has no handler.
		if (!playerStatus.equals(STATUS.REMOVED) && playerHandler != null) {
			if (newImageFile != null)
				AppLog.log("ImagePlayer.updatePlayer() :: name = "
						+ newImageFile.getName());
			else
				AppLog.log("ImagePlayer.updatePlayer():: file is null");
			// Posted with zero delay so the change runs on the handler's thread; the status is
			// checked again there because the element may be removed between post and run.
			playerHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					STATUS playerStatus = getPlayerStatus();
					AppLog.log("ImagePlayer.updatePlayer.run() :: playerStatus = "
							+ playerStatus);
					if (!playerStatus.equals(STATUS.REMOVED)) {
						((ImageElementProperties) elementProperties)
								.setFile(newImageFile);
						updateContent();
					}
				}
			}, 0);

		}
	}

	/**
	 * Updates the content of element and sets it to visible or invisible
	 * depending on whether, the content is available or not.
	 */
	public void updateContent() {
		STATUS playerStatus = getPlayerStatus();
		AppLog.log("ImagePlayer.updateContent() :: playerStatus = " + playerStatus
				+ " imageTextureView = " + imageTextureView);
		// Must run after prepareContent built imageTextureView. A null file hides the view with
		// GONE so it takes no layout space; otherwise the view is shown, the in effect reapplied
		// and the new image loaded.
		if (!playerStatus.equals(STATUS.REMOVED)) {
			File file = ((ImageElementProperties) elementProperties).getFile();
			if (file != null) {
				AppLog.log("ImagePlayer.updateContent() :: name  = "
						+ file.getName());
				imageTextureView.setVisibility(View.VISIBLE);
				EffectImageTextureViewUtil.setInEffect(imageTextureView, elementProperties);
				imageTextureView.updateImage(file);
			} else {
				AppLog.log("ImagePlayer.updateContent():: file is null, view visiblity set to gone");
				imageTextureView.setVisibility(View.GONE);
			}
		}
	}

}
