/*
 * Feeds a pager with a recorder page at position 0 and a player page at position 1, appending each
 * fragment it creates to a list that callers read through getFragments.
 */
package dortera;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabsAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments = new ArrayList<>();
    int tabCount;

    public FragmentTabsAdapter(FragmentManager fm, int tabCount, List<Fragment> fragments) {
        super(fm);
        // The caller's list object is stored, so pages appended by getItem also show up in the
        // caller's own reference.
        this.fragments = fragments;
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int tabPosition) {
        // Every call builds a new fragment and appends it, so the list grows by one for each page
        // the pager creates; positions other than 0 and 1 give null.
        switch (tabPosition) {
            case 0:
                RecorderFragment recorderTab = new RecorderFragment();
                fragments.add(recorderTab);
                return recorderTab;
            case 1:
                PlayerFragment playerTab = new PlayerFragment();
                fragments.add(playerTab);
                return playerTab;
            default:
                return null;
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
