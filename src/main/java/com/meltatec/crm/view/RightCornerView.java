/*
 * Custom view that paints three black dots centred in its bounds and turns a click into
 * onItemSelect. With no listener set, a click does nothing.
 */
package com.meltatec.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The title bar's "more" button: three dots in the right corner. A click reports onItemSelect to
 * the listener.
 */
public class RightCornerView extends View {

    public interface OnItemSelectListener {
        void onItemSelect();
    }

    private OnItemSelectListener onItemSelectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RightCornerView(Context context) {
        // Delegates to the two-argument constructor, so both constructors set up the paint and the
        // click handler.
        this(context, null);
    }

    public RightCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        // Setting a click listener also makes the view clickable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The radius is 2 dp in pixels, which is 6 px on a screen with density 3.
        float radius = 2 * getResources().getDisplayMetrics().density;
        // Dot centres are 8 dp apart, leaving 4 dp of space between dots; at density 3, that is 24
        // px between centres.
        float gap = radius * 4;
        // The middle dot sits at the centre, so the row needs 20 dp of width to show in full.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx - gap, cy, radius, paint);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.drawCircle(cx + gap, cy, radius, paint);
    }
}
