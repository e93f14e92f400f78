package com.samsung.player.element.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ElementEffectParams;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

/**
 * Base of all players. The driver methods (startPlayContent, updateContent, removeContent,
 * stopPlayContent) run an element's life cycle through the hooks that each player implements.
 */
public abstract class ElementPlayer {

	/** Life-cycle state of a player. */
	public enum STATUS {
		CREATED, PLAYING, REMOVED, STOPPED
	}

	/** Told when an element used as a button is clicked. */
	public interface ElementListener {
		void onElementClicked(String id);
	}

	/** Told when an element's view draws, attaches or detaches. */
	public interface ElementViewListener {
		void onViewDraw();

		void onViewDetached();

		void onViewAttached();
	}

	protected final ElementProperties elementProperties;
	protected final Context context;
	protected final String id;
	/** The element's own layout, placed at the element's position inside the screen. */
	protected RelativeLayout parentLayout;
	protected Object currentState;
	protected ElementListener elementListener;
	protected ElementViewListener elementViewListener;
	protected Handler playerHandler;
	protected long elementLoadDelay;
	protected long playStartTime;
	protected boolean bPlayerStopped = false;
	private STATUS playerStatus = STATUS.CREATED;
	private EffectImageTextureView inEffectRepeatView;

	protected ElementPlayer(ElementProperties elementProperties, Context context, String id) {
		this.elementProperties = elementProperties;
		this.context = context;
		this.id = id;
	}

	public abstract Object getExistingState();

	protected abstract void restoreSavedState();

	protected abstract void prepareContent();

	protected abstract void renderElement();

	protected abstract void updatePlayer(Object content);

	protected abstract void removeElement();

	public STATUS getPlayerStatus() {
		return playerStatus;
	}

	public void setElementListener(ElementListener elementListener) {
		this.elementListener = elementListener;
	}

	/**
	 * Adds the element's layout to the screen at the element's place, restores the state that a
	 * previous player of the element saved (null for none), then prepares and shows the content.
	 */
	public void startPlayContent(ViewGroup screen, Object savedState) {
		ElementLayoutParams layout = elementProperties.getElementLayoutParams();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layout.getWidth(), layout.getHeight());
		params.leftMargin = layout.getX();
		params.topMargin = layout.getY();
		parentLayout = new RelativeLayout(context);
		screen.addView(parentLayout, params);
		playerHandler = new Handler(Looper.getMainLooper());
		playStartTime = System.currentTimeMillis();
		if (savedState != null) {
			currentState = savedState;
			restoreSavedState();
		}
		prepareContent();
		renderElement();
		playerStatus = STATUS.PLAYING;
	}

	/** Gives the player new content (an image player takes a File). */
	public void updateContent(Object content) {
		updatePlayer(content);
	}

	/** Takes the element off the screen. */
	public void removeContent() {
		if (playerStatus != STATUS.REMOVED) {
			removeElement();
			playerStatus = STATUS.REMOVED;
		}
	}

	/** Stops everything the player has scheduled. */
	public void stopPlayContent() {
		bPlayerStopped = true;
		if (playerHandler != null) {
			playerHandler.removeCallbacksAndMessages(null);
		}
		if (playerStatus != STATUS.REMOVED) {
			playerStatus = STATUS.STOPPED;
		}
	}

	/** Detaches the element's layout from the screen. */
	protected void removeViewFromParent() {
		if (parentLayout != null && parentLayout.getParent() instanceof ViewGroup) {
			((ViewGroup) parentLayout.getParent()).removeView(parentLayout);
		}
	}

	/** After the view's out effect animation, its in effect plays again, and so on. */
	protected void setInEffectRepeat(EffectImageTextureView view) {
		inEffectRepeatView = view;
	}

	/**
	 * Once the out-effect delay has passed, plays the out effect on the view, or hides it when
	 * the out effect has no name.
	 */
	protected void setOutEffect(final EffectImageTextureView view) {
		ElementEffectParams effects = elementProperties.getElementEffectParams();
		final Animation out = effects == null ? null
				: EffectImageTextureViewUtil.getEffectAnimation(effects.getOutEffect(), false);
		if (out != null) {
			out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					repeatInEffect(view);
				}
			});
		}
		playerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (playerStatus != STATUS.PLAYING) {
					return;
				}
				if (out != null) {
					view.startAnimation(out);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
		}, elementProperties.getOutEffectDelayMillis());
	}

	private void repeatInEffect(EffectImageTextureView view) {
		if (view == inEffectRepeatView && playerStatus == STATUS.PLAYING) {
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);
			EffectImageTextureViewUtil.setInEffect(view, elementProperties);
			setOutEffect(view);
		}
	}
}
