package com.dralenix.widget.gridview.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.dralenix.widget.gridview.AnimatedGridView;
import com.dralenix.widget.gridview.adapter.AnimatedAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the public calls of AnimatedGridView do. Every add or delete animation ends with the grid's
 * onAnimationFinish().
 */
public class Helper {

	private static final int ADD_DURATION = 300;

	/**
	 * The cells at those positions shrink and fade out, then the adapter, whose data the caller has
	 * already changed, is refreshed.
	 */
	public static void animateDeleteCells(final AnimatedGridView grid, Set<Integer> positions, int duration) {
		final List<View> views = getVisibleViews(grid, positions);
		animate(views, 1f, 0f, duration, new Runnable() {
			@Override
			public void run() {
				// The cells are reused by the adapter, so they get their full size back.
				for (View view : views) {
					view.setAlpha(1f);
					view.setScaleX(1f);
					view.setScaleY(1f);
				}
				grid.getBaseAdapter().notifyDataSetChanged();
				grid.onAnimationFinish();
			}
		});
	}

	/**
	 * Deletes every cell of the rows that hold those positions.
	 */
	public static void animateDeleteRow(AnimatedGridView grid, Set<Integer> positions, int duration) {
		int columns = grid.getNumColumns();
		Set<Integer> cells = new HashSet<>();
		for (int position : positions) {
			int rowStart = position - position % columns;
			for (int cell = rowStart; cell < rowStart + columns; cell++) {
				cells.add(cell);
			}
		}
		animateDeleteCells(grid, cells, duration);
	}

	/**
	 * Puts the items into the grid's AnimatedAdapter at startPosition, then grows and fades the new
	 * cells in once the grid has laid them out.
	 */
	public static void animateAddCells(final AnimatedGridView grid, List<?> list, final int startPosition) {
		final int count = list.size();
		AnimatedAdapter adapter = grid.getAnimatedAdapter();
		adapter.addItems(startPosition, list);
		adapter.notifyDataSetChanged();
		grid.post(new Runnable() {
			@Override
			public void run() {
				Set<Integer> positions = new HashSet<>();
				for (int position = startPosition; position < startPosition + count; position++) {
					positions.add(position);
				}
				animate(getVisibleViews(grid, positions), 0f, 1f, ADD_DURATION, new Runnable() {
					@Override
					public void run() {
						grid.onAnimationFinish();
					}
				});
			}
		});
	}

	public static void smoothScrollToCenterPosition(AnimatedGridView grid, int position) {
		View cell = grid.getChildAt(0);
		int offset = cell == null ? 0 : (grid.getHeight() - cell.getHeight()) / 2;
		grid.smoothScrollToPositionFromTop(position, offset);
	}

	public static View getViewByPosition(AnimatedGridView grid, int position) {
		return isVisible(grid, position) ? grid.getChildAt(position - grid.getFirstVisiblePosition()) : null;
	}

	public static boolean isVisible(AnimatedGridView grid, int position) {
		return position >= grid.getFirstVisiblePosition() && position <= grid.getLastVisiblePosition();
	}

	public static int getCenterPosition(AnimatedGridView grid) {
		return (grid.getFirstVisiblePosition() + grid.getLastVisiblePosition()) / 2;
	}

	private static List<View> getVisibleViews(AnimatedGridView grid, Set<Integer> positions) {
		List<View> views = new ArrayList<>();
		for (int position : positions) {
			View view = getViewByPosition(grid, position);
			if (view != null) {
				views.add(view);
			}
		}
		return views;
	}

	/**
	 * Animates alpha and scale of every view from one value to the other, then runs onEnd; with no
	 * views, onEnd runs at once.
	 */
	private static void animate(List<View> views, float from, float to, long duration, final Runnable onEnd) {
		if (views.isEmpty()) {
			onEnd.run();
			return;
		}
		List<Animator> animators = new ArrayList<>();
		for (View view : views) {
			animators.add(ObjectAnimator.ofFloat(view, "alpha", from, to));
			animators.add(ObjectAnimator.ofFloat(view, "scaleX", from, to));
			animators.add(ObjectAnimator.ofFloat(view, "scaleY", from, to));
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setDuration(duration);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onEnd.run();
			}
		});
		animatorSet.start();
	}
}
