/*
 * Startup screen that waits for external storage write permission, then asks the server for the
 * latest app version before leaving for the next screen. If the server's version code is higher
 * than the installed one, a dialog offers the update. Accepting downloads the APK with a progress
 * dialog, checks its MD5 and launches the installer. Every other outcome calls procNext, which
 * opens the container screen for a stored child or the logon screen. The progress views built by
 * showUpdataProgress are shared by the download callbacks and mhandler, so they must exist before
 * procDownloadFile starts.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.lang.StringUtils;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.permissions.PermissionsChecker;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.util.CustomDialog;
import cn.selrilia.android.easyhome.child.util.FileIntent;

import com.mykidedu.android.common.persist.User;
import com.mykidedu.android.common.persist.Version;
import com.mykidedu.android.common.response.impl.AppUpdateLatest;
import com.mykidedu.android.common.smarthttp.SmartCallback;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.smarthttp.SmartFileCallback;
import com.mykidedu.android.common.smarthttp.SmartParams;
import com.mykidedu.android.common.ui.utility.CodecUtils;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainerActivity extends UBaseActivity implements EasyPermissions.PermissionCallbacks {

	/**
	 * Per-instance logger, used for the version-check failure and the download checksum traces.
	 */
	private Logger logger = LoggerFactory.getLogger(MainerActivity.class);

	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private PermissionsChecker m_PermissionsChecker;
	private User m_user;

	private CustomDialog dl_checkversion;
	private CustomDialog dl_progress;
	private TextView tv_updataprogress_msg;
	private ProgressBar pb_updataprogress;

	/**
	 * Message code that marks a progress update for mhandler.
	 */
	private static final int PRECSS = 873;
	/**
	 * Last percentage sent to mhandler, so the same percentage is not posted twice.
	 */
	private int templet = 0;
	/**
	 * Set once the permission is held, so the version check starts at most once per activity
	 * instance.
	 */
	private boolean m_verchecked = false;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// The fullscreen flags are set before the layout is inflated by init.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.init(R.layout.activity_mian);
		this.m_application = (MyKidApplication) getApplication();
		this.m_smartclient = new SmartClient(m_application);
		this.m_PermissionsChecker = new PermissionsChecker(this);

		this.m_user = m_application.getUser_2();
		initSystemBar(R.color.main_bg_color);
	}

	@Override
	public void find() {
	}

	@Override
	public void bind() {
	}

	@Override
	public void rend() {
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
	}

	/**
	 * Request code for the external storage permission
	 */
	private static final int PERMISSIONS_STORAGE = 5;

	@Override
	protected void onResume() {
		super.onResume();
		if (m_verchecked) {
			// The version is checked once; coming back from the next screen or the installer starts nothing.
			return;
		}
		// onPermissionsGranted does nothing, so after a grant the check is left to onResume, which
		// runs again once the system permission dialog closes.
		if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			m_verchecked = true;
			this.procCheckVer();
		} else {
			EasyPermissions.requestPermissions(this,
					"请打开 SD卡存储 权限，否则无法使用。\n需要再请求一次吗？",
					PERMISSIONS_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Sends the app type, installed version code and OS type to the update endpoint; the answer
	 * decides between the update dialog and procNext.
	 */
	private void procCheckVer() {
		SmartParams params = new SmartParams();
		params.put("apptype", m_application.getAppType());
		params.put("appvercode", m_application.getAppVerCode());
		params.put("ostype", "android");
		params.put("osvercode", 1);
		String url = m_application.getApisServerURL() + "/app/update/latest";
		m_smartclient.get(url, params, new SmartCallback<AppUpdateLatest>() {

			@Override
			public void onSuccess(int statusCode, AppUpdateLatest result) {

				if(result.getData()!=null){
					final Version ver = result.getData();
					if(ver != null){
						int newvercode = ver.getAppvercode();
						int curvercode = m_application.getAppVerCode();
						// Only a strictly higher server code offers an update; for example, server
						// 12 against installed 12 goes straight on.
						if(newvercode > curvercode){
							procNewVerUpdate(ver);
						}else{
							procNext();
						}
					}else{
						procNext();
					}
				}else{
					procNext();
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				// A failed request never blocks startup: the app moves on with the installed
				// version.
				procNext();
				logger.error("failure : " + statusCode + "," + message);
			}
		}, AppUpdateLatest.class, false, false);
	}

	/**
	 * Builds a message from the server's version name, code and description, for example "v 1.2
	 * (build 12)". The dialog cannot be dismissed by Back or an outside touch, so one of its two
	 * buttons must be pressed.
	 */
	private void procNewVerUpdate(final Version ver){
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本: v ");
		sb.append(ver.getAppvername());
		sb.append(" (build ");
		sb.append(ver.getAppvercode());
		sb.append("), 是否更新?");
		sb.append("\n"+ ver.getDescription());

		dl_checkversion = new CustomDialog(this, R.style.cDialog);
		dl_checkversion.setContentView(R.layout.dialog_checkversion);

		TextView tv_version_msg = (TextView) dl_checkversion.findViewById(R.id.tv_version_msg);
		Button bt_version_cancel = (Button) dl_checkversion.findViewById(R.id.bt_version_cancel);
		Button bt_version_updata = (Button) dl_checkversion.findViewById(R.id.bt_version_updata);

		dl_checkversion.setCancelable(false); /** setCancelable: false,无法用返回键调用取消 */
		dl_checkversion.setCanceledOnTouchOutside(false); /** setCanceledOnTouchOutside: false,点击屏幕其他地方无效 */
		tv_version_msg.setText(sb.toString());

		/** 取消升级 */
		bt_version_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					procNext();
					dl_checkversion.dismiss();
				}
			});
			
		bt_version_updata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){

					// showUpdataProgress must run first because it creates dl_progress and the
					// progress views that procDownloadFile and its callbacks use.
					showUpdataProgress();
					procDownloadFile(ver);

					dl_checkversion.dismiss();
				}
			});

		dl_checkversion.show();
	}

	/**
	 * Restores the stored child's info and token into the application before opening the
	 * container, so later screens see a logged-in session.
	 */
	private void procNext(){
		logger.info("[procNext]");
		ChildInfo childInfo = m_application.getDBChildInfo();
		if (childInfo != null) {
			m_application.setChildInfo(childInfo);
			m_application.setToken(childInfo.getToken(), childInfo.getExpireTime());
			Intent intent_container = new Intent(this, ContainerActivity.class);
			// SINGLE_TOP reuses a container already at the top of the task instead of stacking a
			// second one.
			intent_container.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent_container);
		} else {
			startActivity(new Intent(this, UserLogonActivity.class));
		}
	}

	private void showUpdataProgress(){
		dl_progress = new CustomDialog(this, R.style.cDialog);
		dl_progress.setContentView(R.layout.dialog_updata_progress);

		dl_progress.setCancelable(false); /** setCancelable: false,无法用返回键调用取消 */
		dl_progress.setCanceledOnTouchOutside(false); /** setCanceledOnTouchOutside: false,点击屏幕其他地方无效 */

		tv_updataprogress_msg = (TextView) dl_progress.findViewById(R.id.tv_updataprogress_msg);
		pb_updataprogress = (ProgressBar) dl_progress.findViewById(R.id.pb_updataprogress);

		// The text starts at 0% because onProgress never posts 0: templet already holds 0.
		tv_updataprogress_msg.setText("完成0%");
	}

	private void procDownloadFile(final Version ver){
		dl_progress.show();

		// The APK goes under the storage root in /easyhome/update, named from the app type and the
		// new version code; for build 12 the name ends in "-12.apk".
		String path = StorageUtil.getAvaRoot() + "/easyhome/update";
		String name = "zuv-"+m_application.getAppType()+"-"+ver.getAppvercode()+".apk";

		// The folder is created before the download so the target file can be written.
		FileIoUtil.makeFolder(path);

		final File file = new File(path, name);
		final String md5=ver.getFilemd5();
		final String url = ver.getAppurl();
		logger.info("URL: " + url + ", File: " + file.getPath());
		this.m_smartclient.file(url, file, new SmartFileCallback() {

				// Total size reported by onLength; onProgress divides by it to get the percentage.
				private long length = 0;

				@Override
				public void onFailure(String message) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					dl_progress.dismiss();
					procNext();
				}

				@Override
				public void onSuccess(File result) {

					dl_progress.dismiss();

					// When the result is null or the file is absent, neither branch runs and only
					// the progress dialog is dismissed.
					if (result != null && file.exists()) {
						String apkmd5 = CodecUtils.md5(file);
						logger.info("apkmd5 : "+apkmd5);
						logger.info("md5 : "+md5);
						// The installer starts only when the server sent a non-empty MD5 that
						// matches the file's digest, ignoring case; otherwise the user is told the
						// file is damaged and startup continues.
						if(StringUtils.NotEmpty(md5) && md5.equalsIgnoreCase(apkmd5)){
							// Request code 611 is matched in onActivityResult, so startup
							// continues when the installer returns.
							startActivityForResult(FileIntent.getInstallIntent(MainerActivity.this, result), 611);
						}else{
							runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(MainerActivity.this,"文件有损坏,请重新下载！", Toast.LENGTH_SHORT).show();
										procNext();
									}
								});
						}
					}
				}

				@Override
				public void onLength(long length) {
					pb_updataprogress.setMax((int) length);
					this.length = length;
				}

				@Override
				public void onProgress(long size) {
					pb_updataprogress.setProgress((int) size);
					// Integer percentage of the total. For example, 3,000 of 10,000 bytes gives
					// 30, which is even and differs from templet, so it is posted. 31 is skipped
					// because only even values are shown.
					long incr = (100 * size) / this.length;
					if (incr % 2 == 0 && templet != ((int) incr)) {
						// The label is updated through mhandler rather than directly. The
						// percentage travels in msg.obj.
						MainerActivity.this.mhandler.obtainMessage(PRECSS, (int) incr).sendToTarget();
						templet = (int) incr;
					}
				}
			}, false);
	}

	/**
	 * InnerClass Handler
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PRECSS) {
				tv_updataprogress_msg.setText("完成" + msg.obj + "%");
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Continues startup after the installer returns, whatever its result code.
		if(requestCode == 611){
			procNext();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

		switch(requestCode){
			// The app cannot run without storage, so a refusal ends the activity.
			case PERMISSIONS_STORAGE:{
				toast("您已拒绝使用 存储 权限。");
				finish();
				break;
			}
			default:break;
		}

		// When the user has chosen not to be asked again, the dialog points them to the app's
		// system settings instead.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).setRationale(getString(R.string.string_main_help_text)).setTitle("提示").build().show();
		}
	}

	/**
	 * 权限对话框
	 */
	private CustomDialog dl_permissions;
	/**
	 * Reuses the version dialog layout, replacing its text and the update button's label. Cancel
	 * closes the activity; the other button opens the app's detail settings page.
	 */
	private void showPermissionsDialog(){

		dl_permissions = new CustomDialog(this, R.style.cDialog);
		dl_permissions.setContentView(R.layout.dialog_checkversion);

		TextView tv_permissions_msg = (TextView) dl_permissions.findViewById(R.id.tv_version_msg);
		Button bt_permissions_cancel = (Button) dl_permissions.findViewById(R.id.bt_version_cancel);
		Button bt_permissions_toset = (Button) dl_permissions.findViewById(R.id.bt_version_updata);

		tv_permissions_msg.setText(R.string.string_public_help_text);
		bt_permissions_toset.setText(R.string.setting);

		/** 取消并退出 */
		bt_permissions_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					finish();
					dl_permissions.dismiss();
				}
			});
			
		bt_permissions_toset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					startActivity(getAppDetailSettingIntent());
					dl_permissions.dismiss();
				}
			});
		
		dl_permissions.setCancelable(false); /** setCancelable: false,无法用返回键调用取消 */
		dl_permissions.setCanceledOnTouchOutside(false); /** setCanceledOnTouchOutside: false,点击屏幕其他地方无效 */

		dl_permissions.show();
	}
	
}
