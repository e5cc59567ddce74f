// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.wspace.hardware.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Still pictures with android.hardware.Camera: preview on a SurfaceView, shoot, retake or hand the picture on. */
@SuppressWarnings("deprecation")
public class ZuvCamera implements SurfaceHolder.Callback
{
	public interface ZuvCameraListener
	{
		void onSetMaxZoom(int maxzoom);

		/** The taken picture, on save(). */
		boolean onSaveBitmap(Bitmap bitmap);

		/** The display rotation, a Surface.ROTATION_* value. */
		int getRatation();
	}

	private final Activity m_activity;
	private final ZuvCameraListener m_listener;
	private Camera m_camera;
	private int m_cameraId = 0;
	private int m_width = 1280, m_height = 720, m_quality = 90, m_degrees = -1;
	private boolean m_continue = false, m_previewing = false;
	private Bitmap m_bitmap;
	private OrientationEventListener m_orientation;

	public ZuvCamera(Activity activity, ZuvCameraListener listener)
	{
		m_activity = activity;
		m_listener = listener;
	}

	/** The wanted picture size; the closest supported one is used. */
	public void setSize(int width, int height)
	{
		m_width = width;
		m_height = height;
	}

	/** JPEG quality 1-100. */
	public void setQuality(int quality)
	{
		m_quality = quality;
	}

	/** In continue mode the preview goes on after each picture. */
	public void setContinueMode(boolean continueMode)
	{
		m_continue = continueMode;
	}

	public void setBackCamera()
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) m_cameraId = i;
		}
	}

	/** The camera opens when the view's surface is created and is released when it goes. */
	public void rendView(SurfaceView view)
	{
		view.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			m_camera = Camera.open(m_cameraId);
		}
		catch (RuntimeException e)
		{
			m_camera = null;
		}
		if (m_camera == null) return;
		try
		{
			m_camera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			m_camera.release();
			m_camera = null;
			return;
		}
		Camera.Parameters p = m_camera.getParameters();
		Camera.Size best = null;
		for (Camera.Size s : p.getSupportedPictureSizes())
		{
			if (best == null || Math.abs(s.width - m_width) + Math.abs(s.height - m_height) < Math.abs(best.width - m_width) + Math.abs(best.height - m_height)) best = s;
		}
		if (best != null) p.setPictureSize(best.width, best.height);
		p.setPictureFormat(ImageFormat.JPEG);
		p.setJpegQuality(m_quality);
		m_camera.setParameters(p);
		m_listener.onSetMaxZoom(p.isZoomSupported() ? p.getMaxZoom() : 0);
		m_degrees = -1;
		applyOrientation();
		m_camera.startPreview();
		m_previewing = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (m_camera == null) return;
		m_camera.stopPreview();
		m_camera.release();
		m_camera = null;
		m_previewing = false;
	}

	/** Sets the preview rotation for the current display rotation (back camera). */
	private void applyOrientation()
	{
		if (m_camera == null) return;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(m_cameraId, info);
		int degrees = (info.orientation - m_listener.getRatation() * 90 + 360) % 360;
		if (degrees == m_degrees) return;
		m_degrees = degrees;
		m_camera.setDisplayOrientation(degrees);
	}

	/** Takes a picture and keeps it, turned as the preview shows it; the preview stops (unless in continue mode). */
	public void takepicture()
	{
		if (m_camera == null || !m_previewing) return;
		m_previewing = false;
		m_camera.takePicture(null, null, new Camera.PictureCallback()
		{
			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bm != null && m_degrees > 0)
				{
					Matrix m = new Matrix();
					m.postRotate(m_degrees);
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
				}
				m_bitmap = bm;
				if (m_continue) restartPreview();
			}
		});
	}

	/** Drops the kept picture and shows the preview again. */
	public void restart()
	{
		m_bitmap = null;
		restartPreview();
	}

	private void restartPreview()
	{
		if (m_camera == null) return;
		m_camera.startPreview();
		m_previewing = true;
	}

	/** Hands the kept picture to the listener. */
	public void save()
	{
		if (m_bitmap != null) m_listener.onSaveBitmap(m_bitmap);
	}

	public void zoom(int zoom)
	{
		if (m_camera == null) return;
		Camera.Parameters p = m_camera.getParameters();
		if (!p.isZoomSupported()) return;
		p.setZoom(Math.min(zoom, p.getMaxZoom()));
		m_camera.setParameters(p);
	}

	/** Torch on or off. */
	public void light(boolean on)
	{
		if (m_camera == null) return;
		Camera.Parameters p = m_camera.getParameters();
		if (p.getSupportedFlashModes() == null) return;
		p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		m_camera.setParameters(p);
	}

	/** Follows device turns with the preview rotation. */
	public void EnableOrientation()
	{
		if (m_orientation == null)
		{
			m_orientation = new OrientationEventListener(m_activity)
			{
				@Override
				public void onOrientationChanged(int orientation)
				{
					applyOrientation();
				}
			};
		}
		if (m_orientation.canDetectOrientation()) m_orientation.enable();
	}

	public void DisableOrientation()
	{
		if (m_orientation != null) m_orientation.disable();
	}
}
