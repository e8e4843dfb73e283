/*
 * Draws one rectangle from the left edge whose width follows progress; each setter redraws the
 * view through invalidate.
 */
package com.meltatec.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin page-load bar: the left progress percent of its width is filled with the colour.
 */
public class ProgressView extends View {

    private final Paint paint = new Paint();
    /**
     * Starts at 0, so nothing is drawn until setProgress is called.
     */
    private int progress;

    public ProgressView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a width of 1080 and progress 45, the product 48600 / 100f fills 486 px; dividing by
        // the float keeps fractional widths from being cut to whole pixels.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
