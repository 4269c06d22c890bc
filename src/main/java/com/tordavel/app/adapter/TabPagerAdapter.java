/*
 * Supplies a ViewPager with fragments added in order through addFragment, each paired with its tab
 * title at the same index. When the pager instantiates a page, the adapter records the tag
 * FragmentPagerAdapter gives it, keyed by the fragment's simple class name. getFragmentTag later
 * returns that tag so the fragment can be found in the FragmentManager.
 */
package com.tordavel.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Map<String, String> fragmentTags = new HashMap<String, String>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Two fragments of the same class share one key, so only the tag of the most recently
        // instantiated one is kept.
        fragmentTags.put(fragment.getClass().getSimpleName(), makeSwitcherTag(container.getId(), getItemId(position)));
        return fragment;
    }

    private static String makeSwitcherTag(int viewId, long id) {
        // Builds "android:switcher:<container id>:<item id>"; for example, container 7 and item 2
        // give "android:switcher:7:2", the tag format FragmentPagerAdapter is known to use.
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Returns null until a fragment of that class has been instantiated.
     */
    public String getFragmentTag(String fragmentName) {
        return fragmentTags.get(fragmentName);
    }
}
