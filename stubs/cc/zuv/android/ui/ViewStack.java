// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open screens, so the whole app can be closed at once. */
public class ViewStack
{
	private static final List<Activity> s_activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity)
	{
		if (!s_activities.contains(activity)) s_activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity)
	{
		s_activities.remove(activity);
	}

	/** Finishes every registered screen that is not already finishing. */
	public static synchronized void closeApplication()
	{
		List<Activity> list = new ArrayList<Activity>(s_activities);
		s_activities.clear();
		for (Activity a : list)
		{
			if (!a.isFinishing()) a.finish();
		}
	}
}
