/*
 * Inflates the rating layout in onCreate and routes its two buttons to the listener; the buttons
 * do not dismiss the dialog themselves.
 */
package com.teltenex.flashlight.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.doudoubird.whiteflashlight.R;

/**
 * The rating prompt: asks the user to rate the app and tells the listener which button was pressed. The
 * listener dismisses the dialog.
 */
public class CommentDialog extends Dialog {

    /**
     * Used without a null check on each click, so a null listener fails on the first press.
     */
    private final CommentDialogListener listener;

    public CommentDialog(Context context, int themeResId, CommentDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog_layout);
        // The views exist only after setContentView, so the listeners must be attached after it.
        findViewById(R.id.comment_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    /**
     * onConfirm belongs to comment_confirm and onCancel to comment_cancel.
     */
    public interface CommentDialogListener {
        void onConfirm();

        void onCancel();
    }
}
