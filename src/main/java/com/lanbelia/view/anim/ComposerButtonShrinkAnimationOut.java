package com.lanbelia.view.anim;

/**
 * Scales about the centre: a button shrinks and fades away.
 */
public class ComposerButtonShrinkAnimationOut extends InOutAnimation {

	public ComposerButtonShrinkAnimationOut(int duration) {
		super(Direction.OUT, duration);
		addScale(1f, 0f, true);
	}
}
