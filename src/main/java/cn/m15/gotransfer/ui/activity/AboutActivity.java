/*
 * Shows the app version and offers two actions: opening this app's page in a store app, or asking
 * the update agent to check for a newer version. onCreate fills the version text, points both
 * buttons at the shared onClick, and turns off the agent's automatic popup so that check results
 * go to an UpdateResultListener instead.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;

import com.umeng.update.UmengUpdateAgent;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by showVersion and only read inside that call.
     */
    private String      versionName;
    private TextView    updateView;
    private TextView    marketView;

    /**
     * 显示版本信息
     */
    private void showVersion() {
        versionName = GoTransferApplication.getVersionName(this);
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, versionName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_market:
                // The store URI is built from this app's own package name, so it opens this app's
                // listing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Wrapping in a chooser with an empty title lets the user pick among installed
                // store apps.
                startActivity(Intent.createChooser(it, ""));
                break;
            case R.id.check: // 检查是否有新版本
                // The result is not shown as a popup; it reaches the listener installed in
                // onCreate.
                UmengUpdateAgent.update(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        showVersion();
        marketView = (TextView) findViewById(R.id.go_market);
        updateView = (TextView) findViewById(R.id.check);
        marketView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        // These run before onCreate returns, so they are in place before the user can tap the
        // check button.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UpdateResultListener(this));
    }
}
