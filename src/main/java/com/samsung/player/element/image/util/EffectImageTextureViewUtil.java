package com.samsung.player.element.image.util;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ElementClipParams;
import com.samsung.player.element.prop.ElementEffect;
import com.samsung.player.element.prop.ElementEffectParams;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

/**
 * Applies an element's size, effects, clip, opacity and rotation to its views.
 */
public final class EffectImageTextureViewUtil {

	private EffectImageTextureViewUtil() {
	}

	/** Sizes the view inside its element layout. */
	public static void setSizeParams(EffectImageTextureView view, ElementLayoutParams params) {
		view.setLayoutParams(new RelativeLayout.LayoutParams(params.getWidth(), params.getHeight()));
	}

	/** Plays the element's in effect on the view. */
	public static void setInEffect(EffectImageTextureView view, ElementProperties properties) {
		ElementEffectParams effects = properties.getElementEffectParams();
		Animation animation = effects == null ? null : getEffectAnimation(effects.getInEffect(), true);
		if (animation != null) {
			view.startAnimation(animation);
		}
	}

	/**
	 * The animation of an effect: "fade" fades, any other name slides from (in) or to (out) its
	 * direction (left, right, top or bottom). Null when the effect has no name.
	 */
	public static Animation getEffectAnimation(ElementEffect effect, boolean in) {
		if (effect == null || effect.getName() == null || effect.getName().length() == 0) {
			return null;
		}
		Animation animation;
		if (effect.getName().equalsIgnoreCase("fade")) {
			animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		} else {
			String direction = String.valueOf(effect.getDirection()).toLowerCase();
			float x = direction.equals("left") ? -1f : direction.equals("right") ? 1f : 0f;
			float y = direction.equals("top") ? -1f : direction.equals("bottom") ? 1f : 0f;
			animation = in
					? new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, y, Animation.RELATIVE_TO_SELF, 0f)
					: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, x,
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, y);
		}
		animation.setDuration(effect.getDurationMillis());
		animation.setFillAfter(!in);
		return animation;
	}

	/** Opacity (times fill opacity) and the clip edges go to the view itself. */
	public static void setImageTransformations(EffectImageTextureView view, ElementProperties properties) {
		view.setAlpha(properties.getOpacity() / 255f * properties.getFillOpacity() / 255f);
		ElementClipParams clip = properties.getElementClipParams();
		ElementLayoutParams size = properties.getElementLayoutParams();
		if (clip != null && size != null) {
			view.setClipBounds(new Rect(clip.getClipLeft(), clip.getClipTop(),
					size.getWidth() - clip.getClipRight(), size.getHeight() - clip.getClipEnd()));
		}
	}

	/** The element's rotation turns its whole layout about its centre. */
	public static void setImageParentTransformations(View parent, ElementProperties properties) {
		parent.setRotation(properties.getRotationAngle());
	}

	public static void setImageRotation(EffectImageTextureView view, int rotation) {
		view.setBitmapRotation(rotation);
	}
}
