package com.sina.aiditu.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Flips one frame over to another about their vertical centre line.
 */
public class Transition3d {

	private static final long HALF_DURATION = 250;

	/**
	 * Turns from until it stands edge-on, then hides it, shows to and turns that in from the other
	 * edge. forward turns one way, false the other. trigger is disabled until the flip has ended.
	 */
	public static void executeRotation(final View from, final View to, boolean forward,
			final View trigger) {
		final float sign = forward ? 1 : -1;
		final float centerX = from.getWidth() / 2f;
		final float centerY = from.getHeight() / 2f;
		trigger.setEnabled(false);

		Animation turnOut = new Rotate3d(0, 90 * sign, centerX, centerY);
		turnOut.setDuration(HALF_DURATION);
		turnOut.setInterpolator(new AccelerateInterpolator());
		turnOut.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				from.setVisibility(View.INVISIBLE);
				to.setVisibility(View.VISIBLE);
				Animation turnIn = new Rotate3d(-90 * sign, 0, centerX, centerY);
				turnIn.setDuration(HALF_DURATION);
				turnIn.setInterpolator(new DecelerateInterpolator());
				turnIn.setAnimationListener(new AnimationEndListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						trigger.setEnabled(true);
					}
				});
				to.startAnimation(turnIn);
			}
		});
		from.startAnimation(turnOut);
	}

	private static abstract class AnimationEndListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Turns a view about the vertical line through (centerX, centerY) from one angle to another.
	 */
	private static class Rotate3d extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final float centerX;
		private final float centerY;
		private final Camera camera = new Camera();

		Rotate3d(float fromDegrees, float toDegrees, float centerX, float centerY) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.centerX = centerX;
			this.centerY = centerY;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
