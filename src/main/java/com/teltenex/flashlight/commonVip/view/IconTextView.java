/*
 * Text view that can show or hide the VIP drawable as its end (right) compound drawable. Callers
 * switch it with the two methods below.
 */
package com.teltenex.flashlight.commonVip.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.doudoubird.whiteflashlight.R;

/**
 * A text view that shows the VIP icon after its text while the account is a VIP.
 */
public class IconTextView extends AppCompatTextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets only the right slot at the drawable's own size and clears the left, top and bottom
     * slots.
     */
    public void showVipIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.vip_icon), null);
    }

    /**
     * Clears all four compound drawables, not only the VIP icon.
     */
    public void hideVipIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
