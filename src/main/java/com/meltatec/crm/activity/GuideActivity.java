/*
 * Runs a four-page intro. initView inflates the pages into the shared pages list, and initData
 * relies on that list to build the pager adapter and wire the skip and start buttons to onClick.
 * Any of those buttons clears the first-start flag, then opens login or home depending on the
 * stored login flag, and finishes this screen.
 */
package com.meltatec.crm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.meltatec.crm.R;
import com.meltatec.crm.base.BaseActivity;
import com.meltatec.crm.view.StateButton;

import app.ViewIds;
import app.core.common.adapter.GuidePagerAdapter;
import app.util.PrefKeys;
import app.util.PrefsUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

public final class GuideActivity  extends BaseActivity implements View.OnClickListener {

    /**
     * Lazily created by findCachedViewById and maps a view id to its view.
     */
    public HashMap viewCache;

    /**
     * Filled in order by initView, then read by index 0 to 3 in initData and handed to the pager
     * adapter.
     */
    public ArrayList<View> pages = new ArrayList<>();

    /**
     * Caches found views by id. A null result is stored but never served, so the id is looked up
     * again next time.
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
    @SuppressLint({"CheckResult"})
    public void initView() {
        LayoutInflater from = LayoutInflater.from(this);
        // fromArray emits synchronously when no scheduler is given. So pages holds the four views
        // in this order before initView returns.
        Observable.fromArray(from.inflate(R.layout.guide_pages_1, null), from.inflate(R.layout.guide_pages_2, null), from.inflate(R.layout.guide_pages_3, null), from.inflate(R.layout.guide_pages_4, null)).subscribe(new Consumer<View>() {
            @Override
            public final void accept(View view) {
                GuideActivity.this.getPages().add(view);
            }
        });
    }

    @Override
    public void initData() {
        ViewPager viewPager = (ViewPager) findCachedViewById(ViewIds.viewPager);
        // The adapter receives this same list, so it shows the pages that initView added.
        viewPager.setAdapter(new GuidePagerAdapter(this.pages, this));
        ((ViewPager) findCachedViewById(ViewIds.viewPager)).addOnPageChangeListener(new PageChangeListener());
        ((StateButton) findCachedViewById(ViewIds.stb_skip)).setOnClickListener(this);
        ((StateButton) findCachedViewById(ViewIds.stb_now)).setOnClickListener(this);
        // Needs all four pages filled by initView; with fewer pages, get throws
        // IndexOutOfBoundsException.
        View view = this.pages.get(0);
        ((StateButton) view.findViewById(ViewIds.stb_skip1)).setOnClickListener(this);
        View view2 = this.pages.get(1);
        ((StateButton) view2.findViewById(ViewIds.stb_skip2)).setOnClickListener(this);
        View view3 = this.pages.get(2);
        ((StateButton) view3.findViewById(ViewIds.stb_skip3)).setOnClickListener(this);
        View view4 = this.pages.get(3);
        ((StateButton) view4.findViewById(ViewIds.stb_skip4)).setOnClickListener(this);
        // The fourth page holds both its own skip button and a second start button, and both route
        // to onClick.
        View view5 = this.pages.get(3);
        ((StateButton) view5.findViewById(ViewIds.stb_now)).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    public final ArrayList<View> getPages() {
        return this.pages;
    }

    @Override
    public void onClick(View view) {
        // Start and all five skip ids go on to the shared exit steps below. Every other id returns
        // without side effects.
        int id = view.getId();
        // Only the start button and the skip buttons leave the guide
        if (id != R.id.stb_now) {
            switch (id) {
                case R.id.stb_skip:
                case R.id.stb_skip1:
                case R.id.stb_skip2:
                case R.id.stb_skip3:
                case R.id.stb_skip4:
                    break;
                default:
                    return;
            }
        }
        // The first-start flag is cleared before leaving, so it is already false when the next
        // screen opens. Without a stored login flag, the user is sent to LoginActivity.
        PrefsUtils.put(PrefKeys.startIsFirstKey, false);
        openActivity(this, !PrefsUtils.getBoolean(PrefKeys.isLoginKey, false) ? LoginActivity.class : HomeActivity.class);
        // finish removes the guide, so Back from the next screen does not return to it.
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Full screen is requested ahead of super.onCreate, so it is in place before the base
        // class runs its own creation steps.
        setFullScreen(true);
        super.onCreate(bundle);
    }
}
