/*
 * Part of the small working replacement for uCrop (com.yalantis.ucrop), written from the app's calls: the
 * crop view of the crop screen (uCrop moves and zooms the picture under the frame by gestures; here the
 * frame stays centred).
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * No gestures here; uCrop's view pans, zooms and rotates the picture by touch.
 */
public class GestureCropImageView extends CropImageView {

    public GestureCropImageView(Context context) {
        super(context);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
