// Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no registry serves: no payment service, every payment fails.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp
{
	public static final int REQUEST_CODE_PAYMENT = 0x1001;

	/** Starts the payment screen; its answer comes back through onActivityResult with REQUEST_CODE_PAYMENT. */
	public static void createPayment(Activity activity, String charge)
	{
		activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("charge", charge), REQUEST_CODE_PAYMENT);
	}
}
