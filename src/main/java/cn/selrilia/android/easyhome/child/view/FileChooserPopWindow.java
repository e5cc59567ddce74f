/*
 * Popup that offers upload sources filtered by a type code. The constructor inflates the layout,
 * shows or hides each button, and makes this popup the click handler. A click dismisses the popup
 * before the matching listener method runs, and cancel only dismisses. In the constructor,
 * localType 8 shows only the two video buttons and cancel.
 */
package cn.selrilia.android.easyhome.child.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.selrilia.android.easyhome.child.R;

/**
 * Bottom popup offering the file sources for an upload. localType: 1 image (pick, take picture),
 * 4 audio (record), 8 video (pick, record), -1 all of them; cancel is always there. A choice
 * dismisses the popup and then calls the listener.
 */
public class FileChooserPopWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Callbacks for each choice; every shown button except cancel maps to one of them.
	 */
	public interface FileChoosePopListener {
		void proc_pic();

		void proc_take_pic();

		void proc_voice();

		void proc_record_voice();

		void proc_video();

		void proc_record_video();
	}

	private FileChoosePopListener m_listener;

	public FileChooserPopWindow(Activity activity, FileChoosePopListener listener, String nonce, int localType) {
		// The final true makes the popup focusable, so it takes key input such as Back.
		super(activity.getLayoutInflater().inflate(R.layout.pop_filechooser, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_listener = listener;
		// Codes are matched exactly, so a combined value like 5 shows no source buttons, only
		// cancel.
		boolean image = localType == 1 || localType == -1;
		boolean audio = localType == 4 || localType == -1;
		boolean video = localType == 8 || localType == -1;
		offer(R.id.bt_pop_pic, image);
		offer(R.id.bt_pop_take_pic, image);
		offer(R.id.bt_pop_record_voice, audio);
		offer(R.id.bt_pop_video, video);
		offer(R.id.bt_pop_record_video, video);
		// Cancel is always shown; its click falls to the default branch.
		offer(R.id.bt_pop_cancel, true);
		// 点击外部关闭 (需要背景)
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Lets a touch outside the popup dismiss it.
		setOutsideTouchable(true);
	}

	private void offer(int id, boolean show) {
		View button = getContentView().findViewById(id);
		button.setVisibility(show ? View.VISIBLE : View.GONE);
		// Hidden buttons get the listener too, which is harmless since they cannot be clicked.
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so a callback that opens another screen does not leave the popup
		// showing.
		dismiss();
		switch (v.getId()) {
		case R.id.bt_pop_pic:
			m_listener.proc_pic();
			break;
		case R.id.bt_pop_take_pic:
			m_listener.proc_take_pic();
			break;
		case R.id.bt_pop_record_voice:
			m_listener.proc_record_voice();
			break;
		case R.id.bt_pop_video:
			m_listener.proc_video();
			break;
		case R.id.bt_pop_record_video:
			m_listener.proc_record_video();
			break;
		default:
			break;
		}
	}
}
