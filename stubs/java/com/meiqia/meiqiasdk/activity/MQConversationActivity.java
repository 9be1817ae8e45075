// Stand-in for the Meiqia customer-service SDK, which no registry serves: the customer-service chat screen; the
// service cannot be reached from here, so it shows who is asking.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MQConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView customer = new TextView(this);
		customer.setText(getIntent().getStringExtra("customizedId"));
		setContentView(customer);
	}
}
