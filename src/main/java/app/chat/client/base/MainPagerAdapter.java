package app.chat.client.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of fragments; titles, when set, name the tabs in the same order.
 */
public class MainPagerAdapter<F extends Fragment> extends FragmentPagerAdapter {

    /**
     * The fragments decide the page count. titles may be shorter.
     */
    public List<F> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        // Only the page in view is resumed; the others go no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public F getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A page beyond the titles list gets no title (null).
        return position < titles.size() ? titles.get(position) : null;
    }
}
