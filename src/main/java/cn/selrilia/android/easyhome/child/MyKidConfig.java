/*
 * Shared constants that classes pick up by implementing this interface, as MyKidReceiver does when
 * it reads ACTION_SERVICE_MESSAGE unqualified. The groups are share links and images, Handler
 * codes for the share flow, request and result codes, audio file suffixes, status codes with their
 * text forms, intent extra keys, and upload file types and states.
 */
package cn.selrilia.android.easyhome.child;

public interface MyKidConfig {

	public static final String SHARE_SITE_URL = "http://www.kidhome.example";
	public static final String SHARE_SITE_DOWNLOAD_URL = "http://www.kidhome.example/download.html";
	public static final String SHARE_IMAGE_URL = "http://www.kidhome.example/img/logo.png";
	public static final String SHARE_IMAGE_URL_S = "https://www.kidhome.example/img/logo.png";
	public static final String SHARE_IMAGE2_URL = "http://fsimg1.kidhome.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png";
	public static final String SHARE_IMAGE2_URL_S = "https://fsimg1.kidhome.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png";
	public static final String SHARE_TITLE = "易家园老师端";
	/**
	 * Handler what-codes for the share flow, running in order from 1109 to 1112.
	 */
	public static final int HANDLER_TO_SHARE = 1109;
	public static final int HANDLER_SHARE_SUCCESS = 1110;
	public static final int HANDLER_SHARE_FAIL = 1111;
	public static final int HANDLER_SHARE_CANCLE = 1112;
	
	/**
	 * Fields declared in an interface are implicitly public static final, so these are constants
	 * even without the modifiers.
	 */
	public int CAMERA_TAKPICTURE = 801;
	public int CAMERA_PHOTOALBUM = 802;
	public int CAMERA_TYPE_CLASSR = 2305; //班级相册发布
	public int CAMERA_TYPE_ANNOUN_FAMILYGAME = 2306; //通告亲子游戏
	public int CAMERA_TYPE_ANNOUN_COURSEWARE = 2307; //通告课件
	public int CAMERA_TYPE_ANNOUN_OTHERANNOUN = 2308; //其它通告
	
	public int CRCA_REQUESTCODE = 2168;
	public int CRCA_SUCESS = 2169;
	
	/**
	 * MyKidApplication broadcasts this at startup and MyKidService broadcasts it after being
	 * destroyed; MyKidReceiver answers it by starting MyKidService.
	 */
	public static final String ACTION_SERVICE_MESSAGE = "cn.selrilia.android.easyhome.child.action.message";
	
	public final static int RESULT_CODE_ISNEED = 1;//需要刷新列表
	public final static int RESULT_CODE_NOTNEED = 2;//不需要刷新列表
	public final static int REQUEST_CODE_REFRESH = 17;//页面刷新请求
	
	public final static String PCM_SUFFIX = ".pcm";
	public static final String WAV_SUFFIX = ".wav";
	public static final String M4A_SUFFIX = ".m4a";
	
	/**
	 * Numeric status codes; the string constants below give the matching text for each.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAIL = 0;
	public static final int STATUS_CANCLE = 2;
	
	public static final String STATUS_SUCCESS_MSG = "success";
	public static final String STATUS_FAIL_MSG = "failure";
	public static final String STATUS_CANCLE_MSG = "cancle";
	
	public static final String TAG_IMGS_VIEWER_INDEX = "index";
	public static final String TAG_IMGS_VIEWER = "imgs";
	
	public static final String LESSON_FORMAT_HTML = "html";
	public static final String LESSON_FORMAT_NORMAL = "normal";
		
	public static final int FILETYPE_USERLOGO = 1;
	public static final int FILETYPE_COCIMAGE = 2;
	public static final int FILETYPE_IMFILE = 3;
	
	public final static int FILE_TYPE_PIC = 5;//本地图片上传
	public final static int FILE_TYPE_VOICE = 6;//音频上传
	public final static int FILE_TYPE_VIDEO = 7;//视频
		
	/**
	 * Each later upload state adds one to the previous: FAIL is 4162, CANCEL 4163, OVER_SIZE 4164,
	 * NOT_FOUND 4165 and START 4166, so inserting a constant into the chain shifts every value
	 * after it.
	 */
	public final static int UPLOAD_FILE_SUCCESS = 4161;
	public final static String UPLOAD_FILE_SUCCESS_STR = "success";
	public final static int UPLOAD_FILE_FAIL = UPLOAD_FILE_SUCCESS + 1;
	public final static String UPLOAD_FILE_FAIL_STR = "fail";
	public final static int UPLOAD_FILE_CANCEL = UPLOAD_FILE_FAIL + 1;
	public final static String UPLOAD_FILE_CANCEL_STR = "cancle";
	public final static int UPLOAD_FILE_OVER_SIZE = UPLOAD_FILE_CANCEL + 1;//文件大小超限
	public final static int UPLOAD_FILE_NOT_FOUND = UPLOAD_FILE_OVER_SIZE + 1;//文件不存在
	public final static int UPLOAD_FILE_START = UPLOAD_FILE_NOT_FOUND + 1;//文件开始上传状态
	
}
