/*
 * Shows a short toast built in code: an icon and white text in a padded horizontal row, centered
 * on screen.
 */
package cn.selrilia.android.easyhome.child.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 带背景和图标的Toast
	 */
	public static void showBGToast(Context context, int bgRes, int iconRes, String text) {
		// Converts 12 dp to pixels; at density 2.0 that is 24 px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setBackgroundResource(bgRes);
		view.setPadding(pad, pad, pad, pad);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		view.addView(icon);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		// Left padding only, to space the text from the icon.
		tv.setPadding(pad, 0, 0, 0);
		view.addView(tv);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Centers the toast instead of the usual spot near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
