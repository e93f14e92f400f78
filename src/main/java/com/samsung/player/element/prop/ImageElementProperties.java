package com.samsung.player.element.prop;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Properties of an image element: a file, button mode and bitmap rotation in degrees. No content
 * carries an in-memory bitmap, so getImageBitmap gives null.
 */
public class ImageElementProperties extends ElementProperties {

	private File file;
	private Bitmap imageBitmap;
	private String buttonMode;
	private int bitmapRotation;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public String getButtonMode() {
		return buttonMode;
	}

	public void setButtonMode(String buttonMode) {
		this.buttonMode = buttonMode;
	}

	public int getBitmapRotation() {
		return bitmapRotation;
	}

	public void setBitmapRotation(int bitmapRotation) {
		this.bitmapRotation = bitmapRotation;
	}
}
