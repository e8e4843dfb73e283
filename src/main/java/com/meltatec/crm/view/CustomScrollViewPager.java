/*
 * Turns off both of ViewPager's touch paths, so child views receive every gesture.
 */
package com.meltatec.crm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's pager. Its pages are web views, so a swipe belongs to the page: the pager
 * does not page on swipes, and tabs change only through setCurrentItem (the bottom navigation).
 */
public class CustomScrollViewPager extends ViewPager {

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means it never takes touches away from the web view child, so horizontal
        // swipes scroll the page.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is not consumed, so a touch that reaches the pager itself goes on to its
        // parent.
        return false;
    }
}
