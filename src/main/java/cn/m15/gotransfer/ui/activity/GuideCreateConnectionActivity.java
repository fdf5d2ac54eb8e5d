package cn.m15.gotransfer.ui.activity;

import android.os.Bundle;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;

import unnamed.ViewPointSource;

public class GuideCreateConnectionActivity extends BaseActivity {

	@Override
	public void onBackPressed() {
		// Clears the first-run flag before finishing, so later guide screens let back and home
		// lead to the main screen.
		GoTransferApplication.getInstance().isFirstOrUpgraded = false;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903075);
		
		ViewPointSource pointSource = new ViewPointSource(R.id.create_connection_layout, this);
		showShowcase(getResources().getString(2131099726), pointSource, 2130837818);
		findViewById(R.id.create_connection_layout).setOnClickListener(new GuideCreateClickListener(this));
	}
}
