/*
 * Gives WebTabFragment the home tab's URL preference key and a new instance of itself;
 * WebTabFragment does the page loading.
 */
package com.meltatec.crm.fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.message.WebTabFragment;
import app.util.PrefKeys;

/**
 * The home screen's home tab: the web tab on the wapHomeKey URL.
 */
public class HomeFragment extends WebTabFragment {

    @Override
    public Fragment newInstance(AppCompatActivity activity) {
        // Every call returns a new fragment.
        return new HomeFragment();
    }

    @Override
    protected String getUrlKey() {
        return PrefKeys.wapHomeKey;
    }
}
