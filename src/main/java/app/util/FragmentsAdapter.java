/*
 * Serves pager pages from a list filled by addFragment, whose append order sets page positions;
 * count and page lookups read that list directly.
 */
package app.util;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragmentsAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList<Fragment>();

    public FragmentsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside the list's range throws IndexOutOfBoundsException.
        return fragments.get(position);
    }
}
