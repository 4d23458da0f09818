/*
 * Shows a bottom-anchored popup holding a color picker, keeps the last color the picker reports,
 * and passes it to a listener when the OK text is tapped, then dismisses. The constructor stores
 * the context and inflates and wires everything at once, so show can be called right after it. The
 * popup and context are static, so every instance and the static setWindowAlpha act on whichever
 * popup and context the most recent constructor set.
 */
package com.teltenex.flashlight.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.teltenex.flashlight.view.colorpickerview.ColorChangeListener;
import com.teltenex.flashlight.view.colorpickerview.ColorPickerView;
import com.doudoubird.whiteflashlight.R;

import java.util.prefs.Preferences;

public class ColorPickerPopup {

    View contentView;

    private static PopupWindow popupWindow;
    private static Context context;


    protected Preferences preferences;

    /**
     * Starts as opaque white, so confirming without touching the picker reports white.
     */
    int selectedColor = Color.parseColor("#ffffff");

    OnColorConfirmListener colorListener;

    static float defaultAlpha = 1f;

    public ColorPickerPopup(Context context, OnColorConfirmListener listener) {
        ColorPickerPopup.context = context;
        this.colorListener = listener;
        initView();
    }

    /**
     * The stored context must be an Activity or the casts throw ClassCastException; this changes
     * the whole window's alpha and turns on background dimming, and no code here clears the dim
     * flag.
     */
    public static void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.color_view_dialog_layout, null);
        ButterKnife.bind(this, contentView);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Tapping above the popup content dismisses it
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch y and the top of pop_layout are both in contentView's coordinates;
                // only a release above that top dismisses, and returning true consumes every touch
                // on the content view.
                int popTop = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < popTop) {
                        popupWindow.dismiss();
                    }
                }

                return true;
            }
        });
        defaultAlpha = 1f;
        ((ColorPickerView) contentView.findViewById(R.id.cpv_color_picker)).setOnColorChangeListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                // Only the latest color is kept; the listener hears nothing until OK is pressed.
                ColorPickerPopup.this.selectedColor = selectedColor;
            }
        });
        ((TextView) contentView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener given to the constructor is called without a null check, so it must
                // not be null.
                colorListener.onColorConfirmed(selectedColor);
                popupWindow.dismiss();
            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    public void dismiss() {
        if (popupWindow != null &&
                popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    public void  show() {
        if (popupWindow != null) {
            if (contentView != null) {
                if (!popupWindow.isShowing()) {
                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);
                    // Anchors at the screen's bottom-left and shifts upward by contentView's
                    // on-screen y, read before the popup is shown.
                    popupWindow.showAtLocation(contentView, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
                }
            }
        }
    }


    public interface OnColorConfirmListener {
        void onColorConfirmed(int color);
    }

}
