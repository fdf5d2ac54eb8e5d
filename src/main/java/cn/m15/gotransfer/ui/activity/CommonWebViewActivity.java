/*
 * Web page screen. onCreate turns on JavaScript, attaches a page client, a progress client and a
 * touch listener, each given this activity, and loads the link extra after processUrl normalises
 * it. hideLoading and openExternal are package-private so code in this package can call them.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.m15.gotransfer.R;

/**
 * Shows a web page: the extra "notice_title" is the title, "link" the address. Links to sms: and
 * tel: go to the apps that handle them.
 */
public class CommonWebViewActivity extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        String title = getIntent().getStringExtra("notice_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CommonWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setOnTouchListener(new FocusOnTouchListener(this));
        String link = getIntent().getStringExtra("link");
        // With a missing or empty link nothing loads and the page stays blank.
        if (!TextUtils.isEmpty(link)) {
            webView.loadUrl(processUrl(link));
        }
    }

    /** Hides the progress bar once the page has loaded. */
    void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /** Trims the address and gives one without a scheme "http://". */
    String processUrl(String url) {
        url = url.trim();
        if (!url.contains("://") && !url.matches("(?i)^(sms|smsto|tel|mailto|javascript|about|data):.*")) {
            url = "http://" + url;
        }
        return url;
    }

    /** Hands the address (sms:, tel:) to the app that handles it. */
    void openExternal(String url) {
        try {
            // The URI is passed as given to ACTION_VIEW, so any scheme that reaches here is
            // offered to other apps.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app handles it: the link does nothing.
        }
    }
}
