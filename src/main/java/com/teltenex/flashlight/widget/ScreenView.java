package com.teltenex.flashlight.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The screen-light surface: a full-screen panel that lights up white or goes dark at each toggle.
 */
public class ScreenView extends FrameLayout {

    private boolean lightOn;

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Switches the light: white when it goes on, clear when it goes off. */
    public void toggleLight() {
        lightOn = !lightOn;
        setBackgroundColor(lightOn ? Color.WHITE : Color.TRANSPARENT);
    }
}
