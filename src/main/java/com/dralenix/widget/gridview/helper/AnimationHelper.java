package com.dralenix.widget.gridview.helper;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

/**
 * Animations shared by the grid.
 */
public class AnimationHelper {

	private static final long CELL_FADE_IN_DURATION = 300;

	/**
	 * The cells of a laid-out grid fade in one after another.
	 */
	public static LayoutAnimationController getLayoutAnimation() {
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(CELL_FADE_IN_DURATION);
		return new LayoutAnimationController(fadeIn, 0.2f);
	}
}
