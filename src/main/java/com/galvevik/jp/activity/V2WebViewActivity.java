/*
 * Shows a web page in a WebView with JavaScript enabled, taking the title and url from intent
 * extras; the title bar's back control closes the screen.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.jp.R;

public class V2WebViewActivity extends Activity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent i = getIntent();
        // Of the two extras, only title gets a fallback: a missing title is shown as an empty
        // string.
        String title = i.getStringExtra("title");
        String url = i.getStringExtra("url");
        boolean isService = i.getBooleanExtra("isService", false);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(title == null ? "" : title);
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        webview = (WebView) findViewById(R.id.webView);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = webview.getSettings();
        // JavaScript is off by default in WebSettings, so pages that need scripts depend on this
        // line.
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl(url);
    }
}
