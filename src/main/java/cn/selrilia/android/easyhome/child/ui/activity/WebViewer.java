/*
 * Hosts one web page in a SmartWebView and lets that page call native features through a
 * JavaScript object registered as webbridge. Through it the page can read user, child, school and
 * class data, and ask for uploads, downloads, payments, sharing, location, speech-to-text and
 * media viewers. Requests that leave the activity come back through onActivityResult or EventBus
 * events. Each result goes back into the page as a call to a global $_exec_notice_* function via
 * execute_webview_js, which posts onto _handler_. Because _handler_ is only created in rend,
 * everything that reports to the page needs rend to have run. Uploads carry task ids built by
 * make_taskid, so the upload result handler can keep its own events and recover the page nonce
 * with parse_taskid.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.wspace.widget.webview.SmartWebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.util.ContentMediaUtils;
import cn.selrilia.android.easyhome.child.util.ShareSDKUtils;
import cn.selrilia.android.easyhome.child.view.FileChooserPopWindow;

import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.mykidedu.android.common.IERRCode;
import com.mykidedu.android.common.event.EventH5Login;
import com.mykidedu.android.common.event.EventSpeechVoice;
import com.mykidedu.android.common.event.FileDownloadProduceEvent;
import com.mykidedu.android.common.event.FileDownloadResultEvent;
import com.mykidedu.android.common.event.FileUploadProduceEvent;
import com.mykidedu.android.common.event.FileUploadResultEvent;
import com.mykidedu.android.common.persist.Charge;
import com.mykidedu.android.common.persist.SmartFile;
import com.mykidedu.android.common.persist.User;
import com.mykidedu.android.common.response.Result;
import com.mykidedu.android.common.response.impl.PingChargeResult;
import com.mykidedu.android.common.smarthttp.SmartCallback;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.smarthttp.SmartParams;
import com.mykidedu.android.common.ui.listener.ViewRenderHandlerListener;
import com.mykidedu.android.common.ui.utility.DateUtils;
import com.mykidedu.android.common.ui.utility.MediaScannerNotifier;
import com.mykidedu.android.common.ui.utility.RandomUtils;
import com.mykidedu.android.common.ui.utility.StringUtils;
import com.pingplusplus.android.Pingpp;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One activity owns the web view, the bridge object and all pending request state. Only one upload
 * target, one camera capture path and one payment nonce are tracked at a time, because each lives
 * in a single field that the next request overwrites.
 */
public class WebViewer extends UBaseActivity implements MyKidConfig,IERRCode {

	private static final Logger logger = LoggerFactory.getLogger(WebViewer.class);
	private static final String TAG = WebViewer.class.getName();

	/**
	 * Intent extra key for the centre title that prev reads; a missing or empty value shows the
	 * default title instead.
	 */
	public static final String TITLE = "WEBVIEW.TITLE";

	/**
	 * Intent extra key for the first page, which post loads. Its host is also the only host that
	 * $_exec_require_open_webview will load.
	 */
	public static final String URL = "WEBVIEW.URL";

	/**
	 * Result of an upload screen. onActivityResult passes the returned image_paths extra to the
	 * page's notifyUploadResult with status 2.
	 */
	public static final int REQUEST_OPEN_CUSTOMER_FILE_CHOOSER = 7;

	/**
	 * onActivityResult dispatches on the request code alone. The codes 7 to 13, 90 and 91 must
	 * therefore stay distinct from each other and from Pingpp.REQUEST_CODE_PAYMENT, or one result
	 * would run another branch.
	 */
	public static final int REQUEST_FILE_CHOOSER_PIC = 8;

	public static final int REQUEST_FILE_CHOOSER_TAKE_PIC = 9;

	public static final int REQUEST_FILE_CHOOSER_VOICE = 10;

	/** 多文件选择操作标识 */
	public static final int REQUEST_OPEN_SYS_FILES_CHOOSER = 91;

	/** 单文件选择操作标识 */
	public static final int REQUEST_OPEN_SYS_FILE_CHOOSER = 90;
	/**
	 * 选择视频(从视频文件夹)
	 */
	public static final int REQUEST_FILE_CHOOSER_VIDEO = 11;

	/**
	 * 录制音频
	 */
	public static final int REQUEST_FILE_RECORD_VOICE = 12;
	/**
	 * 录制视频
	 */
	public static final int REQUEST_FILE_RECORD_VIDEO = 13;

	/**
	 * The limit is 30*1024*1024 = 31,457,280 bytes. uploadVideo rejects only files strictly longer
	 * than this, so a file of exactly that size still uploads.
	 */
	private static final  int MAX_VIDEO_UPLOAD_SIZE = 30*1024*1024;

	/**
	 * Download message codes that the FileDownloadResultEvent handler posts to _handler_, with the
	 * SmartFile as msg.obj.
	 */
	private static final int IMG_DOWNLOAD_SUCCESS = 4145;
	private static final int IMG_DOWNLOAD_FAIL = 4146;

	/**
	 * 支付结果：成功
	 */
	public static final int PAY_RESULT_SUCCESS = 3;
	/**
	 * 支付结果：失败
	 */
	public static final int PAY_RESULT_FAILED = 2;
	/**
	 * 支付结果：取消
	 */
	public static final int PAY_RESULT_CANCEL = 1;


	/**
	 * Created in rend. execute_webview_js and all upload and download reporting post through it.
	 */
	protected Handler _handler_;
	private User m_user;
	private ChildInfo childInfo;
	private String m_title, m_url;
	private MyKidApplication m_application;
	private LocationManager m_location_manager;
	/**
	 * Stays empty when neither the GPS nor the network provider is enabled. prev then skips the
	 * location lookup and m_location stays null.
	 */
	private String m_location_provider = "";
	/**
	 * Taken once in prev from getLastKnownLocation and assigned nowhere else.
	 * $_exec_require_location always reports this cached fix.
	 */
	private Location m_location;

	private static final  int PREHTTP_CALLBACK_MSG_ERROR = 0x1001;
	private static final  int PREHTTP_CALLBACK_MSG_MOVE = 0x1002;

	private SmartClient m_smartClient;

	/**
	 * Channel strings sent to the charge endpoints. Each option in the payment dialog passes one
	 * of these to postCharge.
	 */
	private static  final  String CHANNEL_WECHAT = "wx";
	private static  final  String CHANNEL_ALIPAY = "alipay";

	/**
	 * Share data stored by $_exec_set_share. The title-bar share button reads these fields at tap
	 * time, so it always shares the most recent values the page set.
	 */
	private String m_share_title;
	private String m_share_content;
	private String m_share_imageurl;
	private String m_share_url;
	private boolean m_share_show;
	/**
	 * One-shot back target. The title-bar back text loads it once and clears it; when it is empty,
	 * that text finishes the activity.
	 */
	private String m_backurl;
	/**
	 * Page nonce of the latest upload request. onActivityResult reads it after the picker or
	 * recorder returns, so a second request before the first result arrives replaces it.
	 */
	private String m_upload_id;
	/**
	 * Compression wish the page sent with the latest upload request. Only the picture-gallery path
	 * passes it on; videos always compress.
	 */
	private boolean m_need_compress = false;

	/**
	 * pay_nonce identifies the page's payment in $_exec_notice_payment. myorderno is cleared when
	 * a channel is chosen and set only by a successful charge response; postPayResult runs only
	 * when it is non-empty.
	 */
	private String pay_nonce;
	private String myorderno;

	private SmartWebView m_webview;

	private LinearLayout layout;
	private Button bt_webview_back;
	private Button bt_webview_close;
	private LinearLayout ll_pay_weixin;
	private LinearLayout ll_pay_alipay;
	private WinMan winman;
	/**
	 * Target file for the camera capture, chosen before launch. The camera returns no path, so
	 * onActivityResult reads the photo from here.
	 */
	private String m_camera_pic_path;
	/**
	 * Web file-chooser callbacks, answered once in onActivityResult and then set to null.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Target file for video capture, used like m_camera_pic_path.
	 */
	private String m_camera_video_path;
	/**
	 * Dialog shown on UPLOAD_FILE_START and dismissed by handleUploadResult.
	 */
	ProgressDialog m_upload_progressdialog;

	/**
	 * Message codes PlatListener sends to itself through UIHandler.
	 */
	private static final int SHARE_CALLBACK_MSG_CANCEL = 17;
	private static final int SHARE_CALLBACK_MSG_COMPLETE = 18;
	private static final int SHARE_CALLBACK_MSG_ERROR = 19;

	/**
	 * The back button only steps back in web history. On an error page, or with no history left,
	 * it does nothing. The close button finishes the activity whatever the history.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View click) {
			switch (click.getId()) {
				case R.id.bt_webview_back:
					if (!m_webview.isPageError()) {
						if (m_webview.canGoBack()) {
							m_webview.goBack();
						}
					}
					break;
				case R.id.bt_webview_close:
					finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Each lifecycle callback forwards to the web view before calling the base class.
	 */
	@Override
	public void onResume() {
		m_webview.Resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		m_webview.Pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		m_webview.Destory();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Hardware back walks the web history first. On an error page or the first page it falls
		// through to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !m_webview.isPageError() && m_webview.canGoBack()) {
			m_webview.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Each kind of request has its own branch, chosen by requestCode alone; an unknown code
		// does nothing after the super call.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_OPEN_SYS_FILE_CHOOSER) {
			if (mUploadMessage!=null){
				Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null
						: data.getData();
				if (result !=null){
					String path = ContentMediaUtils.getPath(this,
							result);
					if (StringUtils.NotEmpty(path)){
						result = Uri.parse("file:///" + path);
					}
				}
				mUploadMessage.onReceiveValue(result);
				// Cleared so the same callback is never answered twice.
				mUploadMessage = null;
			}
		}else if (requestCode == REQUEST_OPEN_SYS_FILES_CHOOSER) {
			// Only the single data string of the result is returned, as a one-element array. null
			// tells the page nothing was chosen.
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK) {
				String dataString = data.getDataString();
				logger.info("camera_dataString : " + dataString);
				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				}
			}

			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		}else if (requestCode == REQUEST_OPEN_CUSTOMER_FILE_CHOOSER) {
			// The three result codes each show a toast, but only success tells the page anything.
			if (resultCode == UPLOAD_FILE_SUCCESS) {
				toast("上传成功");
                String paths = data.getStringExtra("image_paths");
				execute_webview_js("notifyUploadResult(2,'" + paths + "')");
			} else if (resultCode == UPLOAD_FILE_FAIL) {
				toast("上传失败");
			} else if (resultCode == UPLOAD_FILE_CANCEL) {
				toast("上传取消");
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER_PIC) {
			// The page nonce and compress flag ride on the returned Intent as extras, because
			// uploadPic reads them from there.
			if (data != null) {
				data.putExtra("id", m_upload_id);
				data.putExtra("compress",m_need_compress);
				uploadPic(data);
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER_TAKE_PIC) {
			// The photo's existence alone decides whether the upload starts; the Intent returned
			// by the camera is ignored. A missing file only shows a toast, and the page gets no
			// upload notice.
			if (StringUtils.NotEmpty(m_camera_pic_path)) {
				File takephoto = new File(m_camera_pic_path);
				if (takephoto.exists()) {
					_handler_.obtainMessage(UPLOAD_FILE_START).sendToTarget();
					SmartFile smartfileu = new SmartFile(make_taskid(m_upload_id),
							m_application.getFileUploadServerURL("/file"), m_camera_pic_path);
					smartfileu.setReserved1(FILE_TYPE_PIC);
					EventBus.getDefault().post(new FileUploadProduceEvent(smartfileu));
				} else {
					toast("文件不存在");
				}
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER_VOICE) {
			if (data != null) {
				// The recorder activity returns its saved file path in the audiopath extra. A
				// missing or empty path sends nothing to the page.
				String voicepath = data.getStringExtra("audiopath");
				logger.info("voicepath=" + voicepath);
				if (StringUtils.NotEmpty(voicepath)) {
					File voicefile = new File(voicepath);
					if (voicefile.exists()) {
						_handler_.obtainMessage(UPLOAD_FILE_START).sendToTarget();
						SmartFile smartfileu = new SmartFile(make_taskid(m_upload_id),
								m_application.getFileUploadServerURL("/file"), voicepath);
						smartfileu.setReserved1(FILE_TYPE_VOICE);
						EventBus.getDefault().post(new FileUploadProduceEvent(smartfileu));
					} else {
						toast("文件不存在");
					}
				}
			}
		}else if (requestCode == REQUEST_FILE_CHOOSER_VIDEO) {
			// Only the nonce is attached here, because uploadVideo always compresses.
			if (data != null) {
				data.putExtra("id", m_upload_id);
				uploadVideo(data);
			}
		}else if (requestCode == REQUEST_FILE_RECORD_VIDEO) {
			// Handled like the photo capture, but the file is tagged FILE_TYPE_VIDEO.
			if (StringUtils.NotEmpty(m_camera_video_path)) {
				File recordvideo = new File(m_camera_video_path);
				if (recordvideo.exists()) {
					_handler_.obtainMessage(UPLOAD_FILE_START).sendToTarget();
					SmartFile smartfileu = new SmartFile(make_taskid(m_upload_id), mapp.getFileUploadServerURL("/file"),m_camera_video_path);
					smartfileu.setReserved1(FILE_TYPE_VIDEO);
					EventBus.getDefault().post(new FileUploadProduceEvent(smartfileu));
				} else {
					toast("文件不存在");
				}
			}
		}else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {

			// pay_result maps to two codes: PAY_RESULT_* for the server and WEB_PAY_RESULT_* for
			// the page. For example, cancel gives 1 and 2 and success gives 3 and 1; fail, invalid
			// and any other string give 2 and 0.
			String result       = data.getExtras().getString("pay_result");
			String errorMsg     = data.getExtras().getString("error_msg");    // 错误信息

			int status = PAY_RESULT_FAILED;
			int web_staus = WEB_PAY_RESULT_FAILED;
			if (result.equals("success")) {
				status = PAY_RESULT_SUCCESS;
				web_staus = WEB_PAY_RESULT_SUCCESS;
			} else if (result.equals("fail")) {
				status = PAY_RESULT_FAILED;
				web_staus = WEB_PAY_RESULT_FAILED;
			} else if (result.equals("cancel")) {
				status = PAY_RESULT_CANCEL;
				web_staus = WEB_PAY_RESULT_CANCEL;
			} else if (result.equals("invalid")) {
				status = PAY_RESULT_FAILED;
				web_staus = WEB_PAY_RESULT_FAILED;
			} else {
				status = PAY_RESULT_FAILED;
				web_staus = WEB_PAY_RESULT_FAILED;
			}

			// errorMsg goes through JSONObject.quote so it lands in the script as a string
			// literal. The page is told before the server report is sent.
			execute_webview_js("$_exec_notice_payment('" + pay_nonce + "'" + "," + web_staus + "," + JSONObject.quote(errorMsg) + ")");
			// Only charges created by postCharge set myorderno. The page-supplied charge path
			// clears it, so its results are never reported to the server.
			if (StringUtils.NotEmpty(myorderno)){
				postPayResult(myorderno,status,errorMsg);
			}
		}
	}

	/**
	 * 下载文件
	 */
	private void downloadFile(String nonce,String fileurl) {
		// Needs a non-empty URL that contains the platform separator. The local name is a 14-digit
		// timestamp, four random digits and the URL's extension as StringUtils.getFileExt returns
		// it.
		if (StringUtils.NotEmpty(fileurl) && fileurl.lastIndexOf(File.separator) != -1) {
			String prefix = DateUtils.curdate("yyyyMMddHHmmss") + RandomUtils.randomNumeric(4);
			String suffix = StringUtils.getFileExt(fileurl, true);
			String filename = prefix + suffix;
			// The page nonce becomes the download task id. FileDownloadResultEvent carries it
			// back, and the handler passes it to $_exec_notice_file_download.
			SmartFile smartfiled = new SmartFile(nonce, "", fileurl, m_application.getFileSavePath(filename));
			EventBus.getDefault().post(new FileDownloadProduceEvent(smartfiled));
		}
	}

	/**
	 * Resolves the picked URI to a file path. If the path cannot be resolved or the file is
	 * missing, nothing is started and the page gets no notice.
	 */
	private void uploadPic(Intent data){
		if (data != null) {
			Uri uri = data.getData();
			logger.info("choose img:" + uri);
			String imgPath = ContentMediaUtils.getPath(
					this, uri);
			logger.info("imgPath="+imgPath);
			if (StringUtils.NotEmpty(imgPath)) {
				File file = new File(imgPath);
				if (file.exists()) {
					_handler_.obtainMessage(UPLOAD_FILE_START).sendToTarget();
					// The task id is the class name, a hyphen and the page nonce. This lets the
					// upload result handler keep only its own events.
					SmartFile smartfileu = new SmartFile(make_taskid(data.getStringExtra("id")),
							m_application.getFileUploadServerURL("/file"), imgPath);
					smartfileu.setReserved1(FILE_TYPE_PIC);
					smartfileu.setNeedCompress(data.getBooleanExtra("compress", false));
					EventBus.getDefault().post(new FileUploadProduceEvent(smartfileu));
				}
			}
		}
	}

	public void uploadVideo(Intent data){
		if (data != null) {
			Uri uri = data.getData();
			String id = data.getStringExtra("id");
			String videoPath =  "";
			String uriStr = uri.toString();
			logger.info("uri="+uriStr);
			if (uriStr.startsWith("file://")){
				videoPath = uri.getPath();
			}else if (uriStr.startsWith("content://")){
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(uri ,
							new String[] { MediaStore.Files.FileColumns.DATA }, null, null, null);
					// A null cursor returns without a message, so the page gets no upload notice
					// for that pick.
					if (cursor == null) return ;
					cursor.moveToFirst();
					videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				} finally {
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}
			}
			logger.info("choose video:" + videoPath);
			if (StringUtils.NotEmpty(videoPath)) {
				File file = new File(videoPath);
				if (file.exists()) {
					// A 40 MB video (41,943,040 bytes) exceeds 31,457,280, so it goes to the
					// handler as UPLOAD_FILE_OVER_SIZE and the page sees a failure.
					if (file.length()>MAX_VIDEO_UPLOAD_SIZE){
						_handler_.obtainMessage(UPLOAD_FILE_OVER_SIZE,new UploadItem(id,"")).sendToTarget();
					}else{
						_handler_.obtainMessage(UPLOAD_FILE_START).sendToTarget();
						SmartFile smartfileu = new SmartFile(make_taskid(data.getStringExtra("id")),
								m_application.getFileUploadServerURL("/file"), videoPath);
						smartfileu.setReserved1(FILE_TYPE_VIDEO);
						smartfileu.setFileType("video");
						// Videos are always marked for compression, while pictures follow the flag
						// the page sent.
						smartfileu.setNeedCompress(true);
						EventBus.getDefault().post(new FileUploadProduceEvent(smartfileu));
					}
				}else{
					_handler_.obtainMessage(UPLOAD_FILE_NOT_FOUND,new UploadItem(id,"")).sendToTarget();
				}
			}else{
				_handler_.obtainMessage(UPLOAD_FILE_NOT_FOUND,new UploadItem(id,"")).sendToTarget();
			}
		}
	}

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		EventBus.getDefault().register(this);
		init(R.layout.activity_webview);

		m_application = (MyKidApplication) getApplication();
		m_smartClient = new SmartClient(m_application);
		m_user = m_application.getUser_2();
		childInfo = m_application.getChildInfo();
		m_title = getIntent().getStringExtra(WebViewer.TITLE);
		m_url = getIntent().getStringExtra(WebViewer.URL);

		setCenterTitle(StringUtils.NotEmpty(m_title) ? m_title : "详情");
		setLeftImage(R.mipmap.ic_main_title_back);
		// The back text first loads a pending m_backurl and clears it; only when none is pending
		// does it close the activity.
		setLeftTitle(getString(R.string.label_action_mainbar_back), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.main_title_bar_left_txt:
						if (StringUtils.NotEmpty(m_backurl)) {
							m_webview.LoadURL(m_backurl);
							m_backurl = "";
						} else {
							finish();
						}
						break;
					default:
						break;
				}
			}
		});

		// Prefers GPS over network among the enabled providers. A last known fix is taken only if
		// either location permission is already granted; no permission is requested and no updates
		// are subscribed.
		m_location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = m_location_manager.getProviders(true);
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			m_location_provider = LocationManager.GPS_PROVIDER;
		} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			m_location_provider = LocationManager.NETWORK_PROVIDER;
		}

		if ((StringUtils.NotEmpty(m_location_provider)) &&
				(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			m_location = m_location_manager.getLastKnownLocation(m_location_provider);
		}
	}

	@Override
	public void destroy() {
		// Paired with the register call in prev, so EventBus stops delivering to a finished
		// activity.
		EventBus.getDefault().unregister(this);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void find() {
		winman = new WinMan(getApplicationContext());
		final int win_width = winman.getDefaultWidth();
		final int win_height = winman.getDefaultHeight();
		Log.i(TAG, "width=" + win_width + ",height=" + win_height);

		layout = (LinearLayout) findViewById(R.id.ll_container);
		bt_webview_back = (Button) findViewById(R.id.bt_webview_back);
		bt_webview_close = (Button) findViewById(R.id.bt_webview_close);

		LinearLayout.LayoutParams lpwebview = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		m_webview = new SmartWebView(this, 0, win_width, win_height);
		m_webview.setListener(new SmartWebView.WebViewListener() {
			@Override
			public void onProgress(int progress) {
				Log.i(TAG, "progress:" + progress);
			}

			@Override
			public void onFinish(String url) {
				Log.i(TAG, "finish:" + url);
			}

			@Override
			public void onStart(String url) {
				Log.i(TAG, "start:" + url);
			}

			@Override
			public void onError(String url, int code, String msg) {
				Log.i(TAG, "error:" + url);
			}

			@Override
			public void onTitle(String title) {
				setCenterTitle(!StringUtils.NotEmpty(title) ? "详情" : title);
			}
		});
		// Android exposes an added interface object to pages loaded after it is added, so this
		// must come before the first load.
		m_webview.addJSInterface(new CustomerJS(this), "webbridge");
		m_webview.enableJavaScript();

		layout.addView(m_webview.getView(), lpwebview);
	}

	@Override
	public void bind() {
		bt_webview_back.setOnClickListener(onClickListener);
		bt_webview_close.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		// Every handler message below is handled by handlerlistener.
		_handler_ = new SafeHandler(this, handlerlistener);
	}

	@Override
	public void post() {
		logger.info("post");

		// A missing URL loads an empty string instead of null.
		m_webview.LoadURL(StringUtils.NotEmpty(m_url) ? m_url : "");
	}

	/**
	 * Forwards a successful login's token, user id and user type to the page; a failed login sends
	 * nothing.
	 */
	public void onEventMainThread(EventH5Login res) {
		if (res.isLoginstate()) {
			String token = res.getToken();
			long userid = res.getUserid();
			String usertype = res.getUsertype();
			execute_webview_js("$_exec_notice_login('" + token + "','" + userid + "','" + usertype + "')");
		}
	}

	/**
	 * Events with an empty task id are ignored. The recognised text is JSON-quoted before it is
	 * placed in the script.
	 */
	public void onEventMainThread(EventSpeechVoice res) {
		logger.info("nonce="+res.getTaskId()+", content="+res.getContent());
		if (StringUtils.NotEmpty(res.getTaskId())) {
			execute_webview_js("$_exec_notice_stt('" + res.getTaskId() + "'," + JSONObject.quote(res.getContent()) + ")");
		}
	}


	/**
	 * Runs script by loading a javascript: URL, posted through _handler_ so calls from bridge
	 * methods reach the web view on that handler's thread. Callers paste their arguments straight
	 * into the script text, so those arguments must already be valid JavaScript.
	 */
	public void execute_webview_js(final String method) {
		_handler_.post(new Runnable() {
			@Override
			public void run() {
				if (m_webview != null) {
					m_webview.LoadURL("javascript:" + method);
				}
			}
		});
	}

	/**
	 * Closes the upload dialog and maps the result string to a status and message; an unknown
	 * string stays a failure. It then calls $_exec_notice_file_upload with the nonce, status,
	 * message, server file name and file URL.
	 */
	private void handleUploadResult(String resultstr,UploadItem uploadItem){
		if (m_upload_progressdialog!=null && m_upload_progressdialog.isShowing()){
			m_upload_progressdialog.dismiss();
		}
		String filename = "";
		// A null or empty file name is sent as ''.
		if (StringUtils.NotEmpty(uploadItem.uploadfile)) {
			filename = uploadItem.uploadfile;
		}
		int status = STATUS_FAIL;
		String msg = STATUS_FAIL_MSG;
		if (UPLOAD_FILE_SUCCESS_STR.equalsIgnoreCase(resultstr)) {
			status = STATUS_SUCCESS;
			msg = STATUS_SUCCESS_MSG;
		} else if (UPLOAD_FILE_FAIL_STR.equalsIgnoreCase(resultstr)) {
			status = STATUS_FAIL;
			msg = STATUS_FAIL_MSG;
		} else if (UPLOAD_FILE_CANCEL_STR.equalsIgnoreCase(resultstr)) {
			status = STATUS_CANCLE;
			msg = STATUS_CANCLE_MSG;
		}
		execute_webview_js("$_exec_notice_file_upload('" + uploadItem.uploadid + "'," + status + "," + "'" + msg + "'" + ",'" + filename + "','"+uploadItem.fileurl+"')");
	}

	/**
	 * Download codes carry a SmartFile in msg.obj and upload codes carry an UploadItem;
	 * UPLOAD_FILE_START carries nothing.
	 */
	private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case IMG_DOWNLOAD_SUCCESS:
					if (msg.obj != null) {
						SmartFile smartFile = (SmartFile) msg.obj;
						logger.info("smartFile=" + smartFile);

						String filePath = smartFile.getFilePath();
						File file = new File(filePath);

						String nonce = smartFile.getTaskId();
						String fileName = smartFile.getServerFileId();
						logger.info("nonce=" + nonce + ", fileName=" + fileName);

						// Success is confirmed by checking that the saved file exists. If it is
						// missing, the page is told failure even though the event reported
						// success. MediaScannerNotifier is given the path of a file that exists.
						if (file.exists()) {
							Toast toast = Toast.makeText(WebViewer.this, "文件已保存到" + filePath, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new MediaScannerNotifier(WebViewer.this, filePath);
							execute_webview_js("$_exec_notice_file_download('" + nonce + "',1, 'success','" + fileName + "','')");
						} else {
							toast("下载失败");
							execute_webview_js("$_exec_notice_file_download('" + nonce + "',0, 'failure','" + fileName + "','')");
						}
					}
					break;
				case IMG_DOWNLOAD_FAIL:
					toast("下载失败");
					if (msg.obj != null) {
						SmartFile smartFile = (SmartFile) msg.obj;
						execute_webview_js("$_exec_notice_file_download('" + smartFile.getTaskId() + "',0, 'failure','" + smartFile.getServerFileId() + "','')");
					}
					break;
				// 上传成功
				case UPLOAD_FILE_SUCCESS: {
					UploadItem uploaditem_success = (UploadItem) msg.obj;
					handleUploadResult(UPLOAD_FILE_SUCCESS_STR,uploaditem_success);
				}
				break;
				// 上传失败
				case UPLOAD_FILE_FAIL:{
					UploadItem uploaditem_fail = (UploadItem) msg.obj;
					handleUploadResult(UPLOAD_FILE_FAIL_STR,uploaditem_fail);
				}

				break;
				// 上传取消
				case UPLOAD_FILE_CANCEL:{
					UploadItem uploaditem_cancle = (UploadItem) msg.obj;
					handleUploadResult(UPLOAD_FILE_CANCEL_STR,uploaditem_cancle);
				}
				break;

				// 文件过大
				case UPLOAD_FILE_OVER_SIZE:{
					UploadItem uploaditem_fail_oversize = (UploadItem) msg.obj;
					handleUploadResult(UPLOAD_FILE_FAIL_STR,uploaditem_fail_oversize);
				}
				break;
				// 文件不存在
				case UPLOAD_FILE_NOT_FOUND:{
					UploadItem uploaditem_fail_notfound = (UploadItem) msg.obj;
					handleUploadResult(UPLOAD_FILE_FAIL_STR,uploaditem_fail_notfound);
				}
				break;
				// 开始上传
				case UPLOAD_FILE_START:
					// A new dialog is built for each start, and handleUploadResult dismisses
					// whichever one the field holds last.
					m_upload_progressdialog = new ProgressDialog(WebViewer.this);
					m_upload_progressdialog.setMessage("正在上传，请稍等......");
					m_upload_progressdialog.setCancelable(false);
					m_upload_progressdialog.setCanceledOnTouchOutside(false);
					m_upload_progressdialog.show();
					break;
				default:
					break;
			}
		}
	};


	//页面支付结果：失败
	public static final int WEB_PAY_RESULT_FAILED = 0;

	//页面支付结果：成功
	public static final int WEB_PAY_RESULT_SUCCESS = 1;

	//页面支付结果：取消
	public static final int WEB_PAY_RESULT_CANCEL = 2;

	/**
	 * Each share callback becomes a message that UIHandler hands back to this object's
	 * handleMessage, which shows a toast for the outcome.
	 */
	private class PlatListener implements PlatformActionListener, Handler.Callback {
		@Override
		public void onComplete(Platform platform, int action,
							   HashMap<String, Object> stringObjectHashMap) {
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_COMPLETE;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			logger.error(throwable.getMessage());
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_ERROR;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onCancel(Platform platform, int i) {
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_CANCEL;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SHARE_CALLBACK_MSG_CANCEL:
					toast("用户取消");
					break;
				case SHARE_CALLBACK_MSG_COMPLETE:
					toast("分享成功");
					break;
				case SHARE_CALLBACK_MSG_ERROR:
					toast("分享失败");
					break;
				default:
					break;
			}
			// Returning true marks the message as handled.
			return true;
		}
	}

	private class CustomerJS {
		private Context m_context;

		public CustomerJS(Context context) {
			m_context = context;
		}

		/**
		 * 是否支持APP检测
		 *
		 * @return
		 */
		@JavascriptInterface
		public boolean $_exec_request_app_support() {
			return true;
		}

		@JavascriptInterface
		public String $_exec_request_app_version() {
			// The version name is prefixed with A-.
			return "A-" + m_application.getAppVerName();
		}

		@JavascriptInterface
		public String $_exec_request_usertype() {
			return m_application.getAppType();
		}

		@JavascriptInterface
		public void $_exec_require_login() {
			toLogin(false);
		}

		@JavascriptInterface
		public long $_exec_request_userid() {
			// Returns 0 when no child info was loaded.
			return (null != childInfo) ? childInfo.getUserId() : 0;
		}

		@JavascriptInterface
		public String $_exec_request_token() {
			// Returns an empty string when no child info was loaded.
			return (null != childInfo) ? childInfo.getToken() : "";
		}

		/**
		 * 查询当前校区
		 *
		 * @return
		 */
		@JavascriptInterface
		public String $_exec_request_school() {
			// Returns a JSON object with id and name, or an empty string when there is no child
			// info.
			JSONObject json = null;
			if (null != childInfo) {
				json = new JSONObject();
				try {
					json.put("id", childInfo.getSchoolId());
					json.put("name", (null != childInfo) ? childInfo.getSchoolName() : "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return (null != json) ? json.toString() : "";
		}

		/**
		 * 查询当前班级
		 *
		 * @return
		 */
		@JavascriptInterface
		public String $_exec_request_class() {
			// Same shape as the school query, but with class id and name.
			JSONObject json = null;
			if (null != childInfo) {
				json = new JSONObject();
				try {
					json.put("id", childInfo.getClassId());
					json.put("name", (null != childInfo) ? childInfo.getClassName() : "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			logger.info("查询当前班级:" + ((null != json) ? json.toString() : ""));
			return (null != json) ? json.toString() : "";
		}

		/**
		 * 查询当前小孩
		 *
		 * @return
		 */
		@JavascriptInterface
		public String $_exec_request_student() {
			// Same shape again, with the student's id and name.
			JSONObject json = null;
			if (null != childInfo) {
				json = new JSONObject();
				try {
					json.put("id", childInfo.getStudentId());
					json.put("name", (null != childInfo) ? childInfo.getStudentName() : "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			logger.info("查询当前小孩儿:" + ((null != json) ? json.toString() : ""));
			return (null != json) ? json.toString() : "";
		}

		@JavascriptInterface
		public String $_exec_request_user() {
			logger.info("$_exec_request_user");
			logger.info("[userInfo]" + m_application.getUserInfoFromSharePref());
			// Returns the user record stored in shared preferences as a string, unchanged.
			return m_application.getUserInfoFromSharePref();
		}

		/**
		 * 向APP发起支付
		 *
		 * @param nonce
		 */
		@JavascriptInterface
		public void $_exec_require_payment(final String nonce, final long amount, final long itemid, final int itemnum, long userid, String params) {
			// Shows a channel picker. Tapping either option closes it, records the nonce, clears
			// myorderno and asks the server for a charge on that channel.
			View pay_view = getLayoutInflater().inflate(R.layout.dialog_payment, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewer.this);
			builder.setView(pay_view);
			builder.setCancelable(true);
			final AlertDialog dialog = builder.create();
			ll_pay_weixin = (LinearLayout) pay_view.findViewById(R.id.ll_pay_weixin);
			ll_pay_alipay = (LinearLayout) pay_view.findViewById(R.id.ll_pay_alipay);
			ll_pay_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					dialog.dismiss();
					pay_nonce = nonce;
					myorderno = "";
					postCharge(nonce, itemid, CHANNEL_WECHAT, itemnum, amount);
				}
			});
			ll_pay_alipay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					dialog.dismiss();
					pay_nonce = nonce;
					myorderno = "";
					postCharge(nonce, itemid, CHANNEL_ALIPAY, itemnum, amount);
				}
			});
			dialog.show();
		}

		/**
		 * 向APP发起支付
		 *
		 * @param nonce
		 */
		@JavascriptInterface
		public void $_exec_require_payment_ppp(final String nonce, final String charge) {
			// The page supplies a ready-made charge, and both options hand that same charge to
			// Pingpp.createPayment. An empty charge only shows a toast, so the page gets no
			// payment notice.
			logger.info("[执⾏行Ping++][nonce]:" + nonce + "[charge]:" + charge);
			View pay_view = getLayoutInflater().inflate(R.layout.dialog_payment, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewer.this);
			builder.setView(pay_view);
			builder.setCancelable(true);
			final AlertDialog dialog = builder.create();
			ll_pay_weixin = (LinearLayout) pay_view.findViewById(R.id.ll_pay_weixin);
			ll_pay_alipay = (LinearLayout) pay_view.findViewById(R.id.ll_pay_alipay);
			ll_pay_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					dialog.dismiss();
					pay_nonce = nonce;
					myorderno = "";
					if (StringUtils.NotEmpty(charge)) {
						Pingpp.createPayment(WebViewer.this, charge);
					} else {
						toast("没有获取到订单信息！");
					}
				}
			});
			ll_pay_alipay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					dialog.dismiss();
					pay_nonce = nonce;
					myorderno = "";
					if (StringUtils.NotEmpty(charge)) {
						Pingpp.createPayment(WebViewer.this, charge);
					} else {
						toast("没有获取到订单信息！");
					}
				}
			});
			dialog.show();
		}

		/**
		 * 向APP发起支付(根据订单号去获取Ping++的charge数据)
		 *
		 * @param nonce
		 */
		@JavascriptInterface
		public void $_exec_require_payment_order(final String nonce, final String orderid, final String params) {
			// For an existing order number, the server builds the charge for the chosen channel
			// through the three-argument postCharge.
			View pay_view = getLayoutInflater().inflate(R.layout.dialog_payment, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewer.this);
			builder.setView(pay_view);
			builder.setCancelable(true);
			final AlertDialog dialog = builder.create();
			ll_pay_weixin = (LinearLayout) pay_view.findViewById(R.id.ll_pay_weixin);
			ll_pay_alipay = (LinearLayout) pay_view.findViewById(R.id.ll_pay_alipay);
			ll_pay_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					dialog.dismiss();
					pay_nonce = nonce;
					myorderno = "";
					postCharge(nonce, orderid, CHANNEL_WECHAT);
				}
			});
			ll_pay_alipay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					dialog.dismiss();
					pay_nonce = nonce;
					myorderno = "";
					postCharge(nonce, orderid, CHANNEL_ALIPAY);
				}
			});
			dialog.show();
		}

		/**
		 * 设置页面是否可用分享
		 *
		 * @param show
		 */
		@JavascriptInterface
		public void $_exec_set_share(final boolean show, final String title, final String content, final String shareurl, final String imageurl) {
			// Stores the share data, then on the UI thread installs a share button on the right of
			// the title bar; its visibility follows show.
			logger.info("设置分享信息:show=" + show + ",title=" + title + ",content=" + content + ",shareurl=" + shareurl + ",imageurl=" + imageurl);
			m_share_show = show;
			m_share_title = title;
			m_share_content = content;
			m_share_url = shareurl;
			m_share_imageurl = imageurl;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setRightTitle("分享", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ShareSDKUtils.showShare(new PlatListener(), WebViewer.this, m_share_title, m_share_content,
									m_share_imageurl, m_share_url);
						}
					});
					showRight(m_share_show);
				}
			});
		}

		/**
		 * 主动申请分享
		 *
		 * @param show
		 * @param title
		 * @param content
		 * @param shareurl
		 * @param imageurl
		 */
		@JavascriptInterface
		public void $_exec_require_share(String nonce, final boolean show, final String title, final String content, final String shareurl, final String imageurl) {
			// Opens the share panel at once with the given values and leaves the stored share
			// fields unchanged. The nonce is only logged.
			logger.info("请求页面分享:nonce=" + nonce + ",show=" + show + ",title=" + title + ",content=" + content + ",shareurl=" + shareurl + ",imageurl=" + imageurl);
			ShareSDKUtils.showShare(new PlatListener(), WebViewer.this, title, content, imageurl, shareurl);
		}

		/**
		 * 设置导航回退按钮的地址信息
		 *
		 * @param show      是否可用
		 * @param backurl   回退的url地址
		 */
		@JavascriptInterface
		public void $_exec_set_backurl(final boolean show, String backurl) {
			// Stores the URL that the title-bar back text reads, and shows or hides the left
			// title-bar controls on the UI thread.
			logger.info("设置导航回退按钮的地址信息：show=" + show + ",backurl=" + backurl);
			m_backurl = backurl;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLeft(show);
				}
			});
		}

		/**
		 * 请求文件上传
		 *
		 * @param nonce
		 * @param type
		 */
		@JavascriptInterface
		public void $_exec_require_file_upload(final String nonce, String type,boolean compress) {
			logger.info("请求文件上传：nonce=" + nonce + ",type=" + type+",compress="+compress);
			// Kept in fields because onActivityResult, where the picked file arrives, has no
			// access to these arguments.
			m_upload_id = nonce;
			m_need_compress = compress;
			// 1: 图片, 4: 音频, 8: 视频, -1: 未知
			int localType = -1;
			// Unrecognised types pass -1 to the popup.
			if ("image".equalsIgnoreCase(type)) {
				localType = 1;
			} else if ("audio".equalsIgnoreCase(type)) {
				localType = 4;
			} else if ("video".equalsIgnoreCase(type)) {
				localType = 8;
			}
			FileChooserPopWindow popWindow = new FileChooserPopWindow(WebViewer.this, new FileChooserPopWindow.FileChoosePopListener() {
				@Override
				public void proc_pic() {
					// Gallery pick for images; the result arrives as REQUEST_FILE_CHOOSER_PIC.
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, REQUEST_FILE_CHOOSER_PIC);
				}

				@Override
				public void proc_take_pic() {
					// Nothing is launched when no storage path is available.
					String img_dir_path = m_application.getStoragePath("/easyhome/cache");
					if (StringUtils.NotEmpty(img_dir_path)) {
						// The name is a timestamp to the second, so two captures in the same
						// second share one path.
						m_camera_pic_path = img_dir_path + File.separator + DateUtils.curdate("yyyy_MM_dd_HH_mm_ss") + ".jpg";
						logger.info("takephoto path=" + m_camera_pic_path);
						File tempFile = new File(m_camera_pic_path);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Below Android N the file URI is passed directly. From N on, file URIs
						// may not be shared with other apps, so a MediaStore row holding the
						// target path is inserted and its content URI is passed instead.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							Uri uri = Uri.fromFile(tempFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						}else{
							ContentValues contentValues = new ContentValues(1);
							contentValues.put(MediaStore.Images.Media.DATA,tempFile.getAbsolutePath());
							Uri uri = m_application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						}
						startActivityForResult(intent, REQUEST_FILE_CHOOSER_TAKE_PIC);
					}
				}

				@Override
				public void proc_voice() {
				}

				@Override
				public void proc_record_voice() {
					// The recorder activity returns its file path in the audiopath extra.
					Intent intent = new Intent(WebViewer.this, CVoiceRecordActivity.class);
					startActivityForResult(intent, REQUEST_FILE_CHOOSER_VOICE);
				}

				@Override
				public void proc_video() {
					Intent intent = new Intent();
					intent.setType("video/*");
					// ACTION_PICK returns a content or file URI, which uploadVideo resolves.
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(intent, REQUEST_FILE_CHOOSER_VIDEO);
				}

				@Override
				public void proc_record_video() {
					String video_dir_path = m_application.getStoragePath("/easyhome/cache");
					if (StringUtils.NotEmpty(video_dir_path)) {
						// Same naming and Android N handling as the photo capture, with an .mp4
						// suffix.
						m_camera_video_path = video_dir_path + File.separator + DateUtils.curdate("yyyy_MM_dd_HH_mm_ss") + ".mp4";
						logger.info("takevideo path=" + m_camera_video_path);
						File tempFile = new File(m_camera_video_path);
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							Uri uri = Uri.fromFile(tempFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						}else{
							ContentValues contentValues = new ContentValues(1);
							contentValues.put(MediaStore.Video.Media.DATA,tempFile.getAbsolutePath());
							Uri uri = m_application.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,contentValues);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						}

						startActivityForResult(intent, REQUEST_FILE_RECORD_VIDEO);
					}
				}
			}, nonce, localType);
			// Anchored to the bottom centre of the web view's container.
			popWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity
							.CENTER_HORIZONTAL,
					0, 0);
		}

		/**
		 * 请求文件下载
		 *
		 * @param nonce
		 * @param fileurl
		 */
		@JavascriptInterface
		public void $_exec_require_file_download(final String nonce, final String fileurl) {
			logger.info("请求文件下载：nonce=" + nonce + ",fileurl=" + fileurl);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread because downloadFile posts to EventBus and reads
					// application paths.
					downloadFile(nonce, fileurl);
				}
			});
		}

		/***
		 * 请求定位信息
		 *
		 * @param nonce
		 */
		@JavascriptInterface
		public void $_exec_require_location(String nonce) {
			logger.info("请求定位信息：nonce=" + nonce);
			// Answers only from the fix cached in prev. With no fix the page gets no reply, only a
			// toast.
			if (m_location != null) {
				double lon = m_location.getLongitude();// 经度
				double lat = m_location.getLatitude();// 纬度
				double alt = m_location.getAltitude();// 海拔
				logger.info("lon=" + lon + ", lat=" + lat + ", alt=" + alt);
				execute_webview_js("$_exec_notice_location('" + nonce + "'," + lon + "," + lat + "," + alt + ")");
			} else {
				toast("没有获取到位置信息");
			}
		}

		/**
		 * 请求语音转文字
		 *
		 * @param nonce
		 */
		@JavascriptInterface
		public void $_exec_require_stt(final String nonce) {
			logger.info("请求打开语音转文字操作：nonce=" + nonce);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The nonce travels as the taskid extra. The recognised text comes back later
					// as an EventSpeechVoice with that task id.
					Intent intent = new Intent(WebViewer.this, CFlyVoiceActivity.class);
					intent.putExtra("taskid", nonce);
					startActivity(intent);
				}
			});
		}

		/**
		 * 请求打开新的web页面
		 *
		 * @param weburl 网页地址
		 */
		@JavascriptInterface
		public void $_exec_require_open_webview(String weburl) {
			logger.info("请求打开网页地址：weburl=" + weburl);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Loads the URL only if its host equals the host of m_url: a page on host a
					// may open another page on host a, but never one on host b. Empty input parses
					// to no host and is refused.
					String host = Uri.parse(StringUtils.NotEmpty(weburl) ? weburl : "").getHost();
					if (host != null && host.equals(Uri.parse(m_url).getHost()) && m_webview != null) {
						m_webview.LoadURL(weburl);
					} else {
						toast("非法的网页地址");
					}
				}
			});
		}

		/**
		 * 请求打开模块功能
		 *
		 * @param modulename
		 */
		@JavascriptInterface
		public void $_exec_require_open_module(String modulename) {
			logger.info("请求打开APP模块：modulename=" + modulename);
		}


		/**
		 * 请求系统打开图片浏览器
		 *
		 * @param fileurls 多个图片路径之间用逗号分隔
		 * @param filepos  第几个文件开始查看
		 */
		@JavascriptInterface
		public void $_exec_require_open_image_browser(final String fileurls, final int filepos) {
			logger.info("请求打开图片浏览器：fileurls=" + fileurls + ", filepos=" + filepos);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (StringUtils.NotEmpty(fileurls)) {
						// Comma-separated URLs become an array. filepos is passed unchanged as the
						// index to start from.
						String imgs[] = fileurls.split(",");
						if (imgs != null && imgs.length != 0) {

							Intent intent = new Intent(WebViewer.this, CImgsViewerActivity.class);
							intent.putExtra(TAG_IMGS_VIEWER, imgs);
							intent.putExtra(TAG_IMGS_VIEWER_INDEX, filepos);
							startActivity(intent);
						}
					} else {
						toast("图片路径不合法");
					}
				}
			});
		}

		/**
		 * 请求打开视频播放器
		 *
		 * @param fileurl
		 */
		@JavascriptInterface
		public void $_exec_require_open_video_player(String fileurl) {
			logger.info("请求打开视频播放器：fileurl=" + fileurl);
			// An empty URL opens nothing and shows no message.
			if (StringUtils.NotEmpty(fileurl)) {
				Intent intent_fullscreen = new Intent(WebViewer.this, MicVideoPlayerActivity.class);
				intent_fullscreen.putExtra("video_url", fileurl);
				startActivity(intent_fullscreen);
			}
		}
	}


	/**
	 * Message payload for upload outcomes. uploadid is the page nonce that goes back to the page,
	 * and uploadfile is the server file id.
	 */
	private class UploadItem {
		public  String  uploadid = "";
		public  String	uploadfile = "";
		public int		status = UPLOAD_FILE_FAIL;

		public String fileurl = "";

		public UploadItem(String uploadid,String uploadfile) {
			this.uploadid = uploadid;
			this.uploadfile = uploadfile;
		}

		public UploadItem(String uploadid,String uploadfile,int status,String fileurl) {
			this(uploadid,uploadfile);
			this.status = status;
			this.fileurl = fileurl;
		}
	}

	/**
	 * Prefixes the page nonce with the runtime class name: nonce 42 becomes
	 * cn.selrilia.android.easyhome.child.ui.activity.WebViewer-42.
	 */
	public String make_taskid(String id) {
		return getClass().getName()+"-"+id;
	}

	/**
	 * Returns the text after the first hyphen, null for empty input, and the input unchanged when
	 * it has no hyphen. The class name has no hyphen, so WebViewer-42 gives back 42 and a nonce
	 * such as a-b survives whole.
	 */
	public String parse_taskid(String taskid) {
		if (StringUtils.IsEmpty(taskid)) {
			taskid = null;
		}
		else {
			int index = taskid.indexOf("-");
			if (index!=-1) {
				taskid=taskid.substring(index+1);
			}
		}
		return taskid;
	}

	/**
	 * Accepts any non-empty task id, with no prefix filter. A result of 1 is success and any other
	 * value is failure; each shows a toast and then posts to _handler_.
	 */
	public void	onEventMainThread(FileDownloadResultEvent event) {
		logger.info("file download result");
		if (event!=null) {
			String taskid = event.getTaskId();
			if (!StringUtils.IsEmpty(taskid)) {
				int result = event.getResult();
				SmartFile file = event.getFile();
				if (result == 1) {
					toast("下载成功");
					_handler_.obtainMessage(IMG_DOWNLOAD_SUCCESS, file).sendToTarget();
				}
				else {
					toast("下载失败");
					_handler_.obtainMessage(IMG_DOWNLOAD_FAIL, file).sendToTarget();
				}
			}
		}
	}

	public void onEventMainThread(FileUploadResultEvent event) {
		logger.info("file upload result");
		if (event!=null) {
			String taskid = event.getTaskId();
			// Only task ids that start with this class name are handled, so uploads tagged by
			// other senders are ignored.
			if (!StringUtils.IsEmpty(taskid) && taskid.startsWith(getClass().getName())) {
				String id = parse_taskid(taskid);
				if (event.getResult() == 1) {
					toast("上传成功");
					SmartFile file = event.getFile();
					String fileid = file.getServerFileId();
					toast("文件名: " + fileid);
					logger.info(file.toString());
					// On success the server file id becomes the file name sent to the page, with
					// an empty file URL.
					_handler_.obtainMessage(UPLOAD_FILE_SUCCESS, new UploadItem(id,fileid,UPLOAD_FILE_SUCCESS,"")).sendToTarget();
				} else {
					toast("上传失败");
					_handler_.obtainMessage(UPLOAD_FILE_FAIL, new UploadItem(id,"",UPLOAD_FILE_FAIL,"")).sendToTarget();
				}
			}
		}
	}

	/**
	 * Sends nothing if any argument is empty or not positive, and the page then gets no payment
	 * notice. On success the order number is stored for postPayResult, and the charge is
	 * re-serialised with Gson for Pingpp; its result returns through onActivityResult.
	 */
	private  void postCharge(final String pay_nonce,long respriceId,String channel,int num,long totalrmb) {
		if (!StringUtils.IsEmpty(pay_nonce)
				&& respriceId>0
				&& !StringUtils.IsEmpty(channel)
				&& num>0
				&& totalrmb>0) {
			String url = m_application.getApisServerURL() + "/pay/pingpluspluspay";
			SmartParams params = new SmartParams();
			params.put("respriceid", respriceId);
			params.put("channel", channel);
			params.put("num", num);
			params.put("totalrmb", totalrmb);
			m_smartClient.post(url, params, new SmartCallback<PingChargeResult>() {
				@Override
				public void onSuccess(int statusCode, PingChargeResult result) {
					if (result != null && result.getData()!=null) {
						myorderno = result.getData().getMyorderno();
						Charge charge = result.getData().getCharge();
						Gson gson=new Gson();
						String jsonStr = gson.toJson(charge);
						if (StringUtils.NotEmpty(jsonStr)) {
							Pingpp.createPayment(WebViewer.this, jsonStr);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, String message) {
					logger.error("[ERROR] : " + statusCode + "," + message);
					// A status code of 1006 or 4 calls tokenInvalid before the page is told the
					// charge failed.
					if (statusCode == 1006 || statusCode == 4) {
						tokenInvalid();
					}
					execute_webview_js("$_exec_notice_payment('" + pay_nonce + "',2,'生成订单失败')");
				}
			}, PingChargeResult.class);
		}
	}


	/**
	 * Same flow as the item-based postCharge, keyed by an existing order number and sent to a
	 * separate endpoint; on failure it also toasts the status and message.
	 */
	private  void postCharge(final String pay_nonce,String orderNum,String channel) {
		if (!StringUtils.IsEmpty(pay_nonce)
				&& !StringUtils.IsEmpty(orderNum)
				&&!StringUtils.IsEmpty(channel)) {
			String url = m_application.getApisServerURL() + "/pay/pingpppay";
			SmartParams params = new SmartParams();
			params.put("orderno", orderNum);
			params.put("channel", channel);

			m_smartClient.post(url, params, new SmartCallback<PingChargeResult>() {
				@Override
				public void onSuccess(int statusCode, PingChargeResult result) {
					if (result != null && result.getData()!=null) {
						myorderno = result.getData().getMyorderno();
						Charge charge = result.getData().getCharge();
						Gson gson=new Gson();
						String jsonStr = gson.toJson(charge);
						if (StringUtils.NotEmpty(jsonStr)) {
							Pingpp.createPayment(WebViewer.this, jsonStr);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, String message) {
					logger.error("[ERROR] : " + statusCode + "," + message);
					if (statusCode == 1006 || statusCode == 4) {
						tokenInvalid();
					}
					toast("创建订单失败："+ statusCode + "," + message);
					execute_webview_js("$_exec_notice_payment('" + pay_nonce + "',2,'fail')");
				}
			}, PingChargeResult.class);
		}
	}


    /**
     * Reports the final outcome to the server. reason is a PAY_RESULT_* value from 1 to 3, so the
     * reason > 0 check passes for every mapped result. A null or empty message is sent as an empty
     * string, and the reply is only logged.
     */
    private  void postPayResult(final String myorderno, final int reason, String errmsg) {
        if (!StringUtils.IsEmpty(myorderno) && reason > 0) {
            errmsg = !StringUtils.NotEmpty(errmsg) ? "" : errmsg;
            String url = m_application.getApisServerURL() + "/pay/pingpluspluspayresult";
            SmartParams params = new SmartParams();
            params.put("myorderno", myorderno);
            params.put("reason", reason);
            params.put("errmsg", errmsg);
            m_smartClient.post(url, params, new SmartCallback<Result>() {
                @Override
                public void onSuccess(int statusCode, Result result) {
                    if (result != null && StringUtils.NotEmpty(result.getDescription())){
                        logger.info("上报支付结果:"+result.getDescription());
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    logger.error("[ERROR] : " + statusCode + "," + message);
                    if (statusCode == 1006 || statusCode == 4) {
                        tokenInvalid();
                    }
                }
            }, Result.class);
        }
    }
}
