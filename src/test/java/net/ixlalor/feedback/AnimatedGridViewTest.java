/*
 * Robolectric tests for AnimatedGridView, first inside the bug form's screenshot grid and then on
 * a bare grid with a test adapter. The choreographer is paused, so animation frames advance only
 * with idleFor. That lets each test check alpha half way through and count onAnimationFinish calls
 * through the shared counter. The second test follows the add and delete paths through Helper:
 * addItems on the caller's adapter, a posted run, then the scale and fade on the visible cells.
 */
package net.ixlalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralenix.widget.gridview.AnimatedGridView;
import com.dralenix.widget.gridview.adapter.AnimatedAdapter;
import com.dralenix.widget.gridview.listener.AnimationListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class AnimatedGridViewTest extends FeedbackTestCase {
    /**
     * Raised by listener once per finished add or delete animation. JUnit makes a new instance for
     * each test method, so the count starts at zero in each test.
     */
    private int finishedAnimations;
    private final AnimationListener listener = new AnimationListener() {
        @Override
        public void onAnimationFinish() {
            finishedAnimations++;
        }
    };

    @Test
    public void deletingAScreenshotRemovesItsCellAfterTheAnimation() throws Exception {
        start();
        clickAddScreenshot();
        pick(Uri.fromFile(png("one.png", 10, 10)));
        clickAddScreenshot();
        pick(Uri.fromFile(png("two.png", 10, 10)));
        AnimatedGridView grid = (AnimatedGridView) form(0).getView().findViewById(R.id.screenshots_gridview);
        grid.setAnimationListener(listener);
        // Two screenshot cells plus the trailing add cell, which clickAddScreenshot taps as the
        // last child.
        assertEquals(3, grid.getChildCount());

        // Frames come only as the test's clock moves, so the animation can be seen half way.
        ShadowChoreographer.setPaused(true);
        grid.getChildAt(0).findViewById(R.id.delete_button).performClick();
        List<String> paths = ReflectionHelpers.getField(form(0), "mBitmapPaths");
        // The form drops the deleted path at once, before the animation ends, so two.png is now
        // first.
        assertTrue(paths.get(0).endsWith("two.png"));
        idleFor(100);
        assertTrue("the cell is fading out", grid.getChildAt(0).getAlpha() < 1f);
        assertEquals(0, finishedAnimations);
        // After 300 ms the animation has ended, notifyDataSetChanged has rebuilt the grid with one
        // cell fewer, and the reused cell's alpha is back to 1.
        idleFor(200);
        assertEquals(1, finishedAnimations);
        assertEquals(2, grid.getChildCount());
        assertEquals(1f, grid.getChildAt(0).getAlpha(), 0f);
    }

    @Test
    public void gridCallsOnTheCallersAdapter() {
        Activity host = Robolectric.setupActivity(Activity.class);
        AnimatedGridView grid = new AnimatedGridView(host);
        RelativeLayout parent = new RelativeLayout(host);
        // A fixed 300 px width and the three columns set below put items a to f in two rows, all
        // on screen.
        parent.addView(grid, new RelativeLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setContentView(parent);
        grid.setNumColumns(3);
        final List<Object> items = new ArrayList<Object>(Arrays.asList("a", "b", "c", "d", "e", "f"));
        grid.setAdapter(new Cells(items));
        grid.setAnimationListener(listener);
        idle();
        ShadowChoreographer.setPaused(true);

        // Positions 0 to 5 are laid out, so 5 is visible; 6 lies past the adapter's end and is
        // not.
        assertTrue(grid.isVisible(5));
        assertTrue(!grid.isVisible(6));
        assertSame(grid.getChildAt(4), grid.getViewByPosition(4));
        assertNull(grid.getViewByPosition(6));
        // The centre is (first + last) / 2 = (0 + 5) / 2 = 2 by integer division.
        assertEquals(2, grid.getCenterPosition());

        // Inserts x and y at position 1. The items list belongs to the adapter, so the insertion
        // can be checked on it directly.
        grid.animateAddCells(new LinkedList<Object>(Arrays.asList("x", "y")), 1);
        // 150 ms is half of Helper's 300 ms add duration, so only the new cells at 1 and 2 are
        // still below full alpha.
        idleFor(150);
        assertEquals(Arrays.asList("a", "x", "y", "b", "c", "d", "e", "f"), items);
        assertEquals("x", ((TextView) grid.getViewByPosition(1)).getText());
        for (int position = 0; position < 8; position++) {
            assertEquals("cell " + position, position == 1 || position == 2, grid.getChildAt(position).getAlpha() < 1f);
        }
        assertEquals(0, finishedAnimations);
        // 400 ms in total passes the 300 ms add, so the listener has fired once.
        idleFor(250);
        assertEquals(1, finishedAnimations);

        // The caller removes the data of the row holding position 4 (cells 3 to 5), then animates it.
        items.subList(3, 6).clear();
        // The row start is 4 - 4 % 3 = 3, so cells 3, 4 and 5 shrink over the 200 ms the caller
        // passes.
        grid.animateDeleteRow(new HashSet<Integer>(Collections.singleton(4)), 200);
        idleFor(100);
        for (int position = 0; position < 8; position++) {
            assertEquals("cell " + position, position >= 3 && position <= 5, grid.getChildAt(position).getAlpha() < 1f);
        }
        idleFor(200);
        assertEquals(2, finishedAnimations);
        // Eight items minus the three removed leave five cells after notifyDataSetChanged.
        assertEquals(5, grid.getChildCount());
    }

    /** The library's caller hands in its own AnimatedAdapter. */
    private static class Cells extends AnimatedAdapter {
        private final List<Object> items;

        Cells(List<Object> items) {
            this.items = items;
        }

        @Override
        public void addItems(int position, List<?> newItems) {
            items.addAll(position, newItems);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call and ignores convertView, so each cell's text
            // matches items at that moment.
            TextView cell = new TextView(parent.getContext());
            cell.setText(String.valueOf(items.get(position)));
            return cell;
        }
    }
}
