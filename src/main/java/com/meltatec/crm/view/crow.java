/*
 * Draws a back arrow from a reused path and passes taps to an optional listener. The colour is
 * chosen on every draw from the class-wide colorState, so setting it affects every instance but
 * shows only once each view redraws.
 */
package com.meltatec.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The title bar's back arrow. A click reports onItemSelect to the listener. The arrow is black,
 * or white once colorState is "change" (set when a page colours the title bar dark).
 */
public class crow extends View {

    public interface OnItemSelectListener {
        void onItemSelect();
    }

    /**
     * Static and shared by every arrow. Any value other than "change", including the initial empty
     * string, draws black.
     */
    public static String colorState = "";

    private OnItemSelectListener onItemSelectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public crow(Context context) {
        this(context, null);
    }

    public crow(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is two density-independent pixels: with density 3.0 the stroke is 6 px wide.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap made before a listener is set is ignored.
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect();
                }
            }
        });
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor("change".equals(colorState) ? Color.WHITE : Color.BLACK);
        float w = getWidth();
        float h = getHeight();
        // The arrow spans half the smaller side. In a 48x48 view size is 12, and the path runs
        // from (30,12) to (18,24) to (30,36), pointing left and centred.
        float size = Math.min(w, h) / 4;
        // The path is a field reused across draws. Without reset, each draw would add another
        // arrow to it.
        path.reset();
        path.moveTo(w / 2 + size / 2, h / 2 - size);
        path.lineTo(w / 2 - size / 2, h / 2);
        path.lineTo(w / 2 + size / 2, h / 2 + size);
        canvas.drawPath(path, paint);
    }
}
