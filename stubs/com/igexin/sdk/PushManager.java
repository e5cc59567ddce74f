// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: only the members this app calls; no push server.
package com.igexin.sdk;

import android.content.Context;

public class PushManager
{
	private static final PushManager s_instance = new PushManager();
	private Class<?> m_serviceClass;

	public static PushManager getInstance()
	{
		return s_instance;
	}

	/** Remembers the service that receives push callbacks. */
	public void registerPushIntentService(Context context, Class<?> serviceClass)
	{
		m_serviceClass = serviceClass;
	}
}
