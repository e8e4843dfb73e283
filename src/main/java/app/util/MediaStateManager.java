/*
 * Remembers the last registered activity weakly and looks up its web view on every call. So pause
 * and reset act on that page, and do nothing once the activity is gone or has no R.id.webView
 * view.
 */
package app.util;

import android.app.Activity;

import com.meltatec.crm.R;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

/**
 * Pauses and resumes the audio and video of the web page in the newest registered web screen.
 */
public class MediaStateManager {

    private static final MediaStateManager instance = new MediaStateManager();

    /**
     * A weak reference, so holding the activity here does not keep it alive after it is destroyed.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static MediaStateManager getInstance() {
        return instance;
    }

    /**
     * The activity's layout holds the page in R.id.webView.
     */
    public void register(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Pauses the page's media, e.g. when it cannot load.
     */
    public void pause() {
        WebView webView = webView();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Lets the page's media play again, e.g. once a page has finished loading.
     */
    public void reset() {
        WebView webView = webView();
        if (webView != null) {
            webView.onResume();
        }
    }

    private WebView webView() {
        Activity current = activity.get();
        // The view under R.id.webView must be the SDK WebView imported here, or the cast throws
        // ClassCastException.
        return current == null ? null : (WebView) current.findViewById(R.id.webView);
    }
}
