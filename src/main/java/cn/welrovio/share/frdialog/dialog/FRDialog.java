/*
 * Forwards every touch event to a tracker before the dialog's normal dispatch, so the tracker sees
 * it whether or not the dialog consumes it.
 */
package cn.welrovio.share.frdialog.dialog;

import android.app.Dialog;
import android.view.MotionEvent;

import tracking.TouchEventTracker;

public class FRDialog extends Dialog {
    protected FRDialog() {
        super(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        TouchEventTracker.onDispatchTouchEvent(this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
