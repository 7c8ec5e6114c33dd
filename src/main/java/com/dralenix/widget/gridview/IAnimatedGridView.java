package com.dralenix.widget.gridview;

import android.view.View;

/**
 * Position calls of an animated grid. Positions are adapter positions.
 */
public interface IAnimatedGridView {

	void smoothScrollToCenterPosition(int position);

	/**
	 * Returns null when the cell at that position is not on screen.
	 */
	View getViewByPosition(int position);

	boolean isVisible(int position);

	int getCenterPosition();
}
