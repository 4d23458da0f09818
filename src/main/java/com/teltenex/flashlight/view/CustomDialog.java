/*
 * Builds a styled dialog from values gathered by chained setters. create then inflates one of two
 * layouts and shows or hides its title, edit field, message, custom view and button bar according
 * to which values were set. A text counts as set only when it is non-null and non-empty, and a
 * color, spacing or size value only when it is non-zero. Every button calls its listener and then
 * cancels the dialog, so a listener cannot keep it open. Setters only record values, so create
 * must come last, and getView returns the edit field only after create.
 */
package com.teltenex.flashlight.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doudoubird.whiteflashlight.R;

/**
 * create uses the themed constructor and passes the customAlertDialog style.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(Context context) {
        super(context);
    }



    /**
     * Layout values are read once in create, but the button click handlers read the listener
     * fields when clicked, so replacing a listener after create still changes what the built
     * dialog calls.
     */
    public static class Builder {
        private Context context;
        private String title, positiveText, negativeText, message;
        private String editHint;
        private View customView;
        private DialogInterface.OnClickListener positiveListener, negativeListener,itemListener;
        private String updateTitle;
        /**
         * Back cancels by default, while outside taps do not cancel until
         * setCancelableOnTouchOutside(true).
         */
        private boolean cancelable = true;
        private boolean cancelableOnTouchOutside;
        private EditText editText;
        private boolean updateLayout = false;
        private boolean messageCentered =false;
        /**
         * Zero in the color, spacing and size fields means the layout's own value is kept, so the
         * color value 0 is treated as unset.
         */
        private int messageColor = 0;

        private boolean keepOpen;
        /**
         * Used as the line-spacing multiplier, with an extra spacing of 0.
         */
        private float titleLineSpacing  = 0;
        private float messageLineSpacing = 0;
        public DialogInterface.OnKeyListener keyListener;
        private int titleColor=0;
        /**
         * Passed to TextView.setTextSize(float), which reads it as scaled pixels (sp).
         */
        private int titleTextSize=0;
        private int messageTextSize=0;


        /**
         * Takes a boxed Float, so passing null throws NullPointerException on unboxing.
         */
        public Builder setTitleLineSpacing(Float titleLineSpacing) {
            this.titleLineSpacing = titleLineSpacing;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }


        public Builder setUpdateTitle(String title) {
            this.updateTitle = title;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The string is resolved now and stored as text, so afterwards it behaves exactly like
         * setTitle.
         */
        public Builder setTitleRes(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setMessageLineSpacing(Float messageLineSpacing) {
            this.messageLineSpacing = messageLineSpacing;
            return this;
        }

        public Builder setMessageTextSize(int size) {
            messageTextSize = size;
            return this;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         */
        public Builder setMessageRes(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the message to display.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the message to display and whether it is centered.
         */
        public Builder setMessageCentered(String message, boolean isMessageCentered) {
            this.message = message;
            messageCentered = isMessageCentered;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }


        public Builder setEditHint(String hint) {
            this.editHint = hint;
            return this;
        }

        public Builder setPositiveButtonRes(int positiveButtonRes,
                                            DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonRes);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButton,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButton;
            this.positiveListener = listener;
            return this;
        }

        public Builder setKeepOpen(boolean keep) {
            this.keepOpen = keep;
            return this;
        }

        public Builder setNegativeButtonRes(int negativeButtonRes,
                                            DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonRes);
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public Builder setNegativeButton(String negativeButton,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButton;
            this.negativeListener = listener;
            return this;
        }

        public Builder setItemsRes(int res, DialogInterface.OnClickListener listener){
            this.itemListener = listener;
            return this;
        }

        public Builder setItemsArray(String[] args, DialogInterface.OnClickListener listener ){
            this.itemListener = listener;
            return this;
        }

        /**
         * Boxed Boolean, so null throws on unboxing; true makes create inflate the update layout
         * instead of the plain one.
         */
        public Builder setUpdateLayout(Boolean useUpdateLayout) {
            this.updateLayout = useUpdateLayout;
            return this;
        }


        public Builder setCancelableOnTouchOutside(boolean b) {
            this.cancelableOnTouchOutside = b;
            return this;
        }

        public Builder setCancelable(boolean b) {
            this.cancelable = b;
            return this;
        }

        /**
         * Returns the edit field that create finds when an edit hint is set; it stays null until a
         * create call with a non-empty hint.
         */
        public View getView() {
            return editText;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.customAlertDialog);
            View layout;
            if (updateLayout) {
                // Both layouts are searched for the same ids below, so each must define every id
                // used, or findViewById returns null and the next call throws.
                layout = inflater.inflate(R.layout.account_custom_dialog_update_layout, null);
            } else {
                layout = inflater.inflate(R.layout.account_custom_dialog_layout, null);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            dialog.setCancelable(cancelable);
            // With no key listener set this passes null, so no key listener is installed.
            dialog.setOnKeyListener(keyListener);
            // 设置标题

            if (title != null && !title.equals("")) {
                // A title shows the top section; an empty string counts as no title and hides that
                // section.
                layout.findViewById(R.id.top).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.title)).setText(title);

                if (titleColor!=0){
                    ((TextView) layout.findViewById(R.id.title)).setTextColor(titleColor);
                }


                // Title color, spacing and size are applied only in this branch, so they have no
                // effect when no title is set.
                if (titleLineSpacing != 0) {
                    ((TextView) layout.findViewById(R.id.title)).setLineSpacing(0f, titleLineSpacing);
                }

                if (titleTextSize != 0) {
                    ((TextView) layout.findViewById(R.id.title)).setTextSize(titleTextSize);
                }
                if (messageCentered) {
                    ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
                }
            } else {
                layout.findViewById(R.id.top).setVisibility(View.GONE);
            }

            // The button bar starts visible and is hidden again only when neither button text is
            // set.
            layout.findViewById(R.id.bottom).setVisibility(View.VISIBLE);

            // All three buttons are looked up in every case; the two texts decide which of them
            // stays visible.
            Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
            Button button = (Button) layout.findViewById(R.id.button);
            // Two buttons appear only when both texts are non-empty; for example, positive "OK"
            // with negative "" goes to the single-button branch, which shows "OK".
            if (positiveText != null && !positiveText.equals("") && negativeText != null && !negativeText.equals("")) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before cancel, so it sees the dialog still showing;
                        // cancel then runs any cancel listener set on the dialog before dismissing
                        // it.
                        if (positiveListener != null)
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.cancel();
                    }
                });
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null)
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.cancel();
                    }
                });

                // The single button is hidden in two-button mode.
                button.setVisibility(View.GONE);
            }else {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                // One button shows the one non-empty text; with neither, the button bar is hidden.
                if(negativeText != null && !negativeText.equals("")){
                    // The single button still reports BUTTON_NEGATIVE here and BUTTON_POSITIVE in
                    // the branch below, so listeners can tell which text was shown.
                    button.setText(negativeText);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (negativeListener != null)
                                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.cancel();
                        }
                    });

                }else if(positiveText != null && !positiveText.equals("")){
                    button.setText(positiveText);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (positiveListener != null)
                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.cancel();
                        }
                    });
                }else {
                    button.setVisibility(View.GONE);
                    layout.findViewById(R.id.bottom).setVisibility(View.GONE);
                }
            }









            //设置标题
            if (updateTitle != null && !updateTitle.equals("")) {
                ((TextView) layout.findViewById(R.id.update_title)).setText(updateTitle);
            } else {
                // An unset update title hides its view in whichever layout was inflated.
                layout.findViewById(R.id.update_title).setVisibility(View.GONE);
            }

            //设置输入框
            if (editHint != null && !editHint.equals("")) {
                // The field is kept so getView can return it; without a hint the view is hidden
                // and the stored reference is left as it was.
                editText = (EditText) layout.findViewById(R.id.edit);
                editText.setVisibility(View.VISIBLE);
                editText.setHint(editHint);
            } else {
                layout.findViewById(R.id.edit).setVisibility(View.GONE);
            }

            //设置信息
            if (message != null && !message.equals("")) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                if (messageCentered) {
                    ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
                }

                if (messageColor != 0) {
                    ((TextView) layout.findViewById(R.id.message)).setTextColor(messageColor);
                }

                if (messageLineSpacing != 0) {
                    ((TextView) layout.findViewById(R.id.message)).setLineSpacing(0f, messageLineSpacing);
                }

                if (messageTextSize != 0) {
                    ((TextView) layout.findViewById(R.id.message)).setTextSize(messageTextSize);
                }


            } else if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A custom view replaces the content area's children only when the message is empty,
            // so a message always wins over a custom view; setContentView then installs the fully
            // configured layout.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
