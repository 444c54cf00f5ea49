package com.lanbelia.view.anim;

/**
 * Scales about the centre: the show/hide button grows back from nothing.
 */
public class ComposerButtonGrowAnimationIn extends InOutAnimation {

	public ComposerButtonGrowAnimationIn(int duration) {
		super(Direction.IN, duration);
		addScale(0f, 1f, false);
	}
}
