package com.dralenix.widget.gridview.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter kind that AnimatedGridView.animateAddCells can put new items into. The library's caller
 * writes it over its own data.
 */
public abstract class AnimatedAdapter extends BaseAdapter {

	/**
	 * Inserts the items so that the first one takes the given position.
	 */
	public abstract void addItems(int position, List<?> items);
}
