// Stand-in for the MobTech share SDK (com.mob, cn.sharesdk), which no registry serves: only the members this app calls.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler
{
	/** Runs callback.handleMessage(msg) on the main thread. */
	public static boolean sendMessage(final Message msg, final Handler.Callback callback)
	{
		return new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.handleMessage(msg);
			}
		});
	}
}
