package cn.selrilia.android.easyhome.child.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog: showProgress replaces any shown one, cancelProgress closes it.
 */
public class UIProgressUtil {

	private static ProgressDialog m_dialog;

	public static void showProgress(Context context) {
		cancelProgress();
		m_dialog = new ProgressDialog(context);
		m_dialog.setMessage("请稍候...");
		m_dialog.setCancelable(false);
		m_dialog.show();
	}

	public static void cancelProgress() {
		if (m_dialog != null) {
			m_dialog.dismiss();
			m_dialog = null;
		}
	}
}
