/*
 * Small working replacement for the slider captcha library (com.luozm.captcha), which the Maven registry
 * does not serve; written from the app's calls (VerificationCodeAndPasswordActivity). It shows the picture
 * with a gap at a random place, a piece cut from under the gap that follows a SeekBar, and below them the
 * text the listener returns. Letting go of the thumb with the piece on the gap calls onAccess with the time
 * taken; elsewhere it calls onFailed, and onMaxFailed once the failures reach the maximum.
 */
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * Only the SeekBar way of sliding exists here; the library also has a mode, chosen with setMode,
 * in which the piece itself is dragged.
 */
public class Captcha extends LinearLayout {

    public interface CaptchaListener {
        /** The piece was put on the gap; time is how long the slide took, in ms. Returns the text to show. */
        String onAccess(long time);

        /** The piece missed the gap; failCount failures so far. Returns the text to show. */
        String onFailed(int failCount);

        /** The failures reached the maximum; the slider stays off until reset. Returns the text to show. */
        String onMaxFailed();
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int MAX_PROGRESS = 1000;
    /** How far from the gap, in SeekBar steps, the piece may be let go and still match. */
    private static final int TOLERANCE = 30;

    private final Random random = new Random();
    private final PuzzleView puzzleView;
    private final TextView messageView;
    private final SeekBar seekBar;
    private Bitmap bitmap;
    private CaptchaListener captchaListener;
    private int maxFailedCount = 3;
    private int failedCount;
    private long startTime;
    /** Left edge of the gap, in SeekBar steps. */
    private int gapProgress;
    /** Top of the gap, as a fraction of the room above and below it. */
    private float gapTop;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Captcha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        puzzleView = new PuzzleView(context);
        addView(puzzleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX_PROGRESS);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                puzzleView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                check();
            }
        });
        // The picture can be given in the layout with android:src
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (src != 0) {
            setBitmap(src);
        }
        reset(true);
    }

    public void setMaxFailedCount(int maxFailedCount) {
        this.maxFailedCount = maxFailedCount;
    }

    public int getMaxFailedCount() {
        return maxFailedCount;
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    public void setBitmap(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        puzzleView.requestLayout();
        puzzleView.invalidate();
    }

    /** A new gap and the thumb back at the start; clearFailed also forgets the failures and the text. */
    public void reset(boolean clearFailed) {
        if (clearFailed) {
            failedCount = 0;
            messageView.setText("");
        }
        gapProgress = MAX_PROGRESS * 3 / 10 + random.nextInt(MAX_PROGRESS * 6 / 10);
        gapTop = random.nextFloat();
        seekBar.setProgress(0);
        seekBar.setEnabled(true);
        startTime = SystemClock.uptimeMillis();
        puzzleView.invalidate();
    }

    private void check() {
        String message = null;
        if (Math.abs(seekBar.getProgress() - gapProgress) <= TOLERANCE) {
            seekBar.setEnabled(false);
            if (captchaListener != null) {
                message = captchaListener.onAccess(SystemClock.uptimeMillis() - startTime);
            }
        } else {
            failedCount++;
            if (failedCount >= maxFailedCount) {
                seekBar.setEnabled(false);
                if (captchaListener != null) {
                    message = captchaListener.onMaxFailed();
                }
            } else if (captchaListener != null) {
                message = captchaListener.onFailed(failedCount);
            }
        }
        messageView.setText(message);
    }

    /** Draws the picture, the gap and the piece at the SeekBar's place. */
    private class PuzzleView extends View {

        private final Paint gapPaint = new Paint();
        private final Paint piecePaint = new Paint();
        private final Paint borderPaint = new Paint();

        PuzzleView(Context context) {
            super(context);
            gapPaint.setColor(0x99000000);
            piecePaint.setColor(Color.GRAY);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2f);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = bitmap != null ? width * bitmap.getHeight() / Math.max(1, bitmap.getWidth()) : width / 2;
            setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            if (w == 0 || h == 0) {
                return;
            }
            // The piece is a plain square, a quarter of the shorter side; the library's default
            // strategy cuts a jigsaw-shaped block instead.
            int size = Math.min(w, h) / 4;
            float gapX = (w - size) * gapProgress / (float) MAX_PROGRESS;
            float top = (h - size) * gapTop;
            float pieceX = (w - size) * seekBar.getProgress() / (float) MAX_PROGRESS;
            RectF piece = new RectF(pieceX, top, pieceX + size, top + size);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
            } else {
                canvas.drawColor(Color.LTGRAY);
            }
            canvas.drawRect(gapX, top, gapX + size, top + size, gapPaint);
            if (bitmap != null) {
                float sx = bitmap.getWidth() / (float) w;
                float sy = bitmap.getHeight() / (float) h;
                Rect under = new Rect((int) (gapX * sx), (int) (top * sy), (int) ((gapX + size) * sx), (int) ((top + size) * sy));
                canvas.drawBitmap(bitmap, under, piece, null);
            } else {
                canvas.drawRect(piece, piecePaint);
            }
            canvas.drawRect(piece, borderPaint);
        }
    }
}
