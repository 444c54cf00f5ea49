package com.lanbelia.view.animview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.lanbelia.view.anim.InOutAnimation;

/**
 * A composer button. An in animation shows it as it starts; an out animation hides it, and the
 * button stays drawn until that animation ends.
 */
public class InOutImageButton extends ImageButton {

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		if (animation instanceof InOutAnimation) {
			setVisibility(((InOutAnimation) animation).direction == InOutAnimation.Direction.IN ? VISIBLE
					: INVISIBLE);
		}
	}
}
