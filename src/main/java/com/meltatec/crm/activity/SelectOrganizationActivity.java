/*
 * Shows the page named by the webUrl extra in an X5WebView and puts the page title in tv_title. A
 * custom WebViewClient manages the ll_not_network panel. It shows the panel with a no-network
 * image when a page starts loading offline, hides it when a load starts online, and shows it with
 * a 404 image on HTTP 404. stb_retry reloads the page. The toolbar back (iv_back) goes back
 * through web history, then to LoginActivity. The hardware back key goes straight to
 * LoginActivity. Views go through a lazy id cache, and a start with no extras throws.
 */
package com.meltatec.crm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltatec.crm.R;
import com.meltatec.crm.base.BaseActivity;
import com.meltatec.crm.utlis.NetworkUtils;
import com.meltatec.crm.view.StateButton;
import com.meltatec.crm.view.X5WebView;
import com.meltatec.crm.view.crow;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.ViewIds;
import app.util.ActivityJumpUtils;
import app.util.StatusBarUtil;

import java.util.HashMap;


public final class SelectOrganizationActivity extends BaseActivity implements X5WebView.CallBack {

    @Override
    public int getLayoutId(){
        return R.layout.activity_select_organization;
    }

    @Override
    public void initView(){
        // The callback and the title view are handed to the web view before loadUrl is called
        // below.
        View view = this.findView(ViewIds.webView);
        ((X5WebView)view).setCallBack(this);
        view = this.findView(ViewIds.webView);
        ((X5WebView)view).setTvTitle((TextView) findView(ViewIds.tv_title));
        view = this.findView(ViewIds.tv_title);
        view.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // String.valueOf turns a missing webUrl into the text "null", and that text is then
            // loaded as the URL.
            this.webUrl = String.valueOf(bundle.getString("webUrl"));
            view = this.findView(ViewIds.webView);
            ((X5WebView) view).loadUrl(this.webUrl);
            StatusBarUtil.setStatusBarColor(this, R.color.status_text);
            StatusBarUtil.setStatusBarMode(this, true, false);
            view = this.findView(ViewIds.iv_back);
            ((crow)view).setOnItemSelectListener(new crow.OnItemSelectListener() {
                @Override
                public final void onItemSelect(){
                    // Web history is checked on each press, so the first press after the first
                    // page is loaded leaves for LoginActivity.
                    if (((X5WebView)SelectOrganizationActivity.this.findView(ViewIds.webView)).canGoBack()) {
                        ((X5WebView)SelectOrganizationActivity.this.findView(ViewIds.webView)).goBack();
                    } else {
                        ActivityJumpUtils.startActivity(SelectOrganizationActivity.this, LoginActivity.class);
                    }
                }
            });
            view = this.findView(ViewIds.webView);
            WebView webView = (WebView)view;
            // Set after loadUrl; the handlers below own the title, the offline panel and the 404
            // panel.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String webUrl){
                    super.onPageFinished(webView, webUrl);
                    // A null view throws at once instead of reading a title from it.
                    if (webView == null) {
                        throw new NullPointerException();
                    }
                    String title = webView.getTitle();
                    String url = webView.getUrl();
                    // Only show the page title when it is not just the URL
                    if (!title.contains(url)) {
                        TextView textView = (TextView)SelectOrganizationActivity.this.findView(ViewIds.tv_title);
                        textView.setText(webView.getTitle());
                    }

                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    // Checked at each page start, so a load that starts online hides a panel left
                    // by an earlier offline or 404 load.
                    if (NetworkUtils.isConnected()) {
                        LinearLayout notNetwork = (LinearLayout) SelectOrganizationActivity.this.findView(ViewIds.ll_not_network);
                        notNetwork.setVisibility(View.GONE);
                    }else {
                        LinearLayout notNetwork = (LinearLayout) SelectOrganizationActivity.this.findView(ViewIds.ll_not_network);
                        notNetwork.setVisibility(View.VISIBLE);
                        // The same panel serves both cases; only tv_state's top image changes
                        // between no-network and 404.
                        TextView textView = (TextView) SelectOrganizationActivity.this.findView(ViewIds.tv_state);
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0);
                    }
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl){
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    // Other load errors are only printed and do not change the panel.
                    String text = "errorCode = " + errorCode;
                    System.out.println(text);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // A null response throws instead of being read for a status code.
                    if (errorResponse == null) {
                        throw new NullPointerException();
                    }
                    // Only a 404 shows the panel with the 404 image. Other HTTP errors change nothing.
                    if (errorResponse.getStatusCode() == 404) {
                        SelectOrganizationActivity.this.findView(ViewIds.ll_not_network).setVisibility(View.VISIBLE);
                        TextView textView = (TextView)SelectOrganizationActivity.this.findView(ViewIds.tv_state);
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0);
                    }
                }
            });
            // Retry only reloads the page; the panel is hidden again by onPageStarted if the
            // reload starts online.
            view = this.findView(ViewIds.stb_retry);
            ((StateButton)view).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view){
                    ((X5WebView)SelectOrganizationActivity.this.findView(ViewIds.webView)).reload();
                }
            });
        } else {
            // With no extras at all, initView throws and the screen cannot start.
            throw new NullPointerException();
        }
    }

    @Override
    public void initData(){
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The hardware back key always jumps to LoginActivity, unlike
        // the toolbar back, which walks web history first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityJumpUtils.startActivity(this, LoginActivity.class);
            // Returning true consumes the key, so the default back handling, which would finish
            // this screen, does not run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Same lazy cache as QRLoginActivity: each id is looked up once, and a null result is looked
     * up again on the next call.
     */
    public View findView(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view = (View)this.cachedViews.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return view;
    }

    /**
     * Empty until initView reads the extra; initView loads it right away.
     */
    public String webUrl = "";
    public HashMap cachedViews;
}
