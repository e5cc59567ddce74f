// Stand-in for EasyPermissions (pub.devrel.easypermissions), which no registry here serves: only the members this app calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** A dialog whose OK opens this app's system settings page. */
public class AppSettingsDialog
{
	private final Activity m_activity;
	private final String m_title, m_rationale;

	private AppSettingsDialog(Builder b)
	{
		m_activity = b.m_activity;
		m_title = b.m_title;
		m_rationale = b.m_rationale;
	}

	public void show()
	{
		new AlertDialog.Builder(m_activity).setTitle(m_title).setMessage(m_rationale)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Settings is started without a result here, unlike EasyPermissions, which
						// reports the return from settings to onActivityResult.
						m_activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", m_activity.getPackageName(), null)));
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	public static class Builder
	{
		private final Activity m_activity;
		private String m_title, m_rationale;

		public Builder(Activity activity)
		{
			m_activity = activity;
		}

		public Builder setRationale(String rationale)
		{
			m_rationale = rationale;
			return this;
		}

		public Builder setTitle(String title)
		{
			m_title = title;
			return this;
		}

		public AppSettingsDialog build()
		{
			// Unset title or rationale stays null here, unlike EasyPermissions, which fills in
			// default texts.
			return new AppSettingsDialog(this);
		}
	}
}
