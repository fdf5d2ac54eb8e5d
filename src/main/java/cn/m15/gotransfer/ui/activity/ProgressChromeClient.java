/*
 * Mirrors a web page's load progress in the activity's progress bar. Any value other than 100
 * shows the bar with that value. At 100 the bar becomes INVISIBLE, so it keeps its space in the
 * layout.
 */
package cn.m15.gotransfer.ui.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final CommonWebViewActivity activity;

    ProgressChromeClient(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.INVISIBLE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
    }

}
