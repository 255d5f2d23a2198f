/*
 * Offers and installs an app update from the values MainActivity saved in SPUtil. checkUpdate must
 * run on the main thread because it may build and show the dialog. The dialog also stores the
 * progress bar and percent label in fields that the download later updates. The download runs on a
 * plain thread and posts every UI change through a Handler bound to the main looper. The last post
 * dismisses the dialog and hands the file to the system installer.
 */
package com.galvevik.jp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本升级。MainActivity把服务器返回的apkurl、update_point(提示)、apkCode(新版本号)、
 * isupdate(状态,2为强制升级)存进SP后调用checkUpdate:新版本号大于当前版本时提示,
 * 点立即更新后下载安装包,再交给系统安装。
 */
public class UpdateManager {

    /**
     * A fixed name means each download overwrites the previous file.
     */
    private static final String APK_NAME = "update.apk";

    private Context mContext;
    private Dialog updateDialog;
    private ProgressBar progress;
    private TextView percent;
    /**
     * The Handler is bound to the main looper, so it is valid no matter which thread posts to it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdate() {
        // An absent key reads as 0, so the dialog appears only when the server stored a code
        // higher than the installed one.
        int apkCode = SPUtil.getInt(mContext, "apkCode");
        if (apkCode > APKVersionCodeUtils.getVersionCode(mContext)) {
            showNoticeDialog();
        }
    }

    private void showNoticeDialog() {
        // A forced update hides the later button and makes the dialog uncancelable, so the only
        // way forward is to download.
        final boolean force = SPUtil.getInt(mContext, "isupdate") == 2;
        // An empty URL is still passed on. Request.Builder.url then throws inside the download
        // thread, where the catch turns it into the failure toast.
        final String apkUrl = SPUtil.getString(mContext, "apkurl", "");
        updateDialog = new Dialog(mContext, R.style.CenterDialogStyle);
        View view = View.inflate(mContext, R.layout.dialog_update_apk, null);
        TextView prompt = (TextView) view.findViewById(R.id.update_prompt);
        prompt.setText(SPUtil.getString(mContext, "update_point", ""));
        progress = (ProgressBar) view.findViewById(R.id.update_progress);
        percent = (TextView) view.findViewById(R.id.update_percent);
        final LinearLayout buttons = (LinearLayout) view.findViewById(R.id.update_buttons);
        Button later = (Button) view.findViewById(R.id.update_later);
        Button now = (Button) view.findViewById(R.id.update_now);
        if (force) {
            later.setVisibility(View.GONE);
        }
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are hidden before the download starts, so a second tap cannot start
                // another download.
                buttons.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                percent.setVisibility(View.VISIBLE);
                downloadApk(apkUrl);
            }
        });
        updateDialog.setContentView(view);
        // Touch outside is disabled in every case, and the back key closes the dialog only when
        // the update is not forced.
        updateDialog.setCancelable(!force);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.getWindow().setLayout(mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                WindowManager.LayoutParams.WRAP_CONTENT);
        updateDialog.show();
    }

    /**
     * 下载到应用的缓存目录(FileProvider的cache-path)
     */
    private void downloadApk(final String apkUrl) {
        final File apkFile = new File(mContext.getCacheDir(), APK_NAME);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call blocks, which is why it runs on its own thread rather than the main
                    // thread.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).execute();
                    if (!response.isSuccessful()) {
                        // A non-2xx status is thrown on purpose, so it reaches the same catch
                        // block as a network error.
                        throw new Exception("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length. Progress is then
                    // skipped until the final 100.
                    long total = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    byte[] buf = new byte[8192];
                    long count = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        count += len;
                        if (total > 0) {
                            // The arithmetic is done in long so that count * 100 cannot overflow;
                            // for example, 3,500,000 of 7,000,000 bytes gives 50. Each chunk posts
                            // its own update.
                            setProgress((int) (count * 100 / total));
                        }
                    }
                    fos.close();
                    response.close();
                    // The post is queued behind all earlier progress posts, so 100 shows last,
                    // just before the dialog closes and the install starts.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(100);
                            updateDialog.dismiss();
                            installApk(apkFile);
                        }
                    });
                } catch (final Exception e) {
                    // A failure only closes the dialog and shows a toast, and checkUpdate must be
                    // called again to retry.
                    LogUtils.showLog("下载失败>>" + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateDialog.dismiss();
                            ToastUtils.showToast(mContext, "下载失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * This is called from the download thread, so the views are touched only inside the posted
     * runnable.
     */
    private void setProgress(final int value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progress.setProgress(value);
                percent.setText(value + "%");
            }
        });
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows the installer to start when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, a file: Uri handed to another app throws FileUriExposedException.
            // A content Uri is used instead, and its authority must match the FileProvider
            // declared in the manifest.
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".FileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        // This MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
