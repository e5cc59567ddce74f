/*
 * Shows the app name and version, with a back action in the title bar that closes the screen.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selrilia.android.easyhome.child.R;

/**
 * 关于我们: the app's name and version.
 */
public class ProfileAboutUsActivity extends UBaseActivity {

	private TextView tv_aboutus_version;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profileaboutus);
	}

	@Override
	public void find() {
		tv_aboutus_version = (TextView) findViewById(R.id.tv_aboutus_version);
	}

	@Override
	public void bind() {
	}

	@Override
	public void rend() {
		setCenterTitle("关于我们");
		setLeftImage(R.mipmap.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The name and version go on two lines; a version name of 2.1.0 shows as "V2.1.0" below
		// the name.
		tv_aboutus_version.setText(getString(R.string.app_name) + "\nV" + mapp.getAppVerName());
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
	}
}
