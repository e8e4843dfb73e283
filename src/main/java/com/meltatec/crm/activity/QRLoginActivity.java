/*
 * Confirmation screen for a scanned QR login. Confirm calls login, which reads the scan result
 * from the intent extras. It sets NetworkConfig.loginType to 1 and sends apiService.qrLogin with a
 * LoginObserver. That observer resets the flag and closes this screen on success. Cancel and exit
 * both just finish. Views are found through a lazily built id-to-view cache.
 */
package com.meltatec.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meltatec.crm.R;
import com.meltatec.crm.base.BaseActivity;

import app.ViewIds;
import app.network.NetworkConfig;
import app.network.SchedulerTransformers;
import app.util.PrefKeys;
import app.util.StatusBarUtil;

import java.util.HashMap;

public final class QRLoginActivity extends BaseActivity {

    @Override
    public int getLayoutId(){
        return R.layout.activity_qr_login;
    }

    @Override
    public void initView(){
        StatusBarUtil.setStatusBarColor(this, R.color.status_text);
        StatusBarUtil.setStatusBarMode(this, true, false);
        findView(ViewIds.qr_login_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view){
                QRLoginActivity.onConfirmClick(QRLoginActivity.this);
            }
        });
        findView(ViewIds.qr_login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view){
                QRLoginActivity.onCancelClick(QRLoginActivity.this);
            }
        });
        findView(ViewIds.qr_login_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view){
                QRLoginActivity.onCancelClick(QRLoginActivity.this);
            }
        });
    }

    @Override
    public void initData(){
    }

    /**
     * Static so that LoginObserver and the click listeners share the same entry points.
     */
    public static final void onConfirmClick(QRLoginActivity activity){
        activity.login();
    }

    public static final void onCancelClick(QRLoginActivity activity){
        activity.finishActivity();
    }

    public final void login(){
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras or no result under qrCodeResultKey, nothing is sent and the screen stays
        // open.
        if (extras != null) {
            String result = extras.getString(PrefKeys.qrCodeResultKey);
            if (result != null) {
                // Set before the request; LoginObserver puts it back to 0 on every outcome.
                NetworkConfig.loginType = 1;
                // The subscription is added to this activity's disposable, and the reply is
                // handled by the observer on the schedulers that applySchedulers sets.
                NetworkConfig.getInstance().apiService.qrLogin(result)
                        .compose(SchedulerTransformers.applySchedulers(this)).subscribe(new LoginObserver(this.disposable, this));
            }
        }

    }

    public final void finishActivity(){
        finish();
    }

    /**
     * Looks up each id once and reuses the view after that; a null lookup is stored too, but it is
     * retried on the next call because the cached value reads as null.
     */
    public View findView(int id) {
        if (cachedViews == null) {
            cachedViews = new HashMap();
        }
        View view = (View) cachedViews.get(id);
        if (view == null) {
            view = findViewById(id);

            cachedViews.put(
                    id, view);
        }

        return view;
    }

    /**
     * Raw map keyed by the boxed int view id; it is created on the first findView call.
     */
    public HashMap cachedViews;
}
