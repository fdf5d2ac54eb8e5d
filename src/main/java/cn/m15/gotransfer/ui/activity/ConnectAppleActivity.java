/*
 * Guide screen for connecting an iPhone. It shows the encoded hotspot SSID inside an address line.
 * It styles two instruction strings by enlarging their first three characters and colouring an
 * embedded phrase orange. Then it starts the hotspot if it is not already in state 1 or 2.
 */
package cn.m15.gotransfer.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;

import unnamed.WifiApHelper;

/**
 * 苹果连接的提示页面
 */
public class ConnectAppleActivity extends BaseActivity {

    private TextView   headlineView;
    private TextView   stepView;
    private TextView   addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_guide_ios);

        headlineView = (TextView) findViewById(R.id.headline);
        stepView = (TextView) findViewById(R.id.step);
        addressView = (TextView) findViewById(R.id.address);

        String ssid = WifiApHelper.encodeSsid();
        // The SSID comes from WifiApHelper.encodeSsid and is inserted into the ios_url4 format
        // string.
        addressView.setText(getString(R.string.ios_url4, ssid));

        // ios_url1 must contain ios_url1_1. Otherwise headlineStart is -1 and setSpan rejects the range.
        int headlineStart = getString(R.string.ios_url1).indexOf(getString(R.string.ios_url1_1));
        int headlineLength = getString(R.string.ios_url1_1).length();
        SpannableString span = new SpannableString(getString(R.string.ios_url1));
        // The first three characters are set to 16 dip (true selects dip units), so ios_url1 needs
        // at least three characters.
        span.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The orange colour resource must resolve to a string that Color.parseColor accepts;
        // otherwise parsing throws.
        span.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.orange))),
                headlineStart, headlineStart + headlineLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        headlineView.setText(span);

        SpannableString span2 = new SpannableString(getString(R.string.ios_url2));

        // The same rule applies here: ios_url2 must contain ios_url2_1 and have at least three
        // characters.
        int stepStart = getString(R.string.ios_url2).indexOf(getString(R.string.ios_url2_1));
        int stepLength = getString(R.string.ios_url2_1).length();
        span2.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.orange))),
                stepStart, stepStart + stepLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span2.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepView.setText(span2);

        // The hotspot is started only when getHotspotState() is neither 1 nor 2. The service flag is set
        // first, and packet numbers are reset after the start.
        if (connectionManager.getHotspotState() != 1 && connectionManager.getHotspotState() != 2) {
            setServiceRunning(true);
            connectionManager.startAp();
            IpMsgEngine.getInstance().reset();
        }
    }
}
