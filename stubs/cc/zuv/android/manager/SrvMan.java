// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.manager;

import android.app.ActivityManager;
import android.content.Context;

/** Service checks. */
public class SrvMan
{
	private final Context m_context;

	public SrvMan(Context context)
	{
		m_context = context;
	}

	/** True if a service with this class name is running. */
	public boolean isServiceRunning(String className)
	{
		ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
		{
			if (info.service.getClassName().equals(className)) return true;
		}
		return false;
	}
}
