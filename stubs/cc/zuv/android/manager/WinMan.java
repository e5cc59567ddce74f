// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.manager;

import android.content.Context;

/** Window sizes. */
public class WinMan
{
	private final Context m_context;

	public WinMan(Context context)
	{
		m_context = context;
	}

	/** Display width in pixels. */
	public int getDefaultWidth()
	{
		return m_context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Display height in pixels. */
	public int getDefaultHeight()
	{
		return m_context.getResources().getDisplayMetrics().heightPixels;
	}
}
