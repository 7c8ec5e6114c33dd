/*
 * Backs a list of screenshot thumbnails, which Picasso loads from file paths, and adds one extra
 * tile for adding a screenshot while there are two paths or fewer. getCount decides how many
 * positions exist. getView turns each position into either an image row with a delete button or
 * the add tile. Taps are not handled here but passed to OnAddScreenshotListener, with the row
 * position for a delete. setData swaps in a new path list and asks the attached view to redraw,
 * which calls getCount and getView again.
 */
package net.ixlalor.feedback.ui;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import net.ixlalor.feedback.R;
import net.ixlalor.feedback.activities.MainActivity;

public class ScreenshotsAdapter extends BaseAdapter {
    private static final String TAG = ScreenshotsAdapter.class.getName();
    private ArrayList<String> mBitmapPaths = new ArrayList<>();
    private MainActivity mMainActivity;
    private final OnAddScreenshotListener mOnScreenshotClickListener;
    private Picasso mPicasso;
    private LayoutInflater mInflater;

    public ScreenshotsAdapter(MainActivity mainActivity, ArrayList<String> bitmapPaths, OnAddScreenshotListener onScreenshotClickListener) {
        mMainActivity = mainActivity;
        mBitmapPaths = bitmapPaths;
        mOnScreenshotClickListener = onScreenshotClickListener;
        mPicasso = Picasso.with(mainActivity.getApplicationContext());
        mInflater = (LayoutInflater) mainActivity.getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null argument is ignored and the current list is kept; otherwise the list is stored by
     * reference, not copied, and notifyDataSetChanged triggers a fresh getCount and getView pass.
     */
    public void setData(ArrayList<String> data) {
        if(data != null) {
            mBitmapPaths = data;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.screenshots_layout, parent, false);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete_button);
            holder.screenshotsImageView = (ImageView)convertView.findViewById(R.id.screenshots_imageview);
            holder.llScreenshotsLayout = (LinearLayout)convertView.findViewById(R.id.add_screenshot_layout);
            holder.tvAddScreenshot = (TextView)convertView.findViewById(R.id.add_screenshot_text);
            convertView.setTag(holder);
        } else {
            // A recycled row may have been an add tile or may still show another thumbnail, so its
            // image, visibility and row click listener are reset to the image-row state before it
            // is set up again.
            holder = (ViewHolder) convertView.getTag();
            holder.screenshotsImageView.setImageBitmap(null);
            holder.screenshotsImageView.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.llScreenshotsLayout.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        }

        // Positions past the last path only come from the extra slot that getCount adds, so this
        // is the add tile, and the whole row carries the click rather than a button.
        if(position >= mBitmapPaths.size()) { //if the count of all scr shots is 2 or less
            holder.screenshotsImageView.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.llScreenshotsLayout.setVisibility(View.VISIBLE);
            holder.tvAddScreenshot.setText(mMainActivity.getString(R.string.add_screenshot_text));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnScreenshotClickListener.onAddScreenshotClicked();
                }
            });
        } else {
            // Loading is asynchronous, and fit resizes the decoded image to the view's measured
            // size, with centerCrop filling it without distortion.
            mPicasso.load(new File(mBitmapPaths.get(position))).centerCrop().fit().into(holder.screenshotsImageView);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnScreenshotClickListener.onScreenshotDeleted(position);
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageButton deleteButton;
        public ImageView screenshotsImageView;
        public LinearLayout llScreenshotsLayout;
        public TextView tvAddScreenshot;
    }

    @Override
    public int getCount() {
        // Adds one slot for the add tile only while there are at most two paths: 0 paths give 1, 2
        // give 3, and 3 give 3 with no add tile.
        return (mBitmapPaths.size() <= 2 ? mBitmapPaths.size() + 1 : mBitmapPaths.size());
    }

    @Nullable
    @Override
    public Object getItem(int index) {
        // The add tile has no backing item, so its index returns null.
        return (index >= mBitmapPaths.size() ? null : mBitmapPaths.get(index));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface OnAddScreenshotListener {
        void onScreenshotDeleted(int position);
        void onAddScreenshotClicked();
    }
}
