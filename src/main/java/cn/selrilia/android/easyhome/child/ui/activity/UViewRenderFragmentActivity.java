/*
 * Gives screens built on the support library's FragmentActivity the same lifecycle as the
 * plain-Activity base. onCreate registers the screen in ViewStack and then runs prev, find, bind,
 * rend and post in that order. onDestroy runs destroy before unregistering.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cc.zuv.android.ui.ViewStack;

/**
 * UViewRenderActivity's lifecycle hooks over the support library's FragmentActivity.
 */
public abstract class UViewRenderFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, so the window exists when prev sets the layout.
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
		// Subclass cleanup runs before the screen leaves ViewStack and before the framework tears
		// it down.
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
		// Status-bar color is only settable from Lollipop on; older devices keep the theme's bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(colorRes));
		}
	}
}
