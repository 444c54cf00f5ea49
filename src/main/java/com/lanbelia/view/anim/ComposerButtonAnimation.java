package com.lanbelia.view.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.lanbelia.view.animview.InOutImageButton;

/**
 * Moves a composer button out of the show/hide button to its place (IN) or back into it (OUT).
 * Button and show/hide button share the bottom-left corner, so the button's left and bottom
 * margins are the way between them.
 */
public class ComposerButtonAnimation extends InOutAnimation {

	private static final int DURATION = 300;

	private ComposerButtonAnimation(Direction direction, View button) {
		super(direction, DURATION);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		float hiddenX = -params.leftMargin;
		float hiddenY = params.bottomMargin;
		if (direction == Direction.IN) {
			addAnimation(new TranslateAnimation(hiddenX, 0, hiddenY, 0));
			setInterpolator(new OvershootInterpolator(2f));
		} else {
			addAnimation(new TranslateAnimation(0, hiddenX, 0, hiddenY));
			setInterpolator(new AnticipateInterpolator(2f));
		}
	}

	/**
	 * Starts the animation on every InOutImageButton in the group.
	 */
	public static void startAnimations(ViewGroup buttons, Direction direction) {
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View button = buttons.getChildAt(i);
			if (button instanceof InOutImageButton) {
				button.startAnimation(new ComposerButtonAnimation(direction, button));
			}
		}
	}
}
