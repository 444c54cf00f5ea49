package com.lanbelia.view.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * An animation that brings a view in or takes it out.
 */
public abstract class InOutAnimation extends AnimationSet {

	public enum Direction {
		IN, OUT
	}

	public final Direction direction;

	protected InOutAnimation(Direction direction, long duration) {
		super(true);
		this.direction = direction;
		setDuration(duration);
	}

	/**
	 * Adds a scale about the view's centre from one size to another, fading to nothing if asked.
	 */
	protected void addScale(float from, float to, boolean fadeOut) {
		addAnimation(new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		if (fadeOut) {
			addAnimation(new AlphaAnimation(1f, 0f));
		}
	}
}
