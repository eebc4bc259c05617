/*
 * Pager adapter over a caller-filled list of fragments, hosted by the given activity's
 * FragmentManager. The page count and getItem come straight from items. setPrimaryItem records the
 * fragment currently shown in primaryItem and then lets the base adapter handle it.
 */
package app.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerList<F extends Fragment> extends FragmentPagerAdapter {

    public F primaryItem;
    /**
     * Filled by the caller; page n shows items.get(n).
     */
    public final List<F> items = new ArrayList<>();

    public FragmentPagerList(final FragmentActivity activity) {
        super(activity.getSupportFragmentManager(), 1);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public F getItem(int position) {
        return items.get(position);
    }


    @Override
    public CharSequence getPageTitle(final int position) {
        return super.getPageTitle(position);
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        if (primaryItem != object) {
            primaryItem = (F) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(final ViewGroup container) {
        super.startUpdate(container);
        if (!(container instanceof ViewPager)) {
            return;
        }
        final ViewPager viewPager = (ViewPager) container;
    }

}
