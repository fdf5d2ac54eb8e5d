/*
 * Menu of four ways to connect, each routed by onClick to its own activity. Only the send choice
 * closes this screen; the others leave it on the back stack. Three of the choices log an analytics
 * event, and onCreate stops the ClickConnectFriend timer once the screen is built.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.m15.gotransfer.R;

import unnamed.UbRecorder;

/**
 * 连接手机朋友的页面
 */
public class ConnectFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its measured size is passed to JoinConnectionActivity when the user taps receive.
     */
    private LinearLayout    optionsLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendPhone: // 发送到手机
                UbRecorder.log("ClickSend");
                // finish() removes this screen, so going back from the create screen skips it.
                startActivity(new Intent(this, CreateConnectionActivity.class));
                finish();
                break;
            case R.id.receivePhone: // 从手机接收
                UbRecorder.log("ClickReceive");
                Intent it = new Intent(this, JoinConnectionActivity.class);
                // These are the pixel sizes of the options layout, sent under the keys
                // screen_width and screen_height. They are read on click, after layout, so they
                // are not zero.
                int width = optionsLayout.getWidth();
                int height = optionsLayout.getHeight();
                it.putExtra("screen_width", width);
                it.putExtra("screen_height", height);
                startActivity(it);
                break;
            case R.id.scan_qr_code_android_app:
                // This choice logs no analytics event, unlike the other three.
                startActivity(new Intent(this, ConnectAppleActivity.class));
                break;
            case R.id.ask_friend_to_install_android_app:
                UbRecorder.log("ClickFriendInstall");
                startActivity(new Intent(this, InviteFriendsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_options);
        actionBar.setTitle(R.string.connect_friends);
        optionsLayout = (LinearLayout) findViewById(R.id.options);
        // 发送到手机
        findViewById(R.id.sendPhone).setOnClickListener(this);
        // 从手机接收
        findViewById(R.id.receivePhone).setOnClickListener(this);
        findViewById(R.id.scan_qr_code_android_app).setOnClickListener(this);
        findViewById(R.id.ask_friend_to_install_android_app).setOnClickListener(this);
        // The named timer is stopped only when this screen is created.
        UbRecorder.stopTimer("ClickConnectFriend");
    }
}
