/*
 * Builds a pop-out button menu. A show/hide button fans a group of child buttons in or out while
 * its icon spins, and tapping a child collapses the menu. Toggles and child clicks share
 * areButtonsShowing, so the first toggle after a child click expands. A child click shrinks the
 * show/hide button, grows the tapped child and hides the others. When the shrink ends, it clears
 * the icon spin and runs the child's runnable, which regrows the show/hide button after 400 ms. An
 * optional listener hears about each child click.
 */
package com.lanbelia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.lanbelia.view.anim.ComposerButtonAnimation;
import com.lanbelia.view.anim.ComposerButtonGrowAnimationIn;
import com.lanbelia.view.anim.ComposerButtonGrowAnimationOut;
import com.lanbelia.view.anim.ComposerButtonShrinkAnimationOut;
import com.lanbelia.view.anim.InOutAnimation;
import com.lanbelia.view.animview.InOutImageButton;
import com.sina.aiditu.R;

public class Path2AnimView extends LinearLayout {

	private ComposerButtonListener composerButtonListener;
	private boolean areButtonsShowing;
	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButtonIcon;
	private View composerButtonsShowHideButton;
	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;
	Activity context;
	Handler handler = new Handler();
	
	public Path2AnimView(Activity activity) {
		super(activity);
		initView(activity);
	}

	private void initView(Context context){

		// The layout is inflated without a parent and added as this view's only child at the end
		// of initView.
		View view = LayoutInflater.from(context)                       
		        .inflate(R.layout.path_anim_view, null);
		
		composerButtonsWrapper = (ViewGroup) view.findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = view.findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = view.findViewById(R.id.composer_buttons_show_hide_button_icon);

		// Turns the icon from 0 to -225 degrees about its own center in 150 ms. Fill-after holds
		// the end angle until the reverse spin or clearAnimation.
		rotateStoryAddButtonIn = new RotateAnimation(0,-225,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateStoryAddButtonIn.setInterpolator(new LinearInterpolator());
		rotateStoryAddButtonIn.setDuration(150);
		rotateStoryAddButtonIn.setFillAfter(true);
		rotateStoryAddButtonIn.setFillEnabled(true);
		// The reverse of the opening spin, from -225 back to 0.
		rotateStoryAddButtonOut = new RotateAnimation(-225,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateStoryAddButtonOut.setInterpolator(new LinearInterpolator());
		rotateStoryAddButtonOut.setDuration(150);
		rotateStoryAddButtonOut.setFillAfter(true);
		rotateStoryAddButtonOut.setFillEnabled(true);

		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleComposerButtons();
			}
		});

		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			// Each child gets no target class. After a click it waits 400 ms on a new thread, then
			// regrows the show/hide button on the UI thread.
			composerButtonsWrapper.getChildAt(i).setOnClickListener(new ComposerLauncher(null,new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The wait runs off the UI thread, and the handler, created with this
							// view, posts the regrow animation back to the thread that built it.
							handler.post(new Runnable() {
								@Override
								public void run() {
									reshowComposer();
								}
							});
						}
					}).start();
				}
			}));
		}
		addView(view);
	}

	private void reshowComposer() {
		Animation growAnimation = new ComposerButtonGrowAnimationIn(300);
		growAnimation.setInterpolator(new OvershootInterpolator(2f));
		composerButtonsShowHideButton.startAnimation(growAnimation);
	}

	private void toggleComposerButtons() {
		if(!areButtonsShowing){
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.IN);
			composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonIn);
		}else{
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.OUT);
			composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonOut);
		}
		// The flag is flipped after the animations start, so each tap alternates between IN and
		// OUT.
		areButtonsShowing = !areButtonsShowing;
	}

	private class ComposerLauncher implements OnClickListener {
		private final Class<? extends Activity> cls;
		private final Runnable runnable;
		public final Runnable DEFAULT_RUN = new Runnable() {
			@Override
			public void run() {
				context.startActivityForResult(new Intent(context, cls),1);
			}
		};

		private ComposerLauncher(Class<? extends Activity> cls, Runnable runnable) {
			this.cls = cls;
			this.runnable = runnable;
		}

		@Override
		public void onClick(View v) {
			// The animations start before the listener is told, and the listener's boolean result
			// is ignored.
			startComposerButtonClickedAnimations(v,runnable);
			if(composerButtonListener!=null){
				composerButtonListener.onComposerClick(v);
			}
		}
	}

	private void startComposerButtonClickedAnimations(View clickedButton, final Runnable runnable) {
		// A child click closes the menu, so the flag is reset here and the next toggle opens it.
		areButtonsShowing = false;

		Animation collapseOut = new ComposerButtonShrinkAnimationOut(300);
		Animation shrinkOut = new ComposerButtonShrinkAnimationOut(300);
		Animation growOut = new ComposerButtonGrowAnimationOut(300);

		// The anticipate interpolator pulls the button back briefly before it shrinks away.
		collapseOut.setInterpolator(new AnticipateInterpolator(2f));

		collapseOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Dropping the icon's filled-after rotation returns it to its resting angle before
				// the runnable runs.
				composerButtonsShowHideButtonIcon.clearAnimation();
				if(runnable!=null){
					runnable.run();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		composerButtonsShowHideButton.startAnimation(collapseOut);

		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++){
			View view = composerButtonsWrapper.getChildAt(i);
			// Children that are not InOutImageButton are left as they are. The tapped child is
			// matched by id, so any child sharing its id also grows.
			if (!(view instanceof InOutImageButton)) {

			}else if (view.getId() == clickedButton.getId()) {
				view.startAnimation(growOut);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	public static interface ComposerButtonListener{
		/**
		 * 点击按钮时调用的事件
		 */
		boolean onComposerClick(View sourceView);
	}

	public void setOnComposerButtonListener(ComposerButtonListener composerButtonListener) {
		this.composerButtonListener = composerButtonListener;
	}

	/**
	 * Child i takes drawables[i] only when both arrays reach index i and show[i] is positive. i
	 * counts every child, including ones that are not InOutImageButton. For example, show {1, 0}
	 * sets only the first child.
	 */
	public void setChildComposerBg(byte[] show,Drawable... drawables){
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++){
			View view = composerButtonsWrapper.getChildAt(i);
			if (view instanceof InOutImageButton) {
				if(drawables.length>i&&show.length>i&&show[i]>0){
					InOutImageButton button = (InOutImageButton)view;
					button.setBackgroundDrawable(drawables[i]);
				}
			}
		}
	}
}
