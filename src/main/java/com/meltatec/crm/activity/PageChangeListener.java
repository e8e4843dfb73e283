package com.meltatec.crm.activity;

import androidx.viewpager.widget.ViewPager;

/**
 * Implements every ViewPager page callback with an empty body, so attaching it to a pager, as
 * GuideActivity does, leaves paging unchanged.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
