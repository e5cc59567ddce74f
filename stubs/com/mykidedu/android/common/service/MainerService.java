// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.service;

import android.app.Service;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mykidedu.android.common.application.MainerApplication;
import com.mykidedu.android.common.event.EventCheckVersionReq;
import com.mykidedu.android.common.event.EventCheckVersionRes;
import com.mykidedu.android.common.event.EventGeTuiClientIdReq;
import com.mykidedu.android.common.event.EventH5Login;
import com.mykidedu.android.common.event.EventUpdateDispatchReq;
import com.mykidedu.android.common.event.EventUpdateDispatchRes;
import com.mykidedu.android.common.event.EventUploadFileReq;
import com.mykidedu.android.common.event.EventUploadFileRes;
import com.mykidedu.android.common.event.EventUserAuthorizeReq;
import com.mykidedu.android.common.event.EventUserAuthorizeRes;
import com.mykidedu.android.common.event.EventUserLogonReq;
import com.mykidedu.android.common.event.EventUserLogonRes;
import com.mykidedu.android.common.event.EventUserLogoutReq;
import com.mykidedu.android.common.event.FileDownloadProduceEvent;
import com.mykidedu.android.common.event.FileDownloadResultEvent;
import com.mykidedu.android.common.event.FileUploadProduceEvent;
import com.mykidedu.android.common.event.FileUploadResultEvent;
import com.mykidedu.android.common.persist.SmartFile;
import com.mykidedu.android.common.persist.User;
import com.mykidedu.android.common.response.Result;
import com.mykidedu.android.common.response.impl.AppUpdateLatest;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.smarthttp.SmartParams;
import com.mykidedu.android.common.ui.utility.CodecUtils;
import com.mykidedu.android.common.ui.utility.ImageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Background service that turns each request event into calls to the API server and posts the
 * answer event. Every answer event's result code is 1 for success, 0 (with the server's
 * description) for failure.
 */
public abstract class MainerService extends Service {
	private MainerApplication m_application;
	private SmartClient m_client;

	/** The data of the answers this service reads (login chain, file upload). */
	static class Answer extends Result {
		Data data;
	}

	static class Data {
		String nonce;
		String accesstoken;
		long expiretime;
		User user;
		String filename;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_application = (MainerApplication) getApplication();
		m_client = new SmartClient(m_application);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** The server's answer; a network or parse failure gives code -1 with its reason. */
	private <T extends Result> T ask(String method, String url, SmartParams params, File body,
			Class<T> cls, String token) {
		try {
			return m_client.call(method, url, params, body, cls, token, "GET".equals(method), null);
		} catch (Exception e) {
			JsonObject failure = new JsonObject();
			failure.addProperty("code", -1);
			failure.addProperty("description", "请求失败: " + SmartClient.reason(e));
			return new Gson().fromJson(failure, cls);
		}
	}

	private String api(String path) {
		return m_application.getApisServerURL() + path;
	}

	private static int ok(Result result) {
		return result.getCode() == 0 ? 1 : 0;
	}

	private static SmartParams who(String account, String usertype) {
		SmartParams params = new SmartParams();
		params.put("account", account);
		params.put("usertype", usertype);
		return params;
	}

	private static void post(Object event) {
		EventBus.getDefault().post(event);
	}

	public void onEventAsync(EventUpdateDispatchReq req) {
		Answer a = ask("GET", api("/account/dispatch"), who(req.getAccount(), req.getUsertype()), null,
				Answer.class, null);
		post(new EventUpdateDispatchRes(ok(a), a.getDescription(), req.getAccount(), req.getEncpass(),
				false, false));
	}

	public void onEventAsync(EventUserAuthorizeReq req) {
		Answer a = ask("GET", api("/account/authorize"), who(req.getAccount(), req.getUsertype()), null,
				Answer.class, null);
		post(new EventUserAuthorizeRes(ok(a), a.getDescription(), req.getAccount(), req.getEncpass(),
				a.data != null ? a.data.nonce : null, req.isBackground(), req.isSimulate()));
	}

	public void onEventAsync(EventUserLogonReq req) {
		SmartParams params = who(req.getAccount(), req.getUsertype());
		params.put("nonce", req.getNonce());
		params.put("sign", CodecUtils.md5(req.getEncpass() + req.getNonce()));
		params.put("clientid", req.getClientid());
		Answer a = ask("POST", api("/account/logon"), params, null, Answer.class, null);
		if (ok(a) == 0 || a.data == null || a.data.user == null) {
			post(new EventUserLogonRes(0, a.getDescription(), req.isBackground()));
			return;
		}
		User user = a.data.user;
		m_application.setToken(a.data.accesstoken, a.data.expiretime);
		m_application.setUser(user);
		post(new EventUserLogonRes(1, a.getDescription(), req.isBackground()));
		post(new EventH5Login(true, a.data.accesstoken, user.getUserId(),
				user.getUsertype() != null ? user.getUsertype() : req.getUsertype()));
	}

	public void onEventAsync(EventGeTuiClientIdReq req) {
		String token = m_application.getToken();
		String clientid = req.getClientid();
		if (token.length() == 0 || clientid == null || clientid.length() == 0) return;
		SmartParams params = new SmartParams();
		params.put("clientid", clientid);
		if (ok(ask("POST", api("/account/clientid"), params, null, Result.class, token)) == 1) {
			m_application.setReported(token, clientid);
		}
	}

	public void onEventAsync(EventCheckVersionReq req) {
		SmartParams params = new SmartParams();
		params.put("apptype", m_application.getAppType());
		params.put("appvercode", m_application.getAppVerCode());
		params.put("ostype", "android");
		params.put("osvercode", 1);
		AppUpdateLatest a = ask("GET", api("/app/update/latest"), params, null, AppUpdateLatest.class, null);
		post(new EventCheckVersionRes(ok(a), a.getDescription(), a.getData()));
	}

	/** POST url?filename=<name> with the file's bytes; the answer's data holds the server file name. */
	private Answer upload(String url, File file, String name) {
		SmartParams params = new SmartParams();
		params.put("filename", name);
		return ask("POST", url, params, file, Answer.class, m_application.getToken());
	}

	/** The server file name of a successful upload, else null. */
	private static String uploaded(Answer a) {
		return ok(a) == 1 && a.data != null ? a.data.filename : null;
	}

	public void onEventAsync(EventUploadFileReq req) {
		Map<String, String> files = new LinkedHashMap<String, String>();
		int code = 1;
		String msg = "";
		if (req.getFilePaths() != null) {
			for (String path : req.getFilePaths()) {
				File file = new File(path);
				Answer a = upload(api("/file"), file, file.getName());
				String name = uploaded(a);
				msg = a.getDescription();
				if (name == null) {
					code = 0;
					break;
				}
				files.put(path, name);
			}
		}
		post(new EventUploadFileRes(code, msg, req.getEventId(), files));
	}

	public void onEventAsync(FileUploadProduceEvent event) {
		SmartFile smartfile = event.getFile();
		File file = new File(smartfile.getFilePath());
		String name = file.getName();
		File small = null;
		if (smartfile.isNeedCompress() && !"video".equals(smartfile.getFileType())) {
			Bitmap bitmap = ImageUtils.compress(file.getPath(), 1280, 720);
			try {
				small = File.createTempFile("upload", ".jpg", getCacheDir());
			} catch (IOException e) {
				small = null;
			}
			if (bitmap != null && small != null && ImageUtils.compress(bitmap, small.getPath(), 1280, 720,
					245760)) {
				file = small;
				name = name.replaceAll("\\.[^.]*$", "") + ".jpg";
			}
		}
		Answer a = upload(smartfile.getUrl(), file, name);
		if (small != null) small.delete();
		String serverName = uploaded(a);
		if (serverName != null) smartfile.setServerFileId(serverName);
		post(new FileUploadResultEvent(smartfile.getTaskId(), serverName != null ? 1 : 0, smartfile));
	}

	public void onEventAsync(FileDownloadProduceEvent event) {
		SmartFile smartfile = event.getFile();
		String url = smartfile.getUrl();
		String base = m_application.getApisServerURL();
		int result = 1;
		try {
			// The token goes only to the API server, not to other hosts a page links to.
			m_client.fetch(url, new File(smartfile.getFilePath()),
					base.length() > 0 && url.startsWith(base) ? m_application.getToken() : null, null);
		} catch (Exception e) {
			result = 0;
		}
		post(new FileDownloadResultEvent(smartfile.getTaskId(), result, smartfile));
	}

	public void onEventAsync(EventUserLogoutReq req) {
		String token = m_application.getToken();
		m_application.setToken("", 0);
		m_application.setUser(null);
		if (req.isNotifyServer() && token.length() > 0) {
			ask("POST", api("/account/logout"), null, null, Result.class, token);
		}
	}
}
