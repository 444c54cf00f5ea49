package com.sina.aiditu.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sina.aiditu.R;

/**
 * Slides a panel in from above its place and back up out of it. The caller's listener shows the
 * panel when the slide down starts and hides it when the slide up ends.
 */
public class AnimUtils {

	public static void animationToDown(View view, Animation.AnimationListener listener) {
		startAnimation(view, R.anim.animation_slide_in_up, listener);
	}

	public static void animationToUp(View view, Animation.AnimationListener listener) {
		startAnimation(view, R.anim.animation_slide_out_up, listener);
	}

	private static void startAnimation(View view, int animId, Animation.AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
