// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.wspace.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame: the largest rectangle of the aspect ratio, centred on the image
 * (the whole image when the ratio is not fixed). No dragging.
 */
public class CropImageView extends ImageView
{
	private Bitmap m_bitmap;
	private int m_ratioX = 1;
	private int m_ratioY = 1;
	private boolean m_fixed = false;
	private final Paint m_paint = new Paint();

	public CropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setAspectRatio(int x, int y)
	{
		m_ratioX = x;
		m_ratioY = y;
		invalidate();
	}

	public void setFixedAspectRatio(boolean fixed)
	{
		m_fixed = fixed;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		m_bitmap = bm;
		super.setImageBitmap(bm);
	}

	/** Rotates the shown bitmap clockwise by degrees. */
	public void rotateImage(int degrees)
	{
		if (m_bitmap == null) return;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		setImageBitmap(Bitmap.createBitmap(m_bitmap, 0, 0, m_bitmap.getWidth(), m_bitmap.getHeight(), m, true));
	}

	/** The framed part of the bitmap, in bitmap pixels; null when there is no bitmap. */
	public Bitmap getCroppedImage()
	{
		if (m_bitmap == null) return null;
		Rect r = frame(m_bitmap.getWidth(), m_bitmap.getHeight());
		return Bitmap.createBitmap(m_bitmap, r.left, r.top, r.width(), r.height());
	}

	/** The largest centred rectangle of the aspect ratio inside w x h. */
	private Rect frame(int w, int h)
	{
		if (!m_fixed || m_ratioX <= 0 || m_ratioY <= 0) return new Rect(0, 0, w, h);
		int cw = w, ch = (int) ((long) w * m_ratioY / m_ratioX);
		if (ch > h)
		{
			ch = h;
			cw = Math.max(1, (int) ((long) h * m_ratioX / m_ratioY));
		}
		ch = Math.max(1, ch);
		int l = (w - cw) / 2, t = (h - ch) / 2;
		return new Rect(l, t, l + cw, t + ch);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_bitmap == null) return;
		// The frame in view coordinates: bitmap pixels -> drawable size -> image matrix -> padding.
		RectF f = new RectF(frame(m_bitmap.getWidth(), m_bitmap.getHeight()));
		Matrix m = new Matrix(getImageMatrix());
		float s = (float) getDrawable().getIntrinsicWidth() / m_bitmap.getWidth();
		m.preScale(s, s);
		m.mapRect(f);
		f.offset(getPaddingLeft(), getPaddingTop());
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(0x88000000);
		canvas.drawRect(0, 0, getWidth(), f.top, m_paint);
		canvas.drawRect(0, f.bottom, getWidth(), getHeight(), m_paint);
		canvas.drawRect(0, f.top, f.left, f.bottom, m_paint);
		canvas.drawRect(f.right, f.top, getWidth(), f.bottom, m_paint);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(3);
		m_paint.setColor(Color.WHITE);
		canvas.drawRect(f, m_paint);
	}
}
