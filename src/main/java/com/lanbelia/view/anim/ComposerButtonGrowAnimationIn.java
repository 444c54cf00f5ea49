package com.lanbelia.view.anim;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Scales about the centre: the show/hide button grows back from nothing.
 */
public class ComposerButtonGrowAnimationIn extends InOutAnimation {

	public ComposerButtonGrowAnimationIn(int duration) {
		super(Direction.IN, duration);
		addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
	}
}
