/*
 * A grid view that plays a layout animation on its children and hands its add, delete, scroll and
 * position queries to the static Helper, passing itself in. Its adapter is reached through any
 * WrapperListAdapter, so callers get back the BaseAdapter or AnimatedAdapter they set. It measures
 * itself at full content height and copies that height into its RelativeLayout parameters. It
 * forwards animation-finish events to one optional listener.
 */
package com.dralenix.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.WrapperListAdapter;

import com.dralenix.widget.gridview.adapter.AnimatedAdapter;
import com.dralenix.widget.gridview.helper.AnimationHelper;
import com.dralenix.widget.gridview.helper.Helper;
import com.dralenix.widget.gridview.listener.AnimationListener;

import java.util.LinkedList;
import java.util.Set;

public class AnimatedGridView extends HeaderGridView implements IAnimatedGridView {
	
	private AnimationListener animationListener;
	
	public AnimatedGridView(Context context) {
		super(context);
		// Each constructor installs the same layout animation, so the effect does not depend on
		// which inflation path built the view.
		setLayoutAnimation(AnimationHelper.getLayoutAnimation());
	}
	
	public AnimatedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutAnimation(AnimationHelper.getLayoutAnimation());
	}
	
	public AnimatedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutAnimation(AnimationHelper.getLayoutAnimation());
	}
	
	public void animateAddCells(LinkedList<?> list, int startPosition) {
		Helper.animateAddCells(this, list, startPosition);
	}

	public void animateDeleteRow(Set<Integer> itemsId, int startAdd) {
		Helper.animateDeleteRow(this, itemsId, startAdd);
	}

	public void animateDeleteCells(Set<Integer> itemsId, int startRemove) {
		Helper.animateDeleteCells(this, itemsId, startRemove);
	}

	/**
	 * Unwraps one level of WrapperListAdapter. Returns null when no adapter is set or when the
	 * unwrapped adapter is not a BaseAdapter.
	 */
	public BaseAdapter getBaseAdapter() {
		Adapter adapter = getAdapter();
	    if (adapter != null) {
	        if (adapter instanceof WrapperListAdapter) {
	            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
	        }
	        if (adapter instanceof BaseAdapter) {
	            return (BaseAdapter) adapter;
	        }
	    }
	    return null;
	}
	
	/**
	 * Null whenever getBaseAdapter gives null or an adapter of another type, since instanceof is
	 * false for null.
	 */
	public AnimatedAdapter getAnimatedAdapter() {
		BaseAdapter baseAdapter = getBaseAdapter();
		AnimatedAdapter ret = null;
		if (baseAdapter instanceof AnimatedAdapter) {
			ret = (AnimatedAdapter) baseAdapter;
		}
		return ret;
	}

	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	/**
	 * With no listener set the call does nothing; only the listener last given to
	 * setAnimationListener is told.
	 */
	public void onAnimationFinish() {
		if (animationListener != null) {
			animationListener.onAnimationFinish();
		}
	}

	@Override
	public void smoothScrollToCenterPosition(int position) {
		Helper.smoothScrollToCenterPosition(this, position);
	}

	@Override
	public View getViewByPosition(int position) {
		return Helper.getViewByPosition(this, position);
	}
	
	@Override
	public boolean isVisible(int position) {
		return Helper.isVisible(this, position);
	}
	
	@Override
	public int getCenterPosition() {
		return Helper.getCenterPosition(this);
	}

	// Measure with the largest possible height so the grid expands to show all rows
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MEASURED_SIZE_MASK with AT_MOST is the largest size a spec can carry, so the grid
		// reports the height of all its rows instead of fitting the space offered by the parent.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));		
		// The cast requires the parent to be a RelativeLayout; any other layout params type throws
		// ClassCastException here.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		// The full measured height is stored in the layout params, so the parent sizes the view by
		// it.
		params.height = getMeasuredHeight();
	}
	
}
