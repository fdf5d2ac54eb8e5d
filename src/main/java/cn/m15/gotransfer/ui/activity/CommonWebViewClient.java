/*
 * Keeps web navigation inside the activity's WebView, hiding its loading indicator when a page
 * finishes and sending sms and tel links to external handling.
 */
package cn.m15.gotransfer.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CommonWebViewClient extends WebViewClient {

    final CommonWebViewActivity activity;
    
    CommonWebViewClient(CommonWebViewActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onPageFinished(final WebView view, final String url) {
        activity.hideLoading();
        super.onPageFinished(view, url);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        url = activity.processUrl(url);

        // 点击网页短信或电话链接，交给外部处理
        if (url.startsWith("sms") || url.startsWith("tel")) {
            activity.openExternal(url);
        } else {
            view.loadUrl(url);
        }

        // Returning true tells WebView that this client handled the URL itself, whichever branch
        // ran.
        return true;
    }

}
