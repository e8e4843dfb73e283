/*
 * Runs the launch screen, which decides whether a signed-in user can skip the login screen and
 * where to send them. checkLaunchState routes to LoginActivity when no login is stored and
 * otherwise calls checkTokenAndNavigate. That method validates the saved access token and opens
 * HomeActivity, or, for the local login type, WebViewActivity with a URL built from the token and
 * saved profile values. When the check fails or expiry is near, refreshToken tries a refresh_token
 * grant, then a password grant from stored credentials, then falls back to LoginActivity, and two
 * boolean fields record how far that chain has gone. onResume fills the language fields that every
 * request and built URL read.
 */
package com.meltatec.crm.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.meltatec.crm.base.BaseActivity;
import com.meltatec.crm.model.ChackTokenModel;
import com.meltatec.crm.model.LoginModel;
import com.meltatec.crm.networks.BaseObserver;
import com.meltatec.crm.utlis.NetworkUtils;
import com.meltatec.crm.view.StateButton;

import app.ViewIds;

import app.network.NetworkConfig;
import app.network.SchedulerTransformers;

import app.util.ActivityJumpUtils;
import app.util.AppBootstrap;
import app.util.DateUtils;
import app.util.I18nUtils;
import app.util.PrefKeys;
import app.util.PrefsUtils;
import app.util.ActivityStack;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.HashMap;

import kotlin.text.StringsKt;

/**
 * desc:启动页
 *
 */
public final class StartActivity extends BaseActivity {

    /**
     * Created lazily by findViewCached; maps a view id, boxed as Integer, to the view found for
     * it.
     */
    public HashMap viewCache;
    /**
     * Written as the lang parameter of the web URL; stays empty until onResume matches a saved
     * choice.
     */
    public String languageSetting = "";
    /**
     * Passed as the first argument of checkToken and requestToken; it is zh_CN or en once onResume
     * has matched a setting, and empty before that.
     */
    public String languageCode = "";
    /**
     * Set after a refresh_token grant fails and never cleared in this class, so every later
     * refreshToken call in this instance goes straight to the password grant.
     */
    public boolean passwordLoginRequired;
    /**
     * True only while a password grant is in flight or has just failed; the failure handler uses
     * it to stop retrying and show the login screen.
     */
    public boolean passwordLoginAttempted;
    /**
     * Filled by HomeActivity.Holder.Companion.handleBundle on each token check and passed to
     * DownTime when that path is taken.
     */
    public final Bundle bundle = new Bundle();

    public StartActivity() {
        new LoginModel();
    }

    /**
     * 必要变量初始化方法
     */
    @Override
    public void initData() {
        PrefsUtils.getBoolean(PrefKeys.startIsFirstKey, true);
    }

    @SuppressLint({"CheckResult"})
    @Override
    public void checkLaunchState() {
        // When this screen starts on top of an existing task through a MAIN/LAUNCHER intent, it
        // closes at once, so the running task is shown instead of a second launch flow.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(action)) {
                finish();
                return;
            }
        }
        // 安卓6以下 给出信息提示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6 the normal routing waits until this non-cancelable notice is
            // acknowledged. Its button repeats the same login check and retry wiring as the path
            // below, and the early return keeps both from running twice.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getResources().getString(com.meltatec.crm.R.string.string_Low_version));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(com.meltatec.crm.R.string.string_I_know), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (!PrefsUtils.getBoolean(PrefKeys.isLoginKey, false)) {
                        Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                        StartActivity.this.startActivity(intent);
                        StartActivity.this.finish();
                    } else {
                        StartActivity.this.checkTokenAndNavigate();
                    }
                    ((StateButton) StartActivity.this.findViewCached(ViewIds.stb_retry)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (NetworkUtils.isConnected()) {
                                LinearLayout ll_not_network = (LinearLayout) StartActivity.this.findViewCached(ViewIds.ll_not_network);
                                ll_not_network.setVisibility(View.GONE);
                                StartActivity.this.checkTokenAndNavigate();
                            }
                        }
                    });
                }
            });
            dialogBuilder.create().show();
            return;
        }
        // A missing login flag reads as false and sends the user to LoginActivity without any
        // network call.
        if (!PrefsUtils.getBoolean(PrefKeys.isLoginKey, false)) {
            Intent linIntent = new Intent(this, LoginActivity.class);
            startActivity(linIntent);
            finish();
        } else {
            // 检查token并跳转
            checkTokenAndNavigate();
        }
        ((StateButton) findViewCached(ViewIds.stb_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A tap while offline does nothing; once connected, the no-network panel shown by
                // onSubscribe hides and the token check runs again.
                if (NetworkUtils.isConnected()) {
                    LinearLayout ll_not_network = (LinearLayout) StartActivity.this.findViewCached(ViewIds.ll_not_network);
                    ll_not_network.setVisibility(View.GONE);
                    // 检查token并跳转
                    checkTokenAndNavigate();
                }
            }
        });
    }

    /**
     * 设置布局
     */
    @Override
    public int getLayoutId() {
        return com.meltatec.crm.R.layout.activity_start;
    }

    /**
     * 检查token并跳转
     */
    public final void checkTokenAndNavigate() {
        // 设置启动参数对象
        HomeActivity.Holder.Companion.handleBundle(bundle);
        // A pushCount of exactly 1 is consumed by resetting it to 0 and sends the launch bundle to
        // DownTime instead of checking the token; any other value takes the token path.
        if (NetworkConfig.pushCount == 1) {
            NetworkConfig.pushCount = 0;
            ActivityJumpUtils.startActivity(this, DownTime.class, bundle);
            ActivityStack.getInstance().finishCurrentActivity();
        } else {
            AppBootstrap.initialize(this);

            // token 鉴权流程
            Observable.just(PrefsUtils.getString(PrefKeys.accessTokenKey)).concatMap(new Function<String, Observable<ChackTokenModel>>() {
                @Override
                public final Observable<ChackTokenModel> apply(String s) {
                    return NetworkConfig.getInstance().apiService.checkToken(getLanguageCode(), s);
                }
            }).compose(SchedulerTransformers.applySchedulers(this)).subscribe(new BaseObserver<ChackTokenModel>(disposable) {
                @Override
                public void onSuccess(ChackTokenModel data) {
                    // token 即将过期时刷新
                    if (DateUtils.timeDiff(DateUtils.parseTime(data.exp), DateUtils.currentTime()) < 6) {
                        // When DateUtils.timeDiff of the token's exp and the current time is below
                        // 6, the token is renewed instead of a screen being opened. Returning here
                        // also skips finish, so this screen stays until the refresh resolves.
                        refreshToken();
                        return;
                    }

                    // Any login type other than local, including a missing one, opens HomeActivity
                    // directly; local users get the web app instead.
                    if (!"local".equals(PrefsUtils.getString(PrefKeys.loginTypeKey))) {
                        ActivityJumpUtils.startActivity(StartActivity.this, HomeActivity.class);
                    } else {
                        // The URL repeats the stored access token under both token and
                        // access_token, and the user id under both user_id and userId. Only name
                        // and unitNames are percent-encoded with Uri.encode, and an empty name
                        // leaves the name parameter blank.
                        Bundle mBundle = new Bundle();
                        SpannableStringBuilder mStringBuilder = new SpannableStringBuilder();
                        mStringBuilder.append(NetworkConfig.homeUrl);
                        mStringBuilder.append("?token=");
                        mStringBuilder.append(PrefsUtils.getString(PrefKeys.accessTokenKey));
                        mStringBuilder.append("&access_token=");
                        mStringBuilder.append(PrefsUtils.getString(PrefKeys.accessTokenKey));
                        mStringBuilder.append("&refresh_token=");
                        mStringBuilder.append(PrefsUtils.getString(PrefKeys.refreshTokenKey));
                        mStringBuilder.append("&login_name=");
                        mStringBuilder.append(data.login_name);
                        mStringBuilder.append("&login_type=");
                        mStringBuilder.append(data.login_type);
                        mStringBuilder.append("&name=");
                        if (!TextUtils.isEmpty(data.name)) {
                            mStringBuilder.append(Uri.encode(data.name));
                        }
                        mStringBuilder.append("&user_id=");
                        mStringBuilder.append(data.user_id);
                        mStringBuilder.append("&userId=");
                        mStringBuilder.append(data.user_id);
                        mStringBuilder.append("&packageCode=crm_base");
                        mStringBuilder.append("&hideHeader=1");
                        mStringBuilder.append("&lang=" + getLanguageSetting());
                        mStringBuilder.append("&orgId=");
                        mStringBuilder.append(PrefsUtils.getString(PrefKeys.orgIdKey));
                        mStringBuilder.append("&memberId=");
                        mStringBuilder.append(PrefsUtils.getString(PrefKeys.memberIdKey));
                        mStringBuilder.append("&memberNo=");
                        mStringBuilder.append(PrefsUtils.getString(PrefKeys.orgNameKey));
                        mStringBuilder.append("&unitIds=");
                        mStringBuilder.append(PrefsUtils.getString(PrefKeys.unitIdsKey));
                        mStringBuilder.append("&unitNames=");
                        mStringBuilder.append(Uri.encode(PrefsUtils.getString(PrefKeys.unitNamesKey)));

                        // The same URL is both passed in the bundle and saved under webUrlKey, and
                        // the two booleans go along to WebViewActivity.
                        mBundle.putString("webUrl", mStringBuilder.toString());
                        PrefsUtils.put(PrefKeys.webUrlKey, mStringBuilder.toString());
                        mBundle.putBoolean("leftShow", false);
                        mBundle.putBoolean("rightShow", true);
                        ActivityJumpUtils.startActivity(StartActivity.this, WebViewActivity.class, mBundle);
                    }
                    // Reached from both branches, so this screen closes once the next one has been
                    // started.
                    StartActivity.this.finish();
                }

                @Override
                public void onSubscribe(Disposable d) {
                    if (!NetworkUtils.isConnected()) {
                        LinearLayout ll_not_network = (LinearLayout) StartActivity.this.findViewCached(ViewIds.ll_not_network);
                        ll_not_network.setVisibility(View.VISIBLE);
                        // the panel's retry checks again; the failed check must not go on to the grants and the login screen
                        d.dispose();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Any failed check, including one for an invalid or expired token, goes into
                    // the refresh chain rather than straight to login.
                    refreshToken();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same disposable object was handed to every BaseObserver in this class, so clearing
        // it here covers both the token check and the refresh requests.
        disposable.clear();
    }

    /**
     * 先用refresh_token刷新，失败后改用保存的账号密码登录
     */
    public final void refreshToken() {
        // Worked sequence: the first call sends grant_type refresh_token. If it fails, onFailure
        // sets passwordLoginRequired and calls again, which now sends grant_type password and sets
        // passwordLoginAttempted. If that also fails, the flag is reset and LoginActivity opens. A
        // fresh RefreshTokenMap is built for each call, so fields from an earlier attempt never
        // carry over.
        Observable.just(new RefreshTokenMap()).concatMap(new Function<RefreshTokenMap, Observable<LoginModel>>() {
            @Override
            public final Observable<LoginModel> apply(RefreshTokenMap s) {
                if (isPasswordLoginRequired()) {
                    setPasswordLoginAttempted(true);
                    s.put("grant_type", "password");
                    // Local accounts send the saved user password and a username prefixed local:.
                    // All others send the enterprise password, with a username made of
                    // enterprise:, the firm user code, a colon and the firm user name.
                    if ("local".equals(PrefsUtils.getString(PrefKeys.loginTypeKey))) {
                        s.put("password", PrefsUtils.getString(PrefKeys.userPasswordKey));
                        s.put("username", "local:" + PrefsUtils.getString(PrefKeys.userNameKey));
                    } else {
                        s.put("password", PrefsUtils.getString(PrefKeys.firmUserPasswordKey));
                        s.put("username", "enterprise:" + PrefsUtils.getString(PrefKeys.firmUserCodeKey) + ":" + PrefsUtils.getString(PrefKeys.firmUserNameKey));
                    }
                } else {
                    s.put("grant_type", "refresh_token");
                    s.put("refresh_token", PrefsUtils.getString(PrefKeys.refreshTokenKey));
                }
                return NetworkConfig.getInstance().apiService.requestToken(getLanguageCode(), s);
            }
        }).compose(SchedulerTransformers.applySchedulers(this)).subscribe(new BaseObserver<LoginModel>(disposable) {
            @Override
            public void onSuccess(LoginModel data) {
                // This URL takes the tokens from the response rather than from preferences,
                // because the new pair is only saved a few lines below.
                SpannableStringBuilder mStringBuilder = new SpannableStringBuilder();
                mStringBuilder.append(NetworkConfig.homeUrl);
                mStringBuilder.append("?token=");
                mStringBuilder.append(data.access_token);
                mStringBuilder.append("&access_token=");
                mStringBuilder.append(data.access_token);
                mStringBuilder.append("&refresh_token=");
                mStringBuilder.append(data.refresh_token);
                mStringBuilder.append("&login_name=");
                mStringBuilder.append(data.login_name);
                mStringBuilder.append("&login_type=");
                mStringBuilder.append(data.login_type);
                mStringBuilder.append("&name=");
                if (!TextUtils.isEmpty(data.name)) {
                    mStringBuilder.append(Uri.encode(data.name));
                }
                mStringBuilder.append("&user_id=");
                mStringBuilder.append(data.user_id);
                mStringBuilder.append("&userId=");
                mStringBuilder.append(data.user_id);
                mStringBuilder.append("&packageCode=crm_base");
                mStringBuilder.append("&hideHeader=1");
                mStringBuilder.append("&lang=" + getLanguageSetting());
                mStringBuilder.append("&orgId=");
                mStringBuilder.append(PrefsUtils.getString(PrefKeys.orgIdKey));
                mStringBuilder.append("&memberId=");
                mStringBuilder.append(PrefsUtils.getString(PrefKeys.memberIdKey));
                mStringBuilder.append("&memberNo=");
                mStringBuilder.append(PrefsUtils.getString(PrefKeys.orgNameKey));
                mStringBuilder.append("&unitIds=");
                mStringBuilder.append(PrefsUtils.getString(PrefKeys.unitIdsKey));
                mStringBuilder.append("&unitNames=");
                mStringBuilder.append(Uri.encode(PrefsUtils.getString(PrefKeys.unitNamesKey)));

                // The new pair replaces the stored tokens before any navigation, so the next
                // launch checks the refreshed access token.
                PrefsUtils.put(PrefKeys.accessTokenKey, data.access_token);
                PrefsUtils.put(PrefKeys.refreshTokenKey, data.refresh_token);
                // Non-local logins also get a company_code parameter; their URL is only saved, not
                // passed, and HomeActivity opens. Local logins get the URL in the bundle for
                // WebViewActivity.
                if (!"local".equals(data.login_type)) {
                    mStringBuilder.append("&company_code=");
                    mStringBuilder.append(data.company_code);
                    PrefsUtils.put(PrefKeys.webUrlKey, mStringBuilder.toString());
                    ActivityJumpUtils.startActivity(StartActivity.this, HomeActivity.class);
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("webUrl", mStringBuilder.toString());
                    PrefsUtils.put(PrefKeys.webUrlKey, mStringBuilder.toString());
                    ActivityJumpUtils.startActivity(StartActivity.this, WebViewActivity.class, mBundle);
                }
                StartActivity.this.finish();
            }

            @Override
            public void onFailure(String s) {
                // The attempted flag tells the two failures apart: once a password grant has
                // failed there is nothing left to try.
                if (isPasswordLoginAttempted()) {
                    setPasswordLoginAttempted(false);
                    ActivityJumpUtils.startActivity(StartActivity.this, LoginActivity.class);
                    StartActivity.this.finish();
                } else {
                    setPasswordLoginRequired(true);
                    refreshToken();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and reports the event as handled; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 多语言: 跟随系统 / 中文 / 英文
        String morelang = PrefsUtils.getString("morelang");
        // english and chinese fix both fields. system or an empty value sets languageSetting to
        // system and derives languageCode from the device tag. A null or any other value leaves
        // both fields unchanged.
        if (morelang != null) {
            // The hashCode comparisons only pick a branch; each branch still confirms the exact
            // string with equals before assigning.
            int hashCode = morelang.hashCode();
            if (hashCode != -1603757456) {
                if (hashCode != -887328209) {
                    if (hashCode != 0) {
                        if (hashCode == 746330349 && morelang.equals("chinese")) {
                            languageSetting = "zh_CN";
                            languageCode = "zh_CN";
                        }
                    } else if (morelang.equals("")) {
                        languageSetting = "system";
                        String language = I18nUtils.getLanguageTag(this);
                        // The match is case-sensitive. A tag containing zh, for example zh-TW,
                        // gives zh_CN, and one without it, for example fr-FR, gives en.
                        if (StringsKt.contains(language, "zh", false)) {
                            languageCode = "zh_CN";
                        } else {
                            languageCode = "en";
                        }
                    }
                } else if (morelang.equals("system")) {
                    languageSetting = "system";
                    String language = I18nUtils.getLanguageTag(this);
                    if (StringsKt.contains(language, "zh", false)) {
                        languageCode = "zh_CN";
                    } else {
                        languageCode = "en";
                    }
                }
            } else if (morelang.equals("english")) {
                languageSetting = "en";
                languageCode = "en";
            }
        }
    }

    public final String getLanguageSetting() {
        return languageSetting;
    }

    public final String getLanguageCode() {
        return languageCode;
    }

    public final boolean isPasswordLoginRequired() {
        return passwordLoginRequired;
    }

    public final boolean isPasswordLoginAttempted() {
        return passwordLoginAttempted;
    }

    public final void setPasswordLoginAttempted(boolean attempted) {
        passwordLoginAttempted = attempted;
    }

    public final void setPasswordLoginRequired(boolean required) {
        passwordLoginRequired = required;
    }

    public View findViewCached(int i) {
        // The map is created on first use. A lookup that finds nothing stores null, which reads as
        // absent, so that id is searched again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

}
