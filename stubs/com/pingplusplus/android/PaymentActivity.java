// Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no registry serves: no payment service, every payment fails.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Answers every charge as unpaid. */
public class PaymentActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail").putExtra("error_msg", "支付服务不可用"));
		finish();
	}
}
