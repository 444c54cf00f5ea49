package com.lanbelia.view.anim;

/**
 * Scales about the centre: a clicked button grows and fades away.
 */
public class ComposerButtonGrowAnimationOut extends InOutAnimation {

	public ComposerButtonGrowAnimationOut(int duration) {
		super(Direction.OUT, duration);
		addScale(1f, 3f, true);
	}
}
