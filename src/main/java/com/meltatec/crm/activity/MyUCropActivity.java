/*
 * Adds four aspect-ratio buttons to uCrop's crop screen. onCreate runs super.onCreate first,
 * because that builds the ucrop_photobox container. It then inflates the button bar, pins it below
 * the toolbar at the right edge and routes the buttons to onClick. onClick turns the button id
 * into a ratio. setAspectRatio reaches the superclass's private crop view by reflection and
 * applies the ratio there.
 */
package com.meltatec.crm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meltatec.crm.R;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.CropImageView;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.lang.reflect.Field;
import java.util.Objects;

public class MyUCropActivity extends UCropActivity implements View.OnClickListener {

    public void setAspectRatio(float ratio) {
        try {
            // The field is looked up on the direct superclass of the runtime class, so this works
            // only while that superclass is UCropActivity, the class that declares it.
            Field mGestureCropImageViewField = Objects.requireNonNull(this.getClass().getSuperclass()).getDeclaredField("mGestureCropImageView");
            mGestureCropImageViewField.setAccessible(true);
            CropImageView mGestureCropImageView = (GestureCropImageView) mGestureCropImageViewField.get(this);
            mGestureCropImageView.setTargetAspectRatio(ratio);
            // Refits the image into the new crop frame right away, so no gesture is needed first.
            mGestureCropImageView.setImageToWrapCropBounds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        float mRatio = 0.0f;
        int id = v.getId();
        if (id == R.id.btn_32) {
            mRatio = 0.0f;
        } else if (id == R.id.btn_23) {
            mRatio = 1.0f;
        } else if (id == R.id.btn_33) {
            // 0.75 is width over height 3:4; btn_24 below gives 4:3, about 1.333.
            mRatio = 0.75f;
        } else if (id == R.id.btn_24) {
            mRatio = 4.0f / 3.0f;
        }else {
            // Clicks from any other view are ignored and leave the ratio alone.
            return;
        }
        setAspectRatio(mRatio);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the RelativeLayout params built next decide where the bar
        // sits.
        View addView = LayoutInflater.from(this).inflate(R.layout.activity_my_ucrop, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout relativeLayout1 = findViewById(R.id.ucrop_photobox);
        relativeLayout1.addView(addView, layoutParams);
        View v = addView.findViewById(R.id.btn_32);
        v.setOnClickListener(this);

        v = addView.findViewById(R.id.btn_23);
        v.setOnClickListener(this);

        v = addView.findViewById(R.id.btn_33);
        v.setOnClickListener(this);

        v = addView.findViewById(R.id.btn_24);
        v.setOnClickListener(this);
    }
}
