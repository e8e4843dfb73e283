/*
 * Reads time and date strings from the launching intent's extras and shows one pair of them in
 * contentTv and timeTv: the plain times/date pair for Chinese, the enTimes/endDate pair for
 * English. The stored "morelang" preference, falling back to the device language tag, picks the
 * pair. initData does all the setup and relies on the layout from getLayoutId already being set.
 * The OK button opens LoginActivity and then ends every activity in ActivityStack. Back only ends
 * that stack and consumes the event.
 */
package com.meltatec.crm.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meltatec.crm.R;
import com.meltatec.crm.base.BaseActivity;

import app.ViewIds;
import app.util.ActivityJumpUtils;
import app.util.ActivityStack;
import app.util.I18nUtils;
import app.util.PrefsUtils;

import java.util.HashMap;

import kotlin.text.StringsKt;

public final class DownTime extends BaseActivity{

    /**
     * Lazily created by findCachedViewById and maps a view id to the view found for it.
     */
    public HashMap viewCache;

    /**
     * Each field stays empty when its extra is absent, so the text then shows only the two
     * resource strings around blank gaps.
     */
    public String times="";
    public String date="";
    public String enTimes="";
    public String endDate="";

    /**
     * Looks in the cache first and otherwise calls findViewById and stores the result. A null
     * result is also stored, but because get then returns null, the lookup runs again on the next
     * call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initData() {
        // Walks every extra key. Keys outside the five cases are ignored, and a null key is
        // skipped before the switch so it cannot reach the string switch.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            for (String key : bundle.keySet()) {
                if (key == null) {
                    continue;
                }
                switch (key) {
                    case "times":
                        // String.valueOf turns a key present with a null value into the text
                        // "null" instead of leaving the field empty.
                        this.times = String.valueOf(bundle.getString("times"));
                        break;
                    case "date":
                        this.date = String.valueOf(bundle.getString("date"));
                        break;
                    case "entimes":
                        this.enTimes = String.valueOf(bundle.getString("entimes"));
                        break;
                    case "endate":
                        this.endDate = String.valueOf(bundle.getString("endate"));
                        break;
                    case "error":
                        bundle.getString("error");
                        break;
                }
            }
        }
        ((Button) findCachedViewById(ViewIds.okBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Login is started before the stack is cleared, so the user leaves this screen
                // only through the login flow.
                ActivityJumpUtils.startActivity(DownTime.this, LoginActivity.class);
                ActivityStack.getInstance().finishAll();
            }
        });
        // A null preference skips all text setup, and the two TextViews keep whatever the layout
        // gives them.
        String string = PrefsUtils.getString("morelang");
        if (string != null) {
            // Every hash test is backed by an equals check, so text is set only for exactly
            // "english", "chinese", "system" or "". Any other value, even one with a matching
            // hash, returns with the views untouched.
            int hashCode = string.hashCode();
            if (hashCode != -1603757456) {
                if (hashCode != 746330349) {
                    if (hashCode == -887328209) {
                        if (!string.equals("system")) {
                            return;
                        }
                    } else if (hashCode != 0 || !string.equals("")) {
                        return;
                    }
                    // "system" or no choice: follow the device language
                    String language = I18nUtils.getLanguageTag(this);
                    // The match is case-sensitive. A tag like "zh-CN" contains "zh" and falls
                    // through to the Chinese pair (times, date). A tag like "en-US" takes this
                    // English branch.
                    if (!StringsKt.contains(language, "zh", false)) {
                        TextView textView3 = (TextView) findCachedViewById(ViewIds.contentTv);
                        // Content is contentOne, a space, the value, a space, then contentTwo.
                        // With enTimes "2 hours" the view reads "<contentOne> 2 hours
                        // <contentTwo>".
                        textView3.setText(getResources().getString(R.string.system_contentOne) + " " + this.enTimes + " " + getResources().getString(R.string.system_contentTwo));
                        TextView textView4 = (TextView) findCachedViewById(ViewIds.timeTv);
                        textView4.setText(this.endDate);
                        return;
                    }
                    TextView textView5 = (TextView) findCachedViewById(ViewIds.contentTv);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getResources().getString(R.string.system_contentOne));
                    sb.append(" ");
                    sb.append(this.times);
                    sb.append(" ");
                    sb.append(getResources().getString(R.string.system_contentTwo));
                    textView5.setText(sb.toString());
                    TextView textView6 = (TextView) findCachedViewById(ViewIds.timeTv);
                    textView6.setText(this.date);
                    return;
                } else if (!string.equals("chinese")) {
                    return;
                }
                // The explicit "chinese" choice builds the same text as the device-language
                // Chinese path, using times and date.
                TextView textView = (TextView) findCachedViewById(ViewIds.contentTv);
                textView.setText(getResources().getString(R.string.system_contentOne) + " " + this.times + " " + getResources().getString(R.string.system_contentTwo));
                TextView textView2 = (TextView) findCachedViewById(ViewIds.timeTv);
                textView2.setText(this.date);
                return;
            } else if (!string.equals("english")) {
                return;
            }
            // The explicit "english" choice matches the device-language English path, using
            // enTimes and endDate.
            TextView textView7 = (TextView) findCachedViewById(ViewIds.contentTv);
            textView7.setText(getResources().getString(R.string.system_contentOne) + " " + this.enTimes + " " + getResources().getString(R.string.system_contentTwo));
            TextView textView8 = (TextView) findCachedViewById(ViewIds.timeTv);
            textView8.setText(this.endDate);
        }
    }

    /**
     * Left empty because initData does all view wiring through findCachedViewById.
     */
    @Override
    public void initView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_down_time;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // Sets a white status bar after super.onCreate has set up the activity window.
        window.setStatusBarColor(Color.WHITE);
        // The light-status-bar flag exists only from API 23. It draws dark status icons, so they
        // stay visible on the white bar. Older devices keep light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window2 = getWindow();
            View decorView = window2.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back ends the whole activity stack and consumes the event. Every other key keeps
        // the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Non-Back keys go to the default handling unchanged.
            return super.onKeyDown(keyCode, keyEvent);
        }
        // Clears every activity in the stack, not just this one, and returning true stops the
        // default Back handling.
        ActivityStack.getInstance().finishAll();
        return true;
    }
}
