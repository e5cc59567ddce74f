/*
 * Settings screen that shows the image cache size and links to the about, feedback and quit
 * screens. One click listener serves the four rows and the title-bar back text. Clearing the cache
 * goes through SmartClient and then recomputes the displayed size from disk.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.util.ToastUtil;

import com.mykidedu.android.common.smarthttp.SmartClient;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设置界面
 * 
 */
public class ProfileSettingActivity extends UBaseActivity {
	private Logger logger = LoggerFactory.getLogger(ProfileSettingActivity.class);
	private RelativeLayout rl_setting_clear;
	private RelativeLayout rl_setting_aboutus;
	private RelativeLayout rl_setting_feedback;
	private RelativeLayout rl_setting_quit;
	private TextView tv_setting_clear;
	private MyKidApplication m_application;
	private ChildInfo m_childInfo;
	private SmartClient m_smartclient;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profile_setting);
		m_application = (MyKidApplication) getApplication();
		// The client is used only to clear the image disk cache.
		m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void find() {
		rl_setting_clear = (RelativeLayout) findViewById(R.id.rl_setting_clear);
		rl_setting_aboutus = (RelativeLayout) findViewById(R.id.rl_setting_aboutus);
		rl_setting_feedback = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
		rl_setting_quit = (RelativeLayout) findViewById(R.id.rl_setting_quit);
		tv_setting_clear = (TextView) findViewById(R.id.tv_setting_clear);
	}

	@Override
	public void bind() {		
		rl_setting_clear.setOnClickListener(onClickListener);
		rl_setting_aboutus.setOnClickListener(onClickListener);
		rl_setting_feedback.setOnClickListener(onClickListener);
		rl_setting_quit.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		setCenterTitle(R.string.profile_set);
		setLeftImage(R.mipmap.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back),
				onClickListener);
		// The size label is filled only when child info exists; otherwise it keeps its layout
		// text.
		m_childInfo = m_application.getChildInfo();
		if (m_childInfo != null) {
			tv_setting_clear.setText(getCacheSize());
		}
	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}

	/**
	 * Sums the lengths of the direct entries of the cache directory without descending into
	 * subdirectories. For example, 3145728 bytes gives "3.00M", and an empty or missing directory
	 * gives "0.00M".
	 */
	public String getCacheSize() {
		long lsize = 0;
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"/easyhome/cache");
		if (cacheDir.isDirectory()) {
			for (File file : cacheDir.listFiles()) {
				lsize += file.length();
			}
		}
		double size = lsize > 0 ? lsize / (1024.0 * 1024.0) : 0;
		// Locale.CHINA fixes the decimal separator as a dot.
		return String.format(Locale.CHINA, "%.2fM", size);		
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// This is the title-bar back text wired up through setLeftTitle in rend.
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.rl_setting_clear:
				procCleanCache();
				break;
			case R.id.rl_setting_aboutus: {
				startActivity(new Intent(ProfileSettingActivity.this,
						ProfileAboutUsActivity.class));
			}
				break;
			case R.id.rl_setting_feedback: {
				startActivity(new Intent(ProfileSettingActivity.this,
						ProfileSettingFeedBackActivity.class));
			}
				break;
			case R.id.rl_setting_quit: {
				startActivity(new Intent(ProfileSettingActivity.this,
						ProfileSettingQuitActivity.class));
			}
				break;

			}
		}
	};
	
	private void procCleanCache(){
		//清空缓存
		ToastUtil.showBGToast(this, R.mipmap.profile_dialog_bg, R.mipmap.profile_dialog_isclosed, "开始清除...");
		// The clear runs on the calling thread, and the label is then refreshed from a fresh scan
		// of the directory.
		m_smartclient.clearImageDiskCache();
		tv_setting_clear.setText(getCacheSize());
		ToastUtil.showBGToast(this, R.mipmap.profile_dialog_bg, R.mipmap.profile_dialog_isclosed, "清除完成.");		
	}
	
}
