/*
 * Serves two fixed fragments to a ViewPager, the actions fragment at position 0 and the junk
 * fragment at 1, and gives each the title at the same index in TITLES.
 */
package tortatec.apps.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tortatec.apps.quickclean.ActionsFragment;
import tortatec.apps.quickclean.JunkFragment;

/**
 * The two pages of MainActivity, actions first, then the junk list.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] pages;
    private final static String[] TITLES = {"ОЧИСТКА", "ФАЙЛЫ"};

    public ViewPagerAdapter(FragmentManager fm, ActionsFragment actionsFragment, JunkFragment junkFragment) {
        super(fm);
        // The caller's fragment instances are returned as they are; any position other than 0 or 1
        // falls outside both arrays and throws.
        pages = new Fragment[]{actionsFragment, junkFragment};
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
