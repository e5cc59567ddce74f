/*
 * Shows the child's profile screen (avatar, name, credits, app version) and handles changing the
 * avatar and checking for app updates. Credits are fetched over HTTP on every resume, and the
 * result also refreshes the stored user info. Version checks and avatar uploads go out as EventBus
 * requests, and their answers come back through the onEventMainThread overloads. Those answers are
 * matched to this screen by result code, or by the event id kept in mylogoid. An update downloads
 * the APK with live progress in a dialog and a notification, checks its MD5, then starts the
 * installer.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.lang.StringUtils;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.util.CustomDialog;
import cn.selrilia.android.easyhome.child.util.FileIntent;
import cn.selrilia.android.easyhome.child.view.MImageView;

import com.google.gson.Gson;
import com.mykidedu.android.common.EventIdRender;
import com.mykidedu.android.common.event.EventCheckVersionReq;
import com.mykidedu.android.common.event.EventCheckVersionRes;
import com.mykidedu.android.common.event.EventUploadFileRes;
import com.mykidedu.android.common.persist.Version;
import com.mykidedu.android.common.response.Result;
import com.mykidedu.android.common.response.impl.AccountUserGet;
import com.mykidedu.android.common.smarthttp.SmartCallback;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.smarthttp.SmartFileCallback;
import com.mykidedu.android.common.smarthttp.SmartParams;
import com.mykidedu.android.common.ui.utility.CodecUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 个人中心
public class ProfileActivity extends UBaseActivity {

	/**
	 * Used as Message.what so mhandler can tell download-progress messages apart from other
	 * messages.
	 */
	private static final int PROGRESS = 0x369;
	private Logger logger = LoggerFactory.getLogger(ProfileActivity.class);
	private RelativeLayout rl_profile_score;
	private RelativeLayout rl_profile_avatar;
	private RelativeLayout rl_profile_update;
	private RelativeLayout rl_profile_setting;
	private MImageView iv_profile_avatar;//头像

	private TextView tv_profile_name;
	private TextView tv_profile_score;
	private TextView tv_profile_version;
	private Button bt_profile_back;

	private NotificationManager notifyMgr;
	private NotificationCompat.Builder builder;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private MyKidApplication m_application;
	private ChildInfo childInfo;
	/**
	 * Event id made when the avatar dialog is opened; later upload results count only if their
	 * event id equals it.
	 */
	private String mylogoid = "";
	private SmartClient m_smartclient;

	// 版本更新
	public ProgressDialog pBar;
	private CustomDialog dialog_checkversion;
	private CustomDialog dialog_updataed;
	private CustomDialog dialog_progress;
	private ProgressBar pb_updataprogress;
	private TextView tv_updataprogress_msg;

	/**
	 * One shared listener for every clickable view, switching on the view id; the score row is
	 * bound to it but has no case, so its clicks fall to default and do nothing.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_profile_avatar:
			case R.id.iv_profile_avatar:
				Intent intent=new Intent();
				// A fresh id is made on each avatar click, so a result for an earlier upload no
				// longer matches mylogoid and is ignored.
				mylogoid = String.valueOf(EventIdRender.render());
				intent.putExtra("mylogoid", mylogoid);
				intent.setClass(ProfileActivity.this, ProfileChangeLogoDialogActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_profile_update:
				checkver();
				break;
			case R.id.rl_profile_setting:
				startActivity(new Intent(ProfileActivity.this, ProfileSettingActivity.class));
				break;
			case R.id.bt_profile_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Last percentage sent to mhandler; lives on the activity, so its value carries over from one
	 * download to the next.
	 */
	private int temp = 0;// 上次发送的下载进度百分比

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profile);
		
		m_application = (MyKidApplication) getApplication();
		m_smartclient=new SmartClient(m_application);
		
		//GreenRobo注册Event事件
		EventBus.getDefault().register(this);
	}

	@Override
	public void find() {
		rl_profile_score=(RelativeLayout) findViewById(R.id.rl_profile_score);
		rl_profile_avatar=(RelativeLayout) findViewById(R.id.rl_profile_avatar);
		rl_profile_update=(RelativeLayout) findViewById(R.id.rl_profile_update);
		rl_profile_setting=(RelativeLayout) findViewById(R.id.rl_profile_setting);
		iv_profile_avatar=(MImageView) findViewById(R.id.iv_profile_avatar);
		tv_profile_name=(TextView) findViewById(R.id.tv_profile_name);
		tv_profile_score=(TextView) findViewById(R.id.tv_profile_score);
		tv_profile_version=(TextView) findViewById(R.id.tv_profile_version);
		bt_profile_back=(Button) findViewById(R.id.bt_profile_back);
	}

	@Override
	public void bind() {
		iv_profile_avatar.setOnClickListener(onClickListener);
		rl_profile_score.setOnClickListener(onClickListener);
		rl_profile_update.setOnClickListener(onClickListener);
		rl_profile_avatar.setOnClickListener(onClickListener);
		rl_profile_setting.setOnClickListener(onClickListener);
		bt_profile_back.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		// Image loader and options are needed by showHeadPortrait, so avatar display depends on
		// this method having run first.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.ic_logon_userlogo)// 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.mipmap.ic_logon_userlogo)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.mipmap.ic_logon_userlogo)// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中,沒有此方法 则默认为false
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();
		
		childInfo = m_application.getChildInfo();
		
		// Shows e.g. "V1.2.0" when a version name exists, else leaves the label blank.
		tv_profile_version.setText(StringUtils.NotEmpty(m_application.getAppVerName()) ? "V"+m_application.getAppVerName() : "");
	}

	@Override
	public void onResume() {
		// Avatar, name and credits are reloaded on each resume, so changes made in other screens
		// show up on return.
		super.onResume();
		showHeadPortrait();
		getCredits();
	}
	
	@Override
	public void post() {
	}

	@Override
	public void destroy() {
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Does nothing when no child info is loaded; the name label is only overwritten with a
	 * non-empty name.
	 */
	private void showHeadPortrait() {
		if(childInfo!=null){
			String studentAvatar = StringUtils.NotEmpty(childInfo.getStudentAvatar()) ? m_application.getFileURL(childInfo.getStudentAvatar(), 1) : "drawable://" + R.mipmap.ic_logon_userlogo;
			imageLoader.displayImage(studentAvatar, iv_profile_avatar, options);
			if(StringUtils.NotEmpty(childInfo.getStudentName())){
				tv_profile_name.setText(childInfo.getStudentName());
			}
		}
		
	}
	
	/**
	 * Sends a GET to the user resource for the current child; nothing is sent when childInfo is
	 * null.
	 */
	private void getCredits() {
		if(childInfo!=null){
			String serviceUrl=m_application.getApisServerURL()+"/account/users/"+childInfo.getUserId();
			SmartParams params=new SmartParams();
			m_smartclient.get(serviceUrl, params, new SmartCallback<AccountUserGet>(){
				@Override
				public void onSuccess(int statusCode, AccountUserGet result) {
					if(result !=null && result.getData() != null){
						// The whole user record is saved as JSON to shared preferences, even when
						// it carries no credits.
						String jsonStr= new Gson().toJson(result.getData());
						m_application.saveUserInfoToSharePref(jsonStr);
						tv_profile_score.setText(StringUtils.NotEmpty(result.getData().getCredits()) ? result.getData().getCredits() : "0");
						if(StringUtils.NotEmpty(result.getData().getCredits())){
							// Only a non-empty credits string is parsed and stored; an empty one
							// shows "0" but leaves the cached credits as they were.
							childInfo.setCredits(Long.valueOf(result.getData().getCredits()));
							m_application.setChildInfo(childInfo);
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, String message) {
					logger.info("获取积分失败:"+message);
					// Status codes 1006 and 4 are both passed to tokenInvalid; any other failure
					// is only logged.
					if(statusCode == 1006 || statusCode == 4){
						tokenInvalid();
					}
				}
			}, AccountUserGet.class);
		}
		
	}
	
	/** 
	 * 检查版本
	 */
	private void checkver() {
		logger.info("checkver");
		EventBus.getDefault().post(new EventCheckVersionReq());
		// The update row stays disabled until a check-version result arrives, so repeated taps
		// can't send overlapping requests.
		rl_profile_update.setEnabled(false);
	}

	// 主UI线程处理方法
	public void onEventMainThread(EventCheckVersionRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		logger.info("res : " + code);
		// Re-enabled whatever the outcome, including failures.
		rl_profile_update.setEnabled(true);

		if (code == 1 && res.getVersion() != null) {
			Version ver = res.getVersion();
			int newvercode = ver.getAppvercode();
			int curvercode = m_application.getAppVerCode();
			String curvername = m_application.getAppVerName();
			// Only a strictly higher code counts as new: server 12 against installed 11 opens the
			// update prompt, while 11 against 11 shows the up-to-date dialog.
			if (newvercode > curvercode) {
				procNewVerUpdate(ver); // 需要更新处理
			} else {
				procNotVerUpdate(curvercode, curvername); // 无需更新处理
			}
		} else {
			// On failure a toast appears only when the result carries a message; otherwise the tap
			// fails silently.
			if (StringUtils.NotEmpty(msg)) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 
	 * 无需更新 弹出框
	 */
	private void procNotVerUpdate(int vercode, String vername) {
		// Builds text such as "当前版本: v 1.0 (build 5)," followed by the up-to-date line.
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本: v ");
		sb.append(vername);
		sb.append(" (build ");
		sb.append(vercode);
		sb.append("),\n已是最新版,无需更新!");

		dialog_updataed = new CustomDialog(this, R.style.cDialog);
		dialog_updataed.setContentView(R.layout.dialog_updataed);

		TextView tv_updataed_msg = (TextView) dialog_updataed.findViewById(R.id.tv_updataed_msg);
		Button bt_updataed_determine = (Button) dialog_updataed.findViewById(R.id.bt_updataed_determine);
		tv_updataed_msg.setText(sb.toString());
		bt_updataed_determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_updataed.dismiss();
			}
		});
		dialog_updataed.show();
	}

	/** 
	 * 更新提示弹出框
	 */
	@SuppressLint("InflateParams")
	private void procNewVerUpdate(final Version ver) {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本: v ");
		sb.append(ver.getAppvername());
		sb.append(" (build ");
		sb.append(ver.getAppvercode());
		sb.append("), 是否更新?");
		// The server description follows on its own line; a null description is appended as the
		// text "null".
		sb.append("\n"+ver.getDescription());

		dialog_checkversion = new CustomDialog(this, R.style.cDialog);
		dialog_checkversion.setContentView(R.layout.dialog_checkversion);

		TextView tv_version_msg = (TextView) dialog_checkversion.findViewById(R.id.tv_version_msg);
		Button bt_version_cancel = (Button) dialog_checkversion.findViewById(R.id.bt_version_cancel);
		Button bt_version_updata = (Button) dialog_checkversion.findViewById(R.id.bt_version_updata);
		tv_version_msg.setText(sb.toString());
		bt_version_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_checkversion.dismiss();
			}
		});
		bt_version_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is built here but not shown; download progress is shown
				// through dialog_progress and the notification.
				pBar = new ProgressDialog(ProfileActivity.this);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.setCancelable(false);
				pBar.setCanceledOnTouchOutside(false);
				
				notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				builder = new NotificationCompat.Builder(ProfileActivity.this);
				builder.setContentTitle("版本下载");
				builder.setContentText("正在下载...");
				builder.setTicker("开始下载新版本");
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				builder.setProgress(0, 0, true);
				// Notification id 0 is used for every notify in the download flow, so each call
				// replaces the same notification rather than adding another.
				notifyMgr.notify(0, builder.build());

				// The progress dialog must exist before procDownloadFile, which shows it and
				// writes into its bar and label.
				showupdataProgress(); // 显示更新进程条
				procDownloadFile(ver); // 文件下载
				dialog_checkversion.dismiss();
			}
		});
		dialog_checkversion.show();
	}

	/** 
	 * 显示更新进度条
	 */
	private void showupdataProgress() {
		// Cannot be cancelled by back or outside touch, so it stays until the download succeeds or
		// fails.
		dialog_progress = new CustomDialog(this, R.style.cDialog);
		dialog_progress.setContentView(R.layout.dialog_updata_progress);
		dialog_progress.setCancelable(false);
		dialog_progress.setCanceledOnTouchOutside(false);

		tv_updataprogress_msg = (TextView) dialog_progress.findViewById(R.id.tv_updataprogress_msg);
		pb_updataprogress = (ProgressBar) dialog_progress.findViewById(R.id.pb_updataprogress);
		tv_updataprogress_msg.setText("完成0%");
		
		notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("版本下载");
		builder.setContentText("正在下载...");
		builder.setTicker("开始下载新版本");
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		// Progress (0, 0, true) shows an indeterminate bar until onLength reports the real size.
		builder.setProgress(0, 0, true);
		notifyMgr.notify(0, builder.build());
	}

	/** 
	 * 文件下载
	 */
	private void procDownloadFile(final Version ver) {
		
		// Expects showupdataProgress to have built dialog_progress first.
		dialog_progress.show();
		
		String path = StorageUtil.getAvaRoot() + "/easyhome/update";
		// The file name includes the app type and the new version code, so each version downloads
		// to its own file in the update folder.
		String name = "zuv-"+ m_application.getAppType() + "-"+ ver.getAppvercode() + ".apk";
		FileIoUtil.makeFolder(path);
		final File file = new File(path, name);
		
		final String md5 = ver.getFilemd5();
		final String url = ver.getAppurl();
		logger.info("URL: " + url + ", File: " + file.getPath());
		// The callback holds the total length from onLength so onProgress can turn bytes into a
		// percentage.
		m_smartclient.file(url, file, new SmartFileCallback() {
			private long length = 0;

			@Override
			public void onSuccess(File result) {
				dialog_progress.dismiss();

				if (file.exists()) {
					String apkmd5 = CodecUtils.md5(file);
					logger.info(apkmd5 + " : " + apkmd5);
					logger.info(md5 + " : " + md5);
					
					// Installs only when the server gave an MD5 and it matches the downloaded
					// file, ignoring letter case; an empty server MD5 is treated as corrupt.
					if (StringUtils.NotEmpty(md5) && md5.equalsIgnoreCase(apkmd5)) {
						int defaults = Notification.DEFAULT_LIGHTS
								| Notification.DEFAULT_SOUND
								| Notification.DEFAULT_VIBRATE;
						builder.setDefaults(defaults);
						// The same install intent goes into the notification, for a later tap, and
						// is also started right away.
						Intent intent = FileIntent.getInstallIntent(ProfileActivity.this,result);
						PendingIntent updatePendingIntent = PendingIntent.getActivity(ProfileActivity.this, 0, intent, 0);
						builder.setContentIntent(updatePendingIntent);
						builder.setContentText("下载完成,点击安装")
								.setProgress(0, 0, false);
						notifyMgr.notify(0, builder.build());

						if (result != null && result.exists()) {
							startActivity(intent);
						}

					} else {
						// The corrupt-file toast is posted through runOnUiThread to make sure it
						// runs on the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ProfileActivity.this,
										"文件有损坏,请重新下载！", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}
			}

			@Override
			public void onLength(long length) {
				// The dialog bar counts bytes, while the notification counts percent on a 0–100
				// scale.
				pb_updataprogress.setMax((int) length);
				this.length = length;
				
				builder.setProgress(100, 0, false)
				.setContentInfo("0%");
				notifyMgr.notify(0, builder.build());
			}

			@Override
			public void onProgress(long size) {
				pb_updataprogress.setProgress((int) size);
				// Percent is floored by integer division: 260,000 of 1,000,000 bytes gives 26.
				long incr = (100 * size) / this.length;
				
				// Only even percentages that differ from the last one sent are posted. With a
				// 1,000,000-byte file, 25% is skipped and 26% is sent once, which keeps
				// notification updates to about fifty.
				if (incr % 2 == 0 && temp != (int) incr) {
					// The label text goes through mhandler so it is set on the main thread; the
					// payload is the boxed percentage.
					mhandler.obtainMessage(PROGRESS, (int) incr).sendToTarget();
					temp = (int) incr;
					
					builder.setProgress(100, (int) incr, false)
					.setContentInfo(incr + "%");
					notifyMgr.notify(0, builder.build());
				}
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				dialog_progress.dismiss();
			}
		}, false);
	}

	/**
	 * Built with the default constructor while the activity is created, so it handles messages on
	 * the main looper.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PROGRESS) {
				tv_updataprogress_msg.setText("完成" + msg.obj + "%");
			}
		}
	};
	
	/**
	 * Handles results of the upload started from the avatar dialog; only results whose event id
	 * equals mylogoid are acted on.
	 */
	public void onEventMainThread(EventUploadFileRes res){	
		if (res.getResultCode() == 1) {
			// 第三方文件上传
			if (childInfo != null) {
				if (res.getEventId().equals(mylogoid)) {
					Map<String, String> map = res.getFileMap();
					String userLogoURL = "";
					// When the map has more than one entry, the loop leaves the last value seen;
					// an empty map leaves an empty URL, which is still sent.
					for (Map.Entry<String, String> entry : map.entrySet()) {
						userLogoURL = entry.getValue();
					}
					sendHeadPortrait(userLogoURL);
				}
			}
		} else {
			// Failure is shown only for result code 0 on this screen's own event id; other codes
			// are ignored.
			if (res.getResultCode() == 0 && res.getEventId().equals(mylogoid)) {
				Toast.makeText(this, "头像发送失败:"+res.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void sendHeadPortrait(final String userLogoURL){
		if (childInfo != null) {
			String serviceUrl=m_application.getApisServerURL()+"/account/users/"+childInfo.getUserId();
			SmartParams params=new SmartParams();
			// An empty nickname is sent along with the new icon file in the same POST.
			params.put("nickname", "");
			params.put("iconfile", userLogoURL);
			
			m_smartclient.post(serviceUrl, params,new SmartCallback<Result>(){
				@Override
				public void onFailure(int statusCode, String message) {
					logger.error("GroupShare failure : "+statusCode+","+message);
					Toast.makeText(ProfileActivity.this, "头像修改失败", Toast.LENGTH_SHORT).show();
					
					if(statusCode == 1006 || statusCode == 4){
						tokenInvalid();
					}
				}

				@Override
				public void onSuccess(int statusCode, Result result) {
					// The new avatar is written to both the in-memory and the database child info
					// before the view is redrawn, so later screens and restarts see it.
					childInfo.setStudentAvatar(userLogoURL);
					m_application.setChildInfo(childInfo);
					m_application.saveDBChildInfo(childInfo);
					
					Toast.makeText(ProfileActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
					showHeadPortrait();
				}
			}, Result.class);
		}
	}
	
}
