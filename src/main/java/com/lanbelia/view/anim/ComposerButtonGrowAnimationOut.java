package com.lanbelia.view.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Scales about the centre: a clicked button grows and fades away.
 */
public class ComposerButtonGrowAnimationOut extends InOutAnimation {

	public ComposerButtonGrowAnimationOut(int duration) {
		super(Direction.OUT, duration);
		addAnimation(new ScaleAnimation(1f, 3f, 1f, 3f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(1f, 0f));
	}
}
