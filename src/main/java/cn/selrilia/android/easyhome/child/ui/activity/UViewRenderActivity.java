package cn.selrilia.android.easyhome.child.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;

/**
 * Base of every screen: onCreate runs prev, find, bind, rend and post in that order, onDestroy runs
 * destroy. Each screen is kept in ViewStack while it lives, so ViewStack.closeApplication reaches it.
 */
public abstract class UViewRenderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStack.addActivity(this);
		prev(savedInstanceState);
		find();
		bind();
		rend();
		post();
	}

	@Override
	protected void onDestroy() {
		destroy();
		ViewStack.removeActivity(this);
		super.onDestroy();
	}

	public abstract void prev(Bundle savedInstanceState);

	public abstract void find();

	public abstract void bind();

	public abstract void rend();

	public abstract void post();

	public abstract void destroy();

	protected void initSystemBar(int colorRes) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(colorRes));
		}
	}

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 本应用的系统设置页(权限设置)
	 */
	protected Intent getAppDetailSettingIntent() {
		return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", getPackageName(), null));
	}
}
