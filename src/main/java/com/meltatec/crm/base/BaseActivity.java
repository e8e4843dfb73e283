/*
 * Base class for the screens: a subclass supplies only a layout id and overrides the hooks it
 * needs. Request subscriptions are tied to the screen's lifetime through the shared container, and
 * helper methods start another screen or toggle full-screen mode.
 */
package com.meltatec.crm.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The screens' base: sets the layout, then runs initView, initListeners, initData and
 * checkLaunchState in that order. Requests add their subscriptions to {@link #disposable}, which
 * is cleared when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * clear, unlike dispose, disposes the current subscriptions but leaves the container able to
     * take new ones.
     */
    public final CompositeDisposable disposable = new CompositeDisposable();

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    public void checkLaunchState() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so the hooks can find its views.
        setContentView(getLayoutId());
        initView();
        initListeners();
        initData();
        checkLaunchState();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so pending requests stop delivering to a screen that is
        // being torn down.
        disposable.clear();
        super.onDestroy();
    }

    /** The screens look up views their layouts hold: a missing one fails where it is used. */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        // Returns the platform result unchanged; the NonNull annotation only lets Kotlin callers
        // use it without null checks.
        return super.findViewById(id);
    }

    public void openActivity(Context context, Class<?> cls) {
        // The intent is built from the given context, but this activity's startActivity launches
        // it.
        startActivity(new Intent(context, cls));
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // Hides the status bar for this window only; the else branch shows it again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
