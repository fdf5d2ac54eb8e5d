/*
 * Start screen for syncing with a friend. Its four buttons open the send selection, the receive
 * connection with the isSync flag and the root layout's size, the received apps list and the sync
 * log. It switches the shared transfer manager into database mode on creation. Back clears both
 * the shared sync selection and the transfer list.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;

import unnamed.SyncSelection;

public class SyncConnectFriendActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Its measured size is passed on when the receive button is clicked.
     */
    private LinearLayout rootLayout;
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // These clears still run after super.onBackPressed, because finishing the activity does
        // not stop this method.
        SyncSelection.getInstance().clear();
        TransferFileManager.getInstance().clear();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is built, as SyncBaseActivity also does.
        TransferFileManager.getInstance().setDatabaseMode(true);
        setContentView(R.layout.act_sync_connect);
        setTitle(R.string.agenda_title);
        
        rootLayout =  (LinearLayout) findViewById(R.id.root_layout);
        
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_receive).setOnClickListener(this);
        findViewById(R.id.FriendButton4).setOnClickListener(this);
        findViewById(R.id.FriendButton3).setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_send:
        {
            Intent intent = new Intent(this, SyncSelectActivity.class);
            startActivity(intent);
        }
            break;
        case R.id.btn_receive:
        {
            Intent intent = new Intent(this, JoinConnectionActivity.class);
            intent.putExtra("isSync", true);
            // Pixel size of the root layout after layout, not of the whole display, even though
            // the extras are named screen_width and screen_height.
            int width = rootLayout.getWidth();
            int height = rootLayout.getHeight();
            intent.putExtra("screen_width", width);
            intent.putExtra("screen_height", height);
            startActivity(intent);
        }
            break;
        
        case R.id.FriendButton3:
        {
            Intent intent = new Intent(this, SyncReceivedAppsActivity.class);
            startActivity(intent);
        }
            break;
        case R.id.FriendButton4:
        {
            Intent intent = new Intent(this, SyncLogActivity.class);
            startActivity(intent);
        }
            break;
        default:
            break;
        }
    }
}
