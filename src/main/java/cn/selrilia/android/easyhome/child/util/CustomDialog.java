package cn.selrilia.android.easyhome.child.util;

import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog in the given theme; callers set its content view.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}
