/*
 * Hosts two feedback forms in a ViewPager, one MainFragment per form type, and sends the Send
 * button's click to whichever form is on screen. The pager's adapter builds each form from
 * FORM_TYPES by page index and records the instance it gives the pager in mForms. The click
 * handler then reads the slot for the pager's current item. FORM_TYPES and FORM_TITLES are
 * parallel arrays indexed by page position.
 */
package net.ixlalor.feedback.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import net.ixlalor.feedback.R;
import net.ixlalor.feedback.fragments.MainFragment;
import net.ixlalor.feedback.utils.Constants;

/**
 * The bug form and, a swipe away, the feature form; Send sends the form that is shown.
 */
public class MainActivity extends FragmentActivity {
    private static final String[] FORM_TYPES = {Constants.FRAGMENT_BUG, Constants.FRAGMENT_FEATURE};
    private static final int[] FORM_TITLES = {R.string.bug, R.string.feature};

    /**
     * A slot stays null until the pager instantiates that page; index 0 holds the bug form and
     * index 1 the feature form.
     */
    private final MainFragment[] mForms = new MainFragment[FORM_TYPES.length];
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
                // for the page. getCount keeps the position within FORM_TYPES.
                return MainFragment.newInstance(FORM_TYPES[position]);
            }

            @Override
            public int getCount() {
                return FORM_TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(FORM_TITLES[position]);
            }

            // Also hands back the forms the fragment manager restored after a recreation.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                mForms[position] = (MainFragment) super.instantiateItem(container, position);
                return mForms[position];
            }
        });

        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mForms[mPager.getCurrentItem()].sendFeedback();
            }
        });
    }
}
