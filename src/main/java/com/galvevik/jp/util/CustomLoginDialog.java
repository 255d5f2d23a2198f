/*
 * Builds the dialog shown after login, where the student checks the student number, training
 * vehicle type and school that the server returned. The Builder gathers texts and three click
 * listeners. create() inflates a fresh layout, writes the texts, wires the close, positive and
 * negative views to those listeners, and sizes the window. Listeners are read when a click
 * happens, but the texts are copied into the views only during create().
 */
package com.galvevik.jp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvevik.jp.R;

/**
 * 登录时服务器返回了驾校,请学员核实学号、培训车型和驾校是否正确。
 */
public class CustomLoginDialog extends Dialog {

    /**
     * theme is the dialog style resource; Builder.create always passes R.style.CenterDialogStyle.
     */
    public CustomLoginDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each create() call makes a new dialog from the values set so far, so one Builder can produce
     * several identical dialogs.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String stuNum;
        private String trainType;
        private String school;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener titleButtonClickListener;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The three values are shown with the prefixes 学号:, 培训车型: and 驾校:. A null value is
         * concatenated as the text "null".
         */
        public Builder setMessage(String message, String stuNum, String trainType, String school) {
            this.message = message;
            this.stuNum = stuNum;
            this.trainType = trainType;
            this.school = school;
            return this;
        }

        /**
         * 右上角的关闭
         */
        public Builder setTitleButton(DialogInterface.OnClickListener listener) {
            // Without this listener, the close view just dismisses the dialog.
            this.titleButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomLoginDialog create() {
            // Declared final so the click listeners below can capture it and pass it to the
            // caller's listener.
            final CustomLoginDialog dialog = new CustomLoginDialog(context, R.style.CenterDialogStyle);
            View layout = View.inflate(context, R.layout.dialog_login_confirm, null);
            ((TextView) layout.findViewById(R.id.login_dialog_msg)).setText(message);
            ((TextView) layout.findViewById(R.id.login_dialog_number)).setText("学号:" + stuNum);
            ((TextView) layout.findViewById(R.id.login_dialog_type)).setText("培训车型:" + trainType);
            ((TextView) layout.findViewById(R.id.login_dialog_school)).setText("驾校:" + school);
            layout.findViewById(R.id.login_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleButtonClickListener != null) {
                        // The close view reports BUTTON_NEUTRAL. A listener that is set replaces
                        // the default dismiss, so it has to dismiss the dialog itself.
                        titleButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            Button positive = (Button) layout.findViewById(R.id.login_dialog_positive);
            positive.setText(positiveButtonText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive and negative buttons never dismiss the dialog themselves, and
                    // with no listener set a click does nothing, so the listener decides whether
                    // the dialog closes.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            Button negative = (Button) layout.findViewById(R.id.login_dialog_negative);
            negative.setText(negativeButtonText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            dialog.setContentView(layout);
            // A touch outside the dialog is ignored. Cancelable is left at the Dialog default, so
            // the back key can still cancel it.
            dialog.setCanceledOnTouchOutside(false);
            // The width is four fifths of the screen, for example 864 pixels on a screen 1080
            // pixels wide, and the height follows the content.
            dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
