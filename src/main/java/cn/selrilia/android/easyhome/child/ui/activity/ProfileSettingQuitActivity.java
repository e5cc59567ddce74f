/*
 * Bottom-anchored landscape dialog that asks the user to confirm leaving. prev sets up an untitled
 * window and its layout, and onAttachedToWindow pins the window to the bottom at full width. The
 * click listener either runs the logout sequence or just closes the dialog.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cc.zuv.android.ui.ViewStack;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;

import com.mykidedu.android.common.event.EventUserLogoutReq;

import de.greenrobot.event.EventBus;

public class ProfileSettingQuitActivity extends UViewRenderActivity {

	private Button bt_exit_determineexit, bt_exit_cancel;
	private MyKidApplication m_application;

	@Override
	public void prev(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		setContentView(R.layout.activity_exitdialogstyle);
		m_application = (MyKidApplication) getApplication();
	}

	@Override
	public void find() {
		bt_exit_determineexit = (Button) findViewById(R.id.bt_exit_determineexit);
		bt_exit_cancel = (Button) findViewById(R.id.bt_exit_cancel);
	}

	@Override
	public void bind() {
		bt_exit_determineexit.setOnClickListener(listener);
		bt_exit_cancel.setOnClickListener(listener);
	}

	@Override
	public void rend() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 取得该Activity的Window窗口对象
		Window window = getWindow();
		// 取得Activity当前的布局属性
		View view = window.getDecorView();
		// The decor view carries WindowManager.LayoutParams once it has been added to the window
		// manager, which has happened by the time this callback runs.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
		// 把Activity放在窗口底部
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		// 自适应屏幕
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置高度包裹内容
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Sends the changed gravity and size to the window manager; editing lp alone does not move
		// or resize the window.
		getWindowManager().updateViewLayout(view, lp);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_exit_determineexit: { // 退出
				// The logout request goes out on the default EventBus before local child data is
				// cleared and this activity finishes. ViewStack.closeApplication runs last.
				EventBus.getDefault().post(new EventUserLogoutReq(true));
				m_application.clearDBChildInfo();
				finish();
				ViewStack.closeApplication();
			}
				break;
			case R.id.bt_exit_cancel: { // 取消
				ProfileSettingQuitActivity.this.finish();
			}
				break;
			default:
				break;
			}
		}
	};
}
