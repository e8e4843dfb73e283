/*
 * Gives WebTabFragment the "mine" tab's URL preference key and a new instance of itself.
 */
package com.meltatec.crm.fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.message.WebTabFragment;
import app.util.PrefKeys;

/**
 * The home screen's "mine" tab: the web tab on the wapMyKey URL.
 */
public class MineFragment extends WebTabFragment {

    @Override
    public Fragment newInstance(AppCompatActivity activity) {
        // Every call returns a new fragment.
        return new MineFragment();
    }

    @Override
    protected String getUrlKey() {
        return PrefKeys.wapMyKey;
    }
}
