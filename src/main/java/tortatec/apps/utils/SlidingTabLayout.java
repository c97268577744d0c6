/*
 * Builds a strip of text tabs from a ViewPager's adapter and keeps their highlight in step with
 * the pager. setViewPager creates one clickable TextView per page, registers this view for page
 * changes and marks the current page, and from then on onPageSelected recolours the tabs on each
 * selection. setDistributeEvenly has to be called before setViewPager, because the flag is read
 * only while the tabs are being created.
 */
package tortatec.apps.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager: one tab a page, titled by the adapter. A tap on a tab selects its
 * page, and the current page's tab is marked as the pager moves.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final static int COLOR_TAB = 0xFF0B2F3A;
    private final static int COLOR_SELECTED = 0xFF2E6F85;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(COLOR_TAB);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(final ViewPager pager) {
        // A second call rebuilds the tabs from scratch rather than adding to the old ones.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the loop index for the click listener, so each tab selects its own
            // page and not the last index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(32, 0, 32, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Even mode gives every tab zero width and weight 1, which splits the row equally;
            // otherwise each tab is its title plus 32 pixels each side.
            addView(tab, distributeEvenly ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(this);
        // No selection event fires for the page already showing, so its tab is marked here by
        // hand.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i is tab i because tabs were added in adapter order; a position with no tab
            // leaves every tab unmarked.
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setBackgroundColor(i == position ? COLOR_SELECTED : COLOR_TAB);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
