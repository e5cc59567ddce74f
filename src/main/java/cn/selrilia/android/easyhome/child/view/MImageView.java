/*
 * Measures as a plain ImageView, then, only when setRatio has stored a ratio above 0, replaces the
 * measured height with the measured width times that ratio; setRatio asks for a new layout so the
 * change shows.
 */
package cn.selrilia.android.easyhome.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width * ratio once a ratio above 0 is set.
 */
public class MImageView extends ImageView {

	/**
	 * Zero or any negative value leaves the measured size untouched.
	 */
	private float m_ratio = 0;

	public MImageView(Context context) {
		super(context);
	}

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setRatio(float ratio) {
		m_ratio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (m_ratio > 0) {
			int width = getMeasuredWidth();
			// The cast truncates toward zero: width 300 with ratio 0.75 gives height 225, and
			// width 101 with ratio 0.5 gives 50.
			setMeasuredDimension(width, (int) (width * m_ratio));
		}
	}
}
