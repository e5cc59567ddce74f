// Stand-in for EasyPermissions (pub.devrel.easypermissions), which no registry here serves: only the members this app calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions
{
	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback
	{
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	/** True if every permission is granted (always below API 23). */
	public static boolean hasPermissions(Context context, String... perms)
	{
		if (Build.VERSION.SDK_INT < 23) return true;
		for (String p : perms)
		{
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	/** Asks for the permissions; first shows the rationale when the system says it should be shown. */
	public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms)
	{
		boolean showRationale = false;
		for (String p : perms) showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
		if (!showRationale)
		{
			ActivityCompat.requestPermissions(activity, perms, requestCode);
			return;
		}
		new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityCompat.requestPermissions(activity, perms, requestCode);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (activity instanceof PermissionCallbacks) ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(perms));
					}
				}).show();
	}

	/** Splits the result into granted and denied lists and tells every receiver that is a PermissionCallbacks. */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers)
	{
		List<String> granted = new ArrayList<String>(), denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++)
		{
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		}
		for (Object r : receivers)
		{
			if (!(r instanceof PermissionCallbacks)) continue;
			if (!granted.isEmpty()) ((PermissionCallbacks) r).onPermissionsGranted(requestCode, granted);
			if (!denied.isEmpty()) ((PermissionCallbacks) r).onPermissionsDenied(requestCode, denied);
		}
	}

	/** True if the system will no longer ask for one of the permissions. */
	public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms)
	{
		for (String p : perms)
		{
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) return true;
		}
		return false;
	}
}
