package com.dralenix.widget.gridview.listener;

/**
 * Told when an add or delete animation of the grid has ended.
 */
public interface AnimationListener {

	void onAnimationFinish();
}
