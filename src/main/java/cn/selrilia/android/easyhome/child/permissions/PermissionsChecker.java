/*
 * Reports whether any of a set of runtime permissions is still denied, using ContextCompat so one
 * call works across Android versions.
 */
package cn.selrilia.android.easyhome.child.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测
 */
public class PermissionsChecker {

	private final Context m_context;

	public PermissionsChecker(Context context) {
		// Holds the application context, so the checker does not keep the caller's Activity alive.
		m_context = context.getApplicationContext();
	}

	/**
	 * 是否缺少其中某个权限
	 */
	public boolean lacksPermissions(String... permissions) {
		// Stops at the first denied permission; an empty argument list returns false.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(m_context, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
