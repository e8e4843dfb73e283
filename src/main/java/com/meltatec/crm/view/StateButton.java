/*
 * Builds one StateListDrawable on the first colour call and keeps changing its two
 * GradientDrawables after that. Each setter colours its own drawable, then attaches the list if it
 * is not already attached.
 */
package com.meltatec.crm.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose background is one solid colour at rest and another while pressed. Until a colour
 * is set, the background from the layout stays.
 */
public class StateButton extends AppCompatButton {

    private final GradientDrawable normalBackground = new GradientDrawable();
    private final GradientDrawable pressedBackground = new GradientDrawable();
    /**
     * Null until a colour setter runs; it is created and attached only once.
     */
    private StateListDrawable stateBackground;

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalBackgroundColor(int color) {
        normalBackground.setColor(color);
        applyStateBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackground.setColor(color);
        applyStateBackground();
    }

    private void applyStateBackground() {
        if (stateBackground == null) {
            stateBackground = new StateListDrawable();
            // The list picks the first state that matches, and the empty set matches every state,
            // so the pressed state must be added first.
            stateBackground.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
            stateBackground.addState(new int[]{}, normalBackground);
            setBackground(stateBackground);
        } else {
            // The same drawables stay attached, so later calls reuse them instead of building a
            // new list.
            stateBackground.invalidateSelf();
        }
    }
}
