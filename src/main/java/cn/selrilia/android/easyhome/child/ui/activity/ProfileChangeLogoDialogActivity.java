/*
 * Lets the user choose how to get a new avatar. The camera button opens ProfileCameraActivity and
 * closes this screen. The album button opens the system picker for a result, and a picked image's
 * file path then goes to ProfileCutPicturesActivity. Each forward passes on the caller's
 * "mylogoid" and a source-type constant.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.util.ContentMediaUtils;

/**
 * 更换头像: take a photo or pick one from the album; either goes on to the cropper with the
 * caller's "mylogoid".
 */
public class ProfileChangeLogoDialogActivity extends UBaseActivity {

	/**
	 * Request code that onActivityResult matches to recognize the picker's reply.
	 */
	private static final int REQUEST_PHOTOALBUM = 0x803;
	private Button bt_changelogo_camera, bt_changelogo_album, bt_changelogo_cancel;
	/**
	 * Replaced in prev by the intent extra, which is null if the caller sent none.
	 */
	private String mylogoid = "";

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profilechangelogo);
		mylogoid = getIntent().getStringExtra("mylogoid");
	}

	@Override
	public void find() {
		bt_changelogo_camera = (Button) findViewById(R.id.bt_changelogo_camera);
		bt_changelogo_album = (Button) findViewById(R.id.bt_changelogo_album);
		bt_changelogo_cancel = (Button) findViewById(R.id.bt_changelogo_cancel);
	}

	@Override
	public void bind() {
		bt_changelogo_camera.setOnClickListener(listener);
		bt_changelogo_album.setOnClickListener(listener);
		bt_changelogo_cancel.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		setCenterTitle("更换头像");
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_changelogo_camera: {
				Intent intent = new Intent(ProfileChangeLogoDialogActivity.this, ProfileCameraActivity.class);
				intent.putExtra("mylogoid", mylogoid);
				intent.putExtra("localimageType", MyKidConfig.CAMERA_TAKPICTURE);
				startActivity(intent);
				// Closes at once for the camera, but not for the album, because the album result
				// must come back here.
				finish();
			}
				break;
			case R.id.bt_changelogo_album: {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_PHOTOALBUM);
			}
				break;
			case R.id.bt_changelogo_cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a reply without data leaves the dialog open.
		if (requestCode == REQUEST_PHOTOALBUM && resultCode == Activity.RESULT_OK && data != null) {
			Intent intent = new Intent(this, ProfileCutPicturesActivity.class);
			intent.putExtra("mylogoid", mylogoid);
			intent.putExtra("localimageType", MyKidConfig.CAMERA_PHOTOALBUM);
			// Turns the picked content or file Uri into a path; this may be null when the provider
			// has no file path.
			intent.putExtra("localimageUrl", ContentMediaUtils.getPath(this, data.getData()));
			startActivity(intent);
			finish();
		}
	}
}
