/*
 * Loads a picture from the path in the starting intent into a square, fixed-ratio crop view. The
 * user can rotate it and cut a crop, which is previewed in a separate image view. Send saves the
 * last crop as a JPEG and posts an upload request on the default EventBus, then finishes. The
 * aspect ratio fields survive a restart through the saved state, but rend always uses the fixed
 * default ratio.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.cropper.CropImageView;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.util.UIProgressUtil;

import com.mykidedu.android.common.event.EventUploadFileReq;
import com.mykidedu.android.common.persist.User;
import com.mykidedu.android.common.ui.utility.ImageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileCutPicturesActivity extends UBaseActivity {
	// Member Variables ////////////////////////////////////////////////////////

	private Context context = this;

	private CropImageView civ_cutpicture_cropimageview;// 裁剪控件
	private ImageView img_cutpicture_picture;// 用来显示裁剪后的图像
	private Button bt_cutpicture_rotating;// 旋转
	private Button bt_cutpicture_cut;// 裁剪
	private Button bt_cutpicture_send;// 发送

	// Saves the state upon rotating the screen/restarting the activity

	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

	// Sets the default aspect ratio

	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	/**
	 * The constant declared below is a compile-time constant, so both fields start at 10 despite
	 * the forward reference.
	 */
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

	// Static final constants

	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	private static final int ROTATE_NINETY_DEGREES = 90;

	// Instance variables
	private String localimageUrl;
	/**
	 * Null until the first cut; send refuses to save while it is null.
	 */
	private Bitmap croppedImage;
	private MyKidApplication application;
	private String mylogoid = "";
	private int localimageType = 0;
	private User user;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		setContentView(R.layout.activity_profilecutpictures);
		application = (MyKidApplication) getApplication();
		// The user may be null, in which case saveBitmap writes the file and finishes without
		// posting an upload.
		user = application.getUser_2();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Sets the current aspect ratio to the savedInstanceState
		savedInstanceState.putInt(ASPECT_RATIO_X, mAspectRatioX);
		savedInstanceState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Gets the new aspect ratio
		mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		// getInt yields 0 for a missing key.
		mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}

	@Override
	public void find() {
		civ_cutpicture_cropimageview = (CropImageView) findViewById(R.id.civ_cutpicture_cropimageview);
		img_cutpicture_picture = (ImageView) findViewById(R.id.img_cutpicture_picture);
		bt_cutpicture_rotating = (Button) findViewById(R.id.bt_cutpicture_rotating);
		bt_cutpicture_cut = (Button) findViewById(R.id.bt_cutpicture_cut);
		bt_cutpicture_send = (Button) findViewById(R.id.bt_cutpicture_send);
	}

	@Override
	public void bind() {
		bt_cutpicture_rotating.setOnClickListener(listener);
		bt_cutpicture_cut.setOnClickListener(listener);
		bt_cutpicture_send.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// A fixed 10:10 ratio keeps the crop square, whatever mAspectRatioX and mAspectRatioY hold.
		civ_cutpicture_cropimageview.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		civ_cutpicture_cropimageview.setFixedAspectRatio(true);

		localimageUrl = getIntent().getStringExtra("localimageUrl");
		localimageType = getIntent().getIntExtra("localimageType", 0);
		mylogoid = getIntent().getStringExtra("mylogoid");
		// Only a taken picture or an album photo loads an image. A taken picture is decoded at full
		// size, an album photo is scaled down within 1280x720. Any other type leaves the crop view
		// empty.
		switch (localimageType) {
		case MyKidConfig.CAMERA_TAKPICTURE:
			if(localimageUrl != null){
				// decodeFile decodes at full size and returns null for an unreadable file.
				Bitmap bt = BitmapFactory.decodeFile(localimageUrl);
				civ_cutpicture_cropimageview.setImageBitmap(bt);
			}
			break;
		case MyKidConfig.CAMERA_PHOTOALBUM:
			Bitmap smallBitmap =  ImageUtils.compress(localimageUrl, 1280, 720);
			if(smallBitmap != null){
				civ_cutpicture_cropimageview.setImageBitmap(smallBitmap);
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * 选择操作
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_cutpicture_rotating:
				civ_cutpicture_cropimageview
						.rotateImage(ROTATE_NINETY_DEGREES);

				break;
			case R.id.bt_cutpicture_cut:
				// Each cut replaces the previous crop; rotating afterwards does not change
				// croppedImage until the next cut.
				croppedImage = civ_cutpicture_cropimageview
						.getCroppedImage();			
				img_cutpicture_picture.setImageBitmap(croppedImage);

				break;
			case R.id.bt_cutpicture_send:
				if (croppedImage != null) {
					// The progress is shown, then saveBitmap runs synchronously on the UI thread.
					UIProgressUtil.showProgress(context);
					saveBitmap(croppedImage);
				}
				else {
					Toast.makeText(context, "请先截取头像", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void destroy() {
		
	}

	/**
	 * Holds the path of the last file saveBitmap wrote.
	 */
	String mylogo = "";
	
	@Override
	public void post() {

	}

	/**
	 * Writes the bitmap as a quality-90 JPEG to the user image path and requests an upload of that
	 * one file under mylogoid as a user logo. All of this runs on the calling thread.
	 */
	public void saveBitmap(Bitmap bitmap) {
		// This path comes from the same application call the camera screen uses for its output
		// file; any existing file there is deleted first.
		mylogo = application.getUserImageFilePath();
		
		File file = new File(mylogo);
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
				// The return value of compress is ignored, so a failed encode still reaches the
				// upload step.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			if (user != null) {
				// The request carries the user id, mylogoid as the event id, the user-logo file
				// type, and a one-item path list.
				EventUploadFileReq eventUploadFileReq = new EventUploadFileReq();
				eventUploadFileReq.setUserId(user.getUserId());
				eventUploadFileReq.setEventId(mylogoid);
				eventUploadFileReq.setFileType(MyKidConfig.FILETYPE_USERLOGO);
				List<String> mlist = new ArrayList<String>();
				mlist.add(mylogo);
				eventUploadFileReq.setFilePaths(mlist);
				EventBus.getDefault().post(eventUploadFileReq);

			}
			// Success closes the progress and finishes. Both failure branches keep the activity
			// open with a toast, so the user can send again.
			UIProgressUtil.cancelProgress();
			finish();
		} catch (FileNotFoundException e) {
			UIProgressUtil.cancelProgress();
			e.printStackTrace();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			UIProgressUtil.cancelProgress();
			e.printStackTrace();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
