/*
 * Builds the intent that hands a local APK file to the system package installer.
 */
package cn.selrilia.android.easyhome.child.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileIntent {

	/**
	 * 安装APK的Intent
	 */
	public static Intent getInstallIntent(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a non-Activity context, such as the application
		// or a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This MIME type routes the file to the package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}
}
