/*
 * Guide step that places a showcase hint over the create-connection layout and hands that layout's
 * clicks to GuideCreateClickListener. Back clears the first-run flag before the default back
 * behaviour runs.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.Bundle;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;

import unnamed.ViewPointSource;

public class GuideCreateConnectionActivity extends BaseActivity {

	@Override
	public void onBackPressed() {
		GoTransferApplication.getInstance().isFirstOrUpgraded = false;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_createconnection);
		
		// The showcase points at the same view that receives the click listener below.
		ViewPointSource pointSource = new ViewPointSource(R.id.create_connection_layout, this);
		showShowcase(getResources().getString(R.string.guide_create_hint), pointSource, R.drawable.guide_hint_create);
		findViewById(R.id.create_connection_layout).setOnClickListener(new GuideCreateClickListener(this));
	}
}
