// Stand-in for the MobTech share SDK (com.mob, cn.sharesdk), which no registry serves: only the members this app calls.
package com.mob;

import android.content.Context;

public class MobSDK
{
	private static Context s_context;

	/** Remembers the application context. */
	public static void init(Context context)
	{
		s_context = context.getApplicationContext();
	}
}
