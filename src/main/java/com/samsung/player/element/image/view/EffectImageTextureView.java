package com.samsung.player.element.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.player.element.StateListener;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

import util.BitmapLoader;

/**
 * Shows currentBitmap scaled to the view. Each drawn frame first calls the renderer, which may
 * put a new frame into currentBitmap; with setNeverStopRendering(true) the view draws frame after
 * frame. Drawing is done with Android's own canvas, so the GL10 handed to the renderer is null.
 */
public class EffectImageTextureView extends View {

	protected ImageRenderer imageRenderer = new ImageRenderer();
	protected Bitmap currentBitmap;
	protected boolean isCurrentBitmapChanged;
	private boolean neverStopRendering;
	private int bitmapRotation;
	private StateListener stateListener;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect destination = new Rect();

	/** Renders a frame; subclasses put their frame into currentBitmap, then call super. */
	public class ImageRenderer {

		public void onDrawFrame(GL10 gl) {
			isCurrentBitmapChanged = false;
			if (stateListener != null) {
				stateListener.onViewDrawFrame();
			}
		}
	}

	public EffectImageTextureView(Context context) {
		super(context);
	}

	public EffectImageTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EffectImageTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EffectImageTextureView(Context context, File file) {
		super(context);
		if (file != null) {
			currentBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
	}

	public EffectImageTextureView(Context context, Bitmap bitmap) {
		super(context);
		currentBitmap = bitmap;
	}

	public void setRenderer(ImageRenderer renderer) {
		imageRenderer = renderer;
		invalidate();
	}

	public void setNeverStopRendering(boolean neverStopRendering) {
		this.neverStopRendering = neverStopRendering;
		invalidate();
	}

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	/** Degrees the bitmap is turned about the view's centre. */
	public void setBitmapRotation(int bitmapRotation) {
		this.bitmapRotation = bitmapRotation;
		invalidate();
	}

	/** Shows the file instead, decoded at the view's size. */
	public void updateImage(File file) {
		ViewGroup.LayoutParams params = getLayoutParams();
		int width = params != null && params.width > 0 ? params.width : getWidth();
		int height = params != null && params.height > 0 ? params.height : getHeight();
		currentBitmap = BitmapLoader.loadScaled(file, width, height);
		isCurrentBitmapChanged = true;
		invalidate();
	}

	/**
	 * A GIF is decoded to its first frame only; that frame is shown as a still, so the view stops
	 * rendering further frames.
	 */
	public void clipGifFrames() {
		neverStopRendering = false;
	}

	public boolean isDetachedFromWindow() {
		return !isAttachedToWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (stateListener != null) {
			stateListener.onViewAttached();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (stateListener != null) {
			stateListener.onViewDetached();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (imageRenderer != null) {
			imageRenderer.onDrawFrame(null);
		}
		Bitmap bitmap = currentBitmap;
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.save();
			canvas.rotate(bitmapRotation, getWidth() / 2f, getHeight() / 2f);
			destination.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bitmap, null, destination, paint);
			canvas.restore();
		}
		if (neverStopRendering) {
			postInvalidateOnAnimation();
		}
	}
}
