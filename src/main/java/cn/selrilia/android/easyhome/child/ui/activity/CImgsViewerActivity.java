/*
 * Image viewer with paging over the string array extra at MyKidConfig.TAG_IMGS_VIEWER, starting at
 * the index extra. prev clamps the start index into range, and show redraws the image, the counter
 * and the button states from m_index. The prev and next buttons move m_index by one. Tapping the
 * image closes the screen.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览: the images of extra "imgs", starting at "index"; tap the image to close.
 */
public class CImgsViewerActivity extends UBaseActivity {

	private ImageView iv_imgsviewer_image;
	private TextView tv_imgsviewer_index;
	private Button bt_imgsviewer_prev, bt_imgsviewer_next;
	/**
	 * Never null after prev; a missing extra becomes an empty array.
	 */
	private String[] m_imgs;
	private int m_index;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_cimgsviewer);
		m_imgs = getIntent().getStringArrayExtra(MyKidConfig.TAG_IMGS_VIEWER);
		if (m_imgs == null) {
			m_imgs = new String[0];
		}
		// Clamps into 0 to length-1. With 5 images an extra of 9 becomes 4 and -2 becomes 0. With
		// no images min gives -1 and max lifts it to 0.
		m_index = Math.max(0, Math.min(getIntent().getIntExtra(MyKidConfig.TAG_IMGS_VIEWER_INDEX, 0), m_imgs.length - 1));
	}

	@Override
	public void find() {
		iv_imgsviewer_image = (ImageView) findViewById(R.id.iv_imgsviewer_image);
		tv_imgsviewer_index = (TextView) findViewById(R.id.tv_imgsviewer_index);
		bt_imgsviewer_prev = (Button) findViewById(R.id.bt_imgsviewer_prev);
		bt_imgsviewer_next = (Button) findViewById(R.id.bt_imgsviewer_next);
	}

	@Override
	public void bind() {
		iv_imgsviewer_image.setOnClickListener(listener);
		bt_imgsviewer_prev.setOnClickListener(listener);
		bt_imgsviewer_next.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		setCenterTitle("查看图片");
		show();
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
	}

	private void show() {
		if (m_imgs.length > 0) {
			// Skips loading when there are no images, since m_imgs[0] would throw.
			ImageLoader.getInstance().displayImage(m_imgs[m_index], iv_imgsviewer_image);
		}
		tv_imgsviewer_index.setText((m_index + 1) + "/" + m_imgs.length);
		// Disabling the buttons at the ends keeps m_index in range for later clicks. With 3 images
		// at index 2, next is off and prev is on.
		bt_imgsviewer_prev.setEnabled(m_index > 0);
		bt_imgsviewer_next.setEnabled(m_index < m_imgs.length - 1);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_imgsviewer_image:
				finish();
				break;
			case R.id.bt_imgsviewer_prev:
				m_index--;
				show();
				break;
			case R.id.bt_imgsviewer_next:
				m_index++;
				show();
				break;
			default:
				break;
			}
		}
	};
}
