/*
 * Lets a PC reach the phone through an embedded HTTP server. On every resume it checks whether the
 * phone is in Wi-Fi station mode or AP mode and starts the server. It then shows the network name,
 * the URL with the web port and the verification code; otherwise it shows a waiting view with a
 * button to Wi-Fi settings. The screen stays on while this activity is shown, and the server is
 * stopped asynchronously when the activity is destroyed.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import cn.m15.gotransfer.R;

import unnamed.AppConfig;
import unnamed.VerificationCode;
import unnamed.HttpServer;
import unnamed.WifiApHelper;
import unnamed.WifiApManager;
import unnamed.WifiApState;

/**
 * 连接PC的页面
 */
public class ConnectPcActivity extends BaseActivity implements View.OnClickListener {

    private View        waitingView;
    private View        contentView;
    private Button      settingsButton;
    private TextView    nameView;
    private TextView    urlView;
    private TextView    infoView;
    private TextView    codeView;
    /**
     * Created lazily by startServer and reused on later resumes.
     */
    HttpServer httpServer;

    /**
     * 更新连接状态
     */
    private void updateConnectionState() {
        // Station mode means Wi-Fi is connected. AP mode needs getHotspotState() == 2 and the hotspot
        // enabled or enabling.
        boolean isStationMode = WifiApManager.getInstance().isWifiConnected();
        WifiApState wifiApState = WifiApHelper.getInstance().getApState();
        boolean isApMode = connectionManager.getHotspotState() == 2
                           && (wifiApState == WifiApState.WIFI_AP_STATE_ENABLED || wifiApState == WifiApState.WIFI_AP_STATE_ENABLING);

        // With neither mode the waiting view is shown and the server is not started; it is shown
        // too when the server fails to start. startServer runs on every resume while connected and
        // reuses the same HttpServer instance.
        if ((!isStationMode && !isApMode) || !startServer()) {
            showWaitingView();
        } else {
            waitingView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);

            String address = null, ssid = null;
            if (isApMode) {
                address = AppConfig.getInstance().getHostAddress() + ":" + AppConfig.getInstance().getWebPort();
                ssid = WifiApHelper.encodeSsid();
            } else if (isStationMode) {
                // In station mode, index 0 holds the IP and index 1 the SSID. A null array
                // switches to the waiting view.
                String[] ipAndSSID = WifiApHelper.getInstance().getIpAndSsid();
                if (ipAndSSID != null) {
                    address = ipAndSSID[0] + ":" + AppConfig.getInstance().getWebPort();
                    ssid = ipAndSSID[1];
                } else {
                    address = null;
                    showWaitingView();
                }
            }

            nameView.setText(ssid);
            urlView.setText("http://" + address);
            // The code shown is the static VerificationCode.expectedCode.
            codeView.setText(getString(R.string.pc_code, VerificationCode.expectedCode));
        }
    }

    /**
     * 显示等待连接页面
     */
    private void showWaitingView() {
        waitingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示主机IP地址
     */
    private void showHostName() {
        // The info text is set once in onCreate from the static server address and is not
        // refreshed on resume.
        String url = HttpServer.getAddress();
        infoView.setText(url);
    }

    /**
     * 启动服务
     */
    public boolean startServer() {
        // start() runs on each call, whether the instance is new or reused. An IOException is
        // logged and returns false, which makes the caller show the waiting view.
        if (httpServer == null) {
            httpServer = new HttpServer(this);
        }
        try {
            httpServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 开启异步线程关闭服务连接
     */
    public void stopServerAsync() {
        // The shutdown runs in a background task that holds this activity.
        new CloseConnectionTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gotoSetting:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the connection details are shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_connect_guide_pc);

        nameView = (TextView) findViewById(R.id.name);
        urlView = (TextView) findViewById(R.id.url);
        infoView = (TextView) findViewById(R.id.info);
        codeView = (TextView) findViewById(R.id.code);
        waitingView = findViewById(R.id.waiting);
        settingsButton = (Button) findViewById(R.id.gotoSetting);
        contentView = findViewById(R.id.content);
        showHostName();
        settingsButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stop is requested after super.onDestroy and does not wait for it to finish.
        stopServerAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State is checked again on each resume, for example when the user returns from Wi-Fi
        // settings.
        updateConnectionState();
    }
}
