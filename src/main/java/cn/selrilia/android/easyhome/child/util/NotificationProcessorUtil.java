/*
 * Saves each pushed notice to the database and then posts it as a notification. The row id from
 * the save becomes both the notification id and the PendingIntent request code.
 */
package cn.selrilia.android.easyhome.child.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;

import com.mykidedu.android.common.persist.NoticeMessage;

/**
 * Stores a pushed notice and shows it as a system notification.
 */
public class NotificationProcessorUtil {

	private MyKidApplication m_application;

	public NotificationProcessorUtil(MyKidApplication application) {
		m_application = application;
	}

	public void saveMessage(NoticeMessage notice) {
		// save writes the new row id back into the notice
		m_application.getDbHelper().save(notice);
		// Narrowed to int for the notification APIs, so ids above Integer.MAX_VALUE wrap around.
		int id = (int) notice.getId();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(m_application);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setLargeIcon(m_application.getNotifierLargeIcon());
		builder.setContentTitle(notice.getHead());
		builder.setContentText(notice.getMsg());
		builder.setWhen(System.currentTimeMillis());
		// The notification disappears once the user taps it.
		builder.setAutoCancel(true);
		// The notice type chooses the screen to open; a null component gives a notification with
		// no tap action.
		ComponentName component = m_application.getNotifierComponent((byte) notice.getOt());
		if (component != null) {
			// A distinct request code per notice keeps their PendingIntents from merging;
			// FLAG_UPDATE_CURRENT refreshes one with the same id.
			builder.setContentIntent(PendingIntent.getActivity(m_application, id,
					new Intent().setComponent(component), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager manager = (NotificationManager) m_application
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing the same id replaces an earlier notification instead of adding another.
		manager.notify(id, builder.build());
	}
}
