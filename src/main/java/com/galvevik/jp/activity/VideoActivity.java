/*
 * Shows the page named by the v_url extra in a WebView under a custom "学习" title. Every link stays
 * inside the same WebView. The back key steps through that WebView's history before it closes the
 * screen. onDestroy blanks and destroys the WebView.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.util.MyApp;
import com.umeng.message.PushAgent;

public class VideoActivity extends Activity {
    WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_vdeial);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MyApp.getInstance().addActivity(this);
        mWebview = (WebView) findViewById(R.id.webView);
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("学习");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = mWebview.getSettings();
        String url = getIntent().getStringExtra("v_url");
        Log.e("url", url);
        // With LOAD_NO_CACHE, every load goes to the network and ignores cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        // Enables DOM storage for pages that rely on localStorage or sessionStorage.
        webSettings.setDomStorageEnabled(true);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading each URL here and returning true keeps navigation in this WebView; it
                // also builds the history that onKeyDown walks back through.
                view.loadUrl(url);
                return true;
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient());

        PushAgent.getInstance(this).onAppStart();
        mWebview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pops web history first. After following two links, two presses go back and
        // a third closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // An empty document replaces the current page before the history is cleared and the
            // WebView destroyed. Nulling the field makes a repeat call skip this block.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

}
