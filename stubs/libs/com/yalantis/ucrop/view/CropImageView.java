/*
 * Part of the small working replacement for uCrop (com.yalantis.ucrop), written from the app's calls: the
 * picture with its crop frame. The frame is the largest centred rectangle of the target ratio inside the
 * picture; ratio 0 stands for the picture's own ratio, as in uCrop.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;

    private Bitmap bitmap;
    private float targetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /** Width to height of the crop frame; SOURCE_IMAGE_ASPECT_RATIO keeps the picture's own. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
    }

    /** The frame always lies inside the picture here: the picture is shown again, fitted. */
    public void setImageToWrapCropBounds() {
        // Only refits and redraws the picture; uCrop instead moves and zooms it, animated, until
        // it covers the crop frame.
        setScaleType(ScaleType.FIT_CENTER);
        invalidate();
    }

    /** The part of the picture inside the crop frame. */
    public Bitmap crop() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect frame = new Rect(0, 0, width, height);
        if (targetAspectRatio > 0) {
            if (width > height * targetAspectRatio) {
                int w = Math.round(height * targetAspectRatio);
                frame.set((width - w) / 2, 0, (width - w) / 2 + w, height);
            } else {
                int h = Math.round(width / targetAspectRatio);
                frame.set(0, (height - h) / 2, width, (height - h) / 2 + h);
            }
        }
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }
}
