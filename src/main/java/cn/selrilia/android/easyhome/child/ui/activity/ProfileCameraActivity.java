/*
 * Shows a live back-camera preview through ZuvCamera and lets the user zoom, switch the light,
 * play a sound, shoot, retake and save a profile photo. rend creates the camera and sizes the
 * preview, and rendUI swaps between the before-shot and after-shot button layouts. Shooting (the
 * perform button or the hardware camera key) calls takepicture. After save, the listener's
 * onSaveBitmap compresses the bitmap on a worker thread and posts the file path to mHandler.
 * mHandler starts a media scan. When the scan completes, the crop screen opens with that path plus
 * the incoming mylogoid and localimageType, and this activity finishes.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import cc.zuv.android.wspace.hardware.camera.ZuvCamera;
import cc.zuv.android.wspace.hardware.player.ZuvAudioPlayer;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;

import com.mykidedu.android.common.IConfig;
import com.mykidedu.android.common.ui.utility.ImageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileCameraActivity extends UBaseActivity implements MyKidConfig, IConfig {
	
	private static final Logger logger = LoggerFactory.getLogger(ProfileCameraActivity.class);
	/**
	 * The what value used when onSaveBitmap posts the saved path to mHandler; handleMessage never
	 * checks it.
	 */
	private static final int USE_PICTURE = 0x170;
	private MyKidApplication application;

	
	private SurfaceView mSurfaceView = null;
	private SeekBar mZoomBar = null;
	private ToggleButton mLightBtn = null;
	private Button mPerformBtn = null;
	private Button mCancelBtn = null;
	private Button mSaveBtn = null;
	private Button mRetalk = null;
	private Button mDuck = null;
	private ZuvAudioPlayer player = null;
	private RelativeLayout rl_camera_before;
	private RelativeLayout rl_camera_after;
	
	/**
	 * Null until rend builds it; the click, seekbar, light and key handlers use it without a null
	 * check.
	 */
	private ZuvCamera zuvcamera = null;
	/**
	 * Both values come from the starting intent and are only forwarded unchanged to the crop
	 * screen.
	 */
	private String mylogoid = "";
	private int localimageType = 0;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// The window pixel format is set before init loads the layout.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		init(R.layout.activity_profilecamera);
		application = (MyKidApplication) getApplication();

	}

	@Override
	public void destroy() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// zuvcamera exists only after rend, so a resume before that skips the orientation call.
		if (zuvcamera!= null)
		{
			logger.info("onResume : enable");
			zuvcamera.EnableOrientation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing always falls back to the before-shot layout, so coming back shows the shoot
		// controls again.
		rendUI(true);
		if (zuvcamera!= null)
		{
			logger.info("onResume : disable");
			zuvcamera.DisableOrientation();
		}
	}

	@Override
	public void find() {
		mSurfaceView = (SurfaceView) findViewById(R.id.camera_profilecamera_preview);
		mZoomBar = (SeekBar) findViewById(R.id.sb_profilecamera_zoom);
		mPerformBtn = (Button) findViewById(R.id.bt_profilecamera_perform);
		mCancelBtn = (Button) findViewById(R.id.bt_profilecamera_cancel);
		mSaveBtn = (Button) findViewById(R.id.bt_profilecamera_save);
		mRetalk = (Button) findViewById(R.id.bt_profilecamera_retalk);
		mDuck = (Button) findViewById(R.id.bt_profilecamera_duck);
		mLightBtn = (ToggleButton) findViewById(R.id.tg_profilecamera_light);
		rl_camera_before = (RelativeLayout) findViewById(R.id.rl_profilecamera_before);
		rl_camera_after = (RelativeLayout) findViewById(R.id.rl_profilecamera_after);
	}

	@Override
	public void bind() {
		// 设置预览界面单击属性
		mSurfaceView.setOnClickListener(listener);
		mPerformBtn.setOnClickListener(listener);
		mCancelBtn.setOnClickListener(listener);
		mSaveBtn.setOnClickListener(listener);
		mRetalk.setOnClickListener(listener);
		mDuck.setOnClickListener(listener);
		// 设置seekbar属性
		mZoomBar.setOnSeekBarChangeListener(seekbarlistener);
		mLightBtn.setOnCheckedChangeListener(lightlistener);
	}

	@Override
	public void rend() {
		// getStringExtra returns null when the extra is absent, replacing the empty default.
		mylogoid = getIntent().getStringExtra("mylogoid");
		localimageType = getIntent().getIntExtra("localimageType", 0);
		player = new ZuvAudioPlayer(addiolistener);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		// The preview fills the display width and the display height minus 90 pixels; on a
		// 720x1280 display it becomes 720x1190.
		lp.width = width;
		lp.height = height - 90;
		mSurfaceView.setLayoutParams(lp);
		zuvcamera = new ZuvCamera(this, cameralistener);
		// Asks for 1280x720 output at quality 100 from the back camera with continue mode off,
		// then attaches the preview to the surface.
		zuvcamera.setSize(1280, 720);
		zuvcamera.setQuality(100);
		zuvcamera.setContinueMode(false);
		zuvcamera.setBackCamera();
		zuvcamera.rendView(mSurfaceView);
	}

	@Override
	public void post() {

	}

	/**
	 * 切换拍照前后的按钮布局，show 为 true 时显示拍照前布局
	 */
	public void rendUI(boolean show) {
		rl_camera_after.setVisibility(show ? View.GONE : View.VISIBLE);
		rl_camera_before.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// 按键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean used = false;
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			// The hardware camera key shoots like the perform button, switching to save and retake.
			rendUI(false);
			// Unlike the back key, the camera key is consumed here and never reaches
			// super.onKeyDown.
			zuvcamera.takepicture();
			used = true;
		} else {
			// Back sets the same CRCA_SUCESS result with an empty intent as the cancel button and
			// finishes, then still passes the key to super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				setResult(CRCA_SUCESS, intent);
				finish();
			}
			used = super.onKeyDown(keyCode, event);
		}
		return used;
	}

	// 选择操作
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every button and the preview surface; a tap on the surface
			// matches no case and does nothing.
			switch (v.getId()) {
			case R.id.bt_profilecamera_cancel:
				Intent intent = new Intent();
				setResult(CRCA_SUCESS, intent);
				finish();
				break;
			case R.id.bt_profilecamera_perform: {
				rendUI(false);
				zuvcamera.takepicture();

			}
				break;
			case R.id.bt_profilecamera_duck:
				// If prepare throws, the trace is printed and start is still called on the player.
				try {
					player.prepare(getAssets(), "duck.wav");
				} catch (Exception e) {
					e.printStackTrace();
				}
				player.start();
				break;
			case R.id.bt_profilecamera_retalk:
				// Retake restarts the preview and returns to the before-shot layout.
				zuvcamera.restart();
				rendUI(true);
				break;
			case R.id.bt_profilecamera_save: {
				// The progress shown here is hidden again as soon as onSaveBitmap is entered,
				// before compression finishes.
				showProgress(true);
				zuvcamera.save();
				// 另起线程进行数据的保存
			}
				break;
			default:
				break;

			}
		}
	};

	// 设置SeekBar 监听
	SeekBar.OnSeekBarChangeListener seekbarlistener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The progress value, from 0 to the max set in onSetMaxZoom, goes straight to the
			// camera as the zoom level.
			zuvcamera.zoom(progress);
		}

	};

	CompoundButton.OnCheckedChangeListener lightlistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mLightBtn.setChecked(isChecked);
			// The toggle state is passed directly to the camera light.
			zuvcamera.light(isChecked);
		}
	};

	/**
	 * 后台存储完成判断
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the image path posted by onSaveBitmap. Creating the notifier starts the
			// scan, which ends by opening the crop screen.
			String imageurl = (String) msg.obj;
			new MediaScannerNotifier(imageurl);

		}
	};
	/**
	 * 摄像监听
	 */
	ZuvCamera.ZuvCameraListener cameralistener = new ZuvCamera.ZuvCameraListener() {

		// 设置缩放条的最大值
		@Override
		public void onSetMaxZoom(int maxzoom) {
			mZoomBar.setMax(maxzoom);

		}

		// 拍照完成后会调用次接口，请在这里存储Bitmap
		@Override
		public boolean onSaveBitmap(final Bitmap bitmap) {
			// The progress is hidden right away while compression continues on the worker thread.
			showProgress(false);					
			new Thread() {
				@Override
				public void run() {				
					String imgurl = application.getUserImageFilePath();
					// When compress returns false, nothing is posted, so no scan runs and the
					// activity stays on the after-shot layout.
					if (ImageUtils.compress(bitmap, imgurl, 1280, 720,
							245760)) {
						mHandler.obtainMessage(USE_PICTURE, imgurl).sendToTarget();
					}
				}
			}.start();
			// Returns true whether or not the background save later succeeds.
			return true;
		}

		// 返回预览时的旋转角度
		@Override
		public int getRatation() {
			WindowManager wm = (WindowManager) ProfileCameraActivity.this
					.getSystemService(Context.WINDOW_SERVICE);
			// getRotation returns a Surface rotation constant from 0 to 3, not degrees.
			return wm.getDefaultDisplay().getRotation();
		}
	};
	// 音频播放监听
	ZuvAudioPlayer.Listener addiolistener = new ZuvAudioPlayer.Listener() {
		@Override
		public void onCompleted() {
		}

		@Override
		public void onErrored() {
		}

		@Override
		public void onPrepared() {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}
	};

	/**
	 * 照片存储后通知媒体库扫描
	 * 
	 */
	public class MediaScannerNotifier implements
			MediaScannerConnection.MediaScannerConnectionClient {
		/**
		 * The constructor connects. scanFile can only run after onMediaScannerConnected, and
		 * onScanCompleted disconnects before moving on to cropping.
		 */
		MediaScannerConnection mediaScannerConnection;
		String imageurl;

		MediaScannerNotifier(String imageurl) {
			this.imageurl = imageurl;
			mediaScannerConnection = new MediaScannerConnection(
					ProfileCameraActivity.this, this);
			mediaScannerConnection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			// The file is scanned with MIME type image/jpg.
			mediaScannerConnection.scanFile(imageurl, "image/jpg");

		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mediaScannerConnection.disconnect();
			Intent intent = new Intent(ProfileCameraActivity.this,
					ProfileCutPicturesActivity.class);
			intent.putExtra("mylogoid", mylogoid);
			// localimageType is forwarded as received; the crop screen loads an image only for its
			// camera or album types.
			intent.putExtra("localimageType", localimageType);
			intent.putExtra("localimageUrl", imageurl);
			startActivity(intent);
			finish();
		}

	}
}
