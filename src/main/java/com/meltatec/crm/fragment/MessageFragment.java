/*
 * Gives WebTabFragment the message tab's URL preference key and a new instance of itself, and adds
 * a way to run script in the tab's page.
 */
package com.meltatec.crm.fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meltatec.crm.view.X5WebView;

import app.ViewIds;
import app.message.WebTabFragment;
import app.util.PrefKeys;

/**
 * The home screen's message tab: the web tab on the wapMessageKey URL.
 */
public class MessageFragment extends WebTabFragment {

    @Override
    public Fragment newInstance(AppCompatActivity activity) {
        return new MessageFragment();
    }

    @Override
    protected String getUrlKey() {
        return PrefKeys.wapMessageKey;
    }

    /**
     * Runs the script another page passed back (passPramToLastView) in this tab. Does nothing
     * while the fragment has no view.
     */
    public final void refreshMessage(String js) {
        // Looking up the cached web view returns null once the fragment's view is gone, which is
        // what makes the call a no-op then.
        if (findCachedViewById(ViewIds.webView) != null) {
            ((X5WebView) findCachedViewById(ViewIds.webView)).loadUrl("javascript:" + js);
        }
    }
}
