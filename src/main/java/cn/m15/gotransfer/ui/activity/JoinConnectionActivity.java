/*
 * Scans for Wi-Fi access points through the inherited connectionManager and shows the results
 * around a circle in a WifiApView added on top of the layout. onCreate picks the title and the
 * SSID prefix from the isSync extra. It then derives the circle geometry from screen-size extras
 * and the frame bitmap, registers itself as scan listener and starts a scan. onScanResults
 * switches between a retry state for an empty result and showing the items built by ApItemFactory.
 * Tapping the retry text or the button restores the loading state and scans again. onDestroy
 * unregisters and stops scanning.
 */
package cn.m15.gotransfer.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.ui.widget.animation.WifiApView;
import cn.m15.gotransfer.utils.ApItemFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.ScanListener;

public class JoinConnectionActivity extends BaseActivity implements View.OnClickListener, ScanListener {

    private RelativeLayout container;
    private ImageButton startButton;
    private TextView retryText;
    private TextView titleText;
    private TextView tipText;
    private ImageView loadingView;
    private Animation rotateAnimation;
    private WifiApView wifiApView;

    /**
     * Circle frame image. Its size drives the layout geometry, and it is handed to ApItemFactory
     * along with the access points.
     */
    private Bitmap frameBitmap;

    /**
     * Computed once in onCreate from the screen-size extras and the frame size, then passed to
     * ApItemFactory.
     */
    private int centerX;
    private int centerY;
    private int circleRadius;
    private int screenHeight;
    private int screenWidth;
    private int bitmapHeight;
    private int bitmapWidth;

    /**
     * Read from the isSync intent extra; chooses the title texts and the SSID prefix.
     */
    private boolean isSync;

    /**
     * Clears the drawable's callback and both the image and background, so the view no longer
     * holds its drawables. Used from onStop.
     */
    private void recycleImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    private void stopLoading() {
        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Called with each scan result set. Both branches stop the spinner and hide the tip.
     */
    @Override
    public void onScanResults(ArrayList aps) {
        stopLoading();
        this.tipText.setVisibility(View.GONE);
        // No networks found: the start button is enabled with its join image and the retry text
        // appears, so the user can scan again.
        if (aps.size() == 0) {
            this.startButton.setEnabled(true);
            this.retryText.setVisibility(View.VISIBLE);
            this.wifiApView.setVisibility(View.GONE);
            this.startButton.setImageResource(R.drawable.button_bg_join_connection);
        } else {
            // Networks found: the button loses its image and stays disabled while the access
            // points are shown.
            this.startButton.setImageResource(0);
            this.startButton.setEnabled(false);
            // If building or showing the items throws, the exception is swallowed and the view
            // keeps its previous state.
            try {
                ArrayList items = ApItemFactory.buildItems(aps, null, this.frameBitmap, this.centerX, this.centerY, this.circleRadius);
                if (this.wifiApView.getVisibility() != View.VISIBLE)
                    this.wifiApView.setVisibility(View.VISIBLE);
                this.wifiApView.setItems(items);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_wifi);

        this.isSync = getIntent().getBooleanExtra("isSync", false);
        if (this.isSync) {
            this.actionBar.setTitle(R.string.ci_wifi_scan_title);
            // The prefix is stored in the shared AppConfig before the scan starts further down.
            AppConfig.getInstance().ssidPrefix = "CI_";
        } else {
            this.actionBar.setTitle(R.string.connection_title);
            AppConfig.getInstance().ssidPrefix = "GT_";
        }


        this.container = ((RelativeLayout) findViewById(R.id.joinconnection_container));
        this.wifiApView = new WifiApView(this, null);
        this.wifiApView.setVisibility(View.GONE);
        this.container.addView(this.wifiApView);

        // try-with-resources closes the raw stream after decoding.
        try (InputStream in = getResources().openRawResource(R.drawable.wifi_circle)) {
            this.frameBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.bitmapWidth = this.frameBitmap.getWidth();
        this.bitmapHeight = this.frameBitmap.getHeight();

        this.screenHeight = getIntent().getIntExtra("screen_height", -1);
        this.screenWidth = getIntent().getIntExtra("screen_width", -1);
        // For example, a 1080x1920 screen and a 200x200 circle give centerX 440, centerY 860 and
        // circleRadius 340. Missing extras read as -1, and -1 / 2 is 0 in integer division, so centerX
        // becomes -bitmapWidth / 2.
        this.centerX = (this.screenWidth / 2 - this.bitmapWidth / 2);
        this.centerY = (this.screenHeight / 2 - this.bitmapHeight / 2);
        this.circleRadius = (this.screenWidth / 2 - this.bitmapWidth);
        this.tipText = ((TextView) findViewById(R.id.link_tip));
        this.titleText = ((TextView) findViewById(R.id.link_title));
        if (this.isSync)
            this.titleText.setText(R.string.scan_ci);
        else
            this.titleText.setText(R.string.connection_title);
        this.loadingView = ((ImageView) findViewById(R.id.link_loading));

        this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_loading);
        LinearInterpolator lir = new LinearInterpolator();
        this.rotateAnimation.setInterpolator(lir);
        this.loadingView.setAnimation(this.rotateAnimation);

        this.retryText = ((TextView) findViewById(R.id.retry_text));
        this.retryText.setOnClickListener(this);

        this.startButton = ((ImageButton) findViewById(R.id.link_button));
        this.startButton.setOnClickListener(this);
        // Stays disabled until onScanResults reports an empty result.
        this.startButton.setEnabled(false);

        // The listener is registered before the scan starts and is removed again in onDestroy.
        this.connectionManager.addScanListener(this);
        this.connectionManager.startScanning();
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop. onClick reloads the spinner image for the next scan.
        recycleImage(this.loadingView);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry text and the button fall into the same branch, which restores the scanning
            // state and starts a new scan.
            case R.id.retry_text:
            case R.id.link_button:
                this.wifiApView.setVisibility(View.GONE);
                this.tipText.setVisibility(View.VISIBLE);
                this.retryText.setVisibility(View.GONE);
                this.startButton.setEnabled(false);
                this.startButton.setImageResource(0);
                this.loadingView.setVisibility(View.VISIBLE);
                // onStop may have removed the image (recycleImage).
                this.loadingView.setImageResource(R.drawable.scan_loading_icon);
                this.loadingView.setAnimation(this.rotateAnimation);
                this.connectionManager.startScanning();
        }
    }

    @Override
    protected void onDestroy() {
        this.connectionManager.removeScanListener(this);
        // The scan loop and its receiver end with this screen.
        this.connectionManager.stopScanning();
        super.onDestroy();
    }

}
