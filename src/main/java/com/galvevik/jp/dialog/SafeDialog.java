/*
 * Modal agreement dialog shown at first launch. onCreate inflates dialog_safe through init, which
 * wires two text links and two buttons. The links open the bundled user and privacy pages in
 * V2WebViewActivity. The buttons dismiss the dialog and then call listener or cancelListener.
 * Callers set the listeners and call showDialog, which shows the dialog once and then sizes the
 * window to four fifths of the screen width. Both listeners are told through the same sure()
 * callback.
 */
package com.galvevik.jp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.V2WebViewActivity;

/**
 * 首次启动时的用户协议和隐私政策提示框。只能点同意或不同意离开,返回键和点外部都不会关闭它。
 */
public class SafeDialog extends Dialog {

    /**
     * Used to inflate the layout, to start the agreement pages and to read the screen width.
     */
    private Context mContext;
    private OnDialogClickListener listener;//同意
    private OnDialogClickListener cancelListener;//不同意

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public OnDialogClickListener getListener() {
        return listener;
    }

    public void setListener(OnDialogClickListener onDialogClickListener) {
        this.listener = onDialogClickListener;
    }

    public OnDialogClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(OnDialogClickListener listener) {
        this.cancelListener = listener;
    }

    private View init() {
        View view = View.inflate(mContext, R.layout.dialog_safe, null);
        TextView user = (TextView) view.findViewById(R.id.safe_user);
        TextView privacy = (TextView) view.findViewById(R.id.safe_privacy);
        Button sure = (Button) view.findViewById(R.id.safe_sure);
        Button cancel = (Button) view.findViewById(R.id.safe_cancel);
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isService is true only for the user agreement page and false for the privacy
                // page.
                openPage("file:///android_asset/user.html", true, "服务协议");
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage("file:///android_asset/privacy.html", false, "隐私协议");
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs; with no listener set, the button only closes
                // the dialog.
                dismiss();
                if (listener != null) {
                    listener.sure();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining also dismisses first; what happens next is left to cancelListener.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.sure();
                }
            }
        });
        return view;
    }

    private void openPage(String url, boolean isService, String title) {
        Intent intent = new Intent(mContext, V2WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isService", isService);
        intent.putExtra("title", title);
        // The dialog stays showing underneath, so the user comes back to it after reading.
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks the back key and outside touches, so only the two buttons can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The views are built here, on first show; the listener fields are read only on click, so
        // they may be set after construction.
        setContentView(init());
    }

    public void showDialog() {
        // Calling this again while the dialog is visible does nothing.
        if (!isShowing()) {
            show();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Four fifths of the screen width, using integer maths; a 1080 px screen gives 864 px.
            lp.width = mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    public interface OnDialogClickListener {
        void sure();
    }
}
