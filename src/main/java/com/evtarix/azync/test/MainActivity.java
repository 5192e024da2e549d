package com.evtarix.azync.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.evtarix.azync.R;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.interfaces.IAzync;
import com.evtarix.azync.sdk.WelloRequestManager;

/**
 * The SDK's own login test screen: one button that sends LoginClickListener's test login, and a
 * toast with each answer.
 */
public class MainActivity extends Activity implements IAzync {

	/**
	 * Test client id; the login model requires 30 characters.
	 */
	String clientID = "azynctestclient000000000000001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		WelloRequestManager.setApplicationContext(getApplicationContext());
		WelloRequestManager.getInstance().registerSubscriber(this);
		findViewById(android.R.id.content).findViewWithTag("login").setOnClickListener(new LoginClickListener(this));
	}

	@Override
	protected void onDestroy() {
		WelloRequestManager.getInstance().unregisterSubscriber(this);
		super.onDestroy();
	}

	@Override
	public void onEventMainThread(AzResponseEvent azResponseEvent) {
		Toast.makeText(this, azResponseEvent.getResponseModel() + ": " + azResponseEvent.getMessage(), Toast.LENGTH_LONG).show();
	}
}
