/*
 * Hosts a web view tab whose URL comes from preferences and loads it once per created view, when
 * the tab is first visible. Views are looked up through findCachedViewById, which fills a per-view
 * map that onDestroyView empties. viewCreated links onActivityCreated and setUserVisibleHint:
 * whichever of them runs second while the tab is visible does the load and clears the flag. An
 * overlay with a state icon and a retry button reflects connectivity and 404 responses. The public
 * methods call into the page's JavaScript for reloads, home refreshes and network changes, and
 * each does nothing while no view exists.
 */
package app.message;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meltatec.crm.R;
import com.meltatec.crm.utlis.NetworkUtils;
import com.meltatec.crm.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.ViewIds;
import app.util.PrefKeys;
import app.util.PrefsUtils;
import app.util.StringUtils;

import java.util.HashMap;

public class WebTabFragment extends Fragment {

    /**
     * The activity argument is not used, and every call returns a new fragment.
     */
    public Fragment newInstance(AppCompatActivity activity) {
        return new WebTabFragment();
    }

    /**
     * The preference key holding the URL this tab loads.
     */
    protected String getUrlKey() {
        // Overriding this changes the URL that both load paths read.
        return PrefKeys.wapMyKey;
    }
    /**
     * True from onActivityCreated until the first visible load clears it.
     */
    public boolean viewCreated;
    /**
     * Maps ids to views of the current layout; it stays null until the first lookup.
     */
    public HashMap<Integer, View> viewCache;

    /**
     * Empties the map but keeps it, so the next lookup refills it from the new view.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Loads the URL and then asks the page to reload itself. Does nothing while the fragment has
     * no view.
     */
    public final void loadPage(String myURL) {
        // Both loadUrl calls go to the same cached view; the javascript URL is sent right after
        // the new URL.
        if (findCachedViewById(ViewIds.webView) != null) {
            ((X5WebView) findCachedViewById(ViewIds.webView)).loadUrl(myURL);
            ((X5WebView) findCachedViewById(ViewIds.webView)).loadUrl("javascript:window.location.reload( true )");
        }
    }

    // Finds a view of this fragment by id and caches it until the view is destroyed
    public View findCachedViewById(int id) {
        // The cache is created lazily and emptied in onDestroyView, so entries never outlive the
        // view they came from.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before onCreateView returns, or after the view is destroyed, nothing is looked up or
            // cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A missing id stores null, which reads as a miss, so it is searched for again on the
            // next call.
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Calls the page's homePageNeedRefresh function and hands the result to RefreshCallback.
     */
    public final void refreshHomePage() {
        if (findCachedViewById(ViewIds.webView) != null) {
            ((X5WebView) findCachedViewById(ViewIds.webView)).evaluateJavascript("javascript:homePageNeedRefresh()", new RefreshCallback());
        }
    }

    /**
     * state reaches the page as a quoted string. With the stored name "onNet" and state 1, the call is
     * onNet("1"). With no stored name, listenInternet("1") is called.
     */
    public final void notifyNetworkState(int state) {
        if (findCachedViewById(ViewIds.webView) != null) {
            // The name is read on every call, so a newly stored name takes effect at the next
            // change.
            String callbackName = PrefsUtils.getString(PrefKeys.callbackKey);
            if (!StringUtils.isEmpty(callbackName)) {
                ((X5WebView) findCachedViewById(ViewIds.webView)).evaluateJavascript(callbackName + "(\"" + state + "\")", new NetworkCallback());
            } else {
                ((X5WebView) findCachedViewById(ViewIds.webView)).evaluateJavascript("listenInternet(\""
                        + state + "\")", new ListenCallback());
            }
        }
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_message, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so getView() is set and the lookups below succeed.
        super.onActivityCreated(savedInstanceState);
        // Arms the one-time load in setUserVisibleHint. The client set below needs the view, which
        // exists by now.
        viewCreated = true;
        ((X5WebView) findCachedViewById(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The offline overlay is shown when loading starts without a connection. Only
                // onPageFinished with a connection hides it again.
                if (!NetworkUtils.isConnected() && findCachedViewById(ViewIds.ll_not_network) != null) {
                    // Sets the no-network icon; a later 404 response replaces it.
                    findCachedViewById(ViewIds.ll_not_network).setVisibility(View.VISIBLE);
                    ((TextView) findCachedViewById(ViewIds.tv_state)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (NetworkUtils.isConnected()) {
                    // The cast requires ll_not_network to be a LinearLayout.
                    LinearLayout notNetworkLayout = (LinearLayout) findCachedViewById(ViewIds.ll_not_network);
                    if (notNetworkLayout != null) {
                        notNetworkLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Adds nothing to the default handling; the overlay here responds only to the
                // connectivity checks and to 404 responses.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only 404 switches the state icon. Other status codes leave it unchanged.
                if (errorResponse.getStatusCode() == 404) {
                    ((TextView) findCachedViewById(ViewIds.tv_state)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0);
                }
            }
        });
        // Retry reloads whatever page the web view last requested, which may differ from the
        // stored URL.
        findCachedViewById(ViewIds.stb_retry).setOnClickListener(v -> ((X5WebView) findCachedViewById(ViewIds.webView)).reload());
        // The tab already visible when its view is created got its hint too early, so it loads now.
        if (getUserVisibleHint()) {
            ((X5WebView) findCachedViewById(ViewIds.webView)).loadUrl(PrefsUtils.getString(getUrlKey()));
            viewCreated = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing or hiding the fragment this way triggers no load; only setUserVisibleHint and
        // onActivityCreated load the URL.
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is false until onActivityCreated, so an early hint loads nothing. Clearing it
        // limits the tab's URL load to once per created view.
        if (viewCreated && getUserVisibleHint()) {
            ((X5WebView) findCachedViewById(ViewIds.webView)).loadUrl(PrefsUtils.getString(getUrlKey()));
            viewCreated = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed layout, so a recreated view is looked up fresh.
        clearViewCache();
    }
}
