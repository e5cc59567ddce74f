// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.smarthttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mykidedu.android.common.application.MainerApplication;
import com.mykidedu.android.common.response.Result;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client for the API server: requests run on one shared executor, the token goes in header
 * "accesstoken", JSON answers are parsed with Gson and callbacks run on the main thread.
 */
public class SmartClient {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Gson GSON = new Gson();
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final MainerApplication m_application;

	public SmartClient(MainerApplication application) {
		m_application = application;
	}

	public <T extends Result> void get(String url, SmartCallback<T> callback, Class<T> cls) {
		get(url, null, callback, cls, true, true);
	}

	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback,
			Class<T> cls) {
		get(url, params, callback, cls, true, true);
	}

	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback,
			Class<T> cls, boolean token) {
		get(url, params, callback, cls, token, true);
	}

	/** token false sends no token; retry true tries a failed connection once more. */
	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback,
			Class<T> cls, boolean token, boolean retry) {
		request("GET", url, params, callback, cls, token, retry);
	}

	public <T extends Result> void post(String url, SmartCallback<T> callback, Class<T> cls) {
		post(url, null, callback, cls);
	}

	/** Not retried: a POST may have reached the server before its connection failed. */
	public <T extends Result> void post(String url, SmartParams params, SmartCallback<T> callback,
			Class<T> cls) {
		request("POST", url, params, callback, cls, true, false);
	}

	private <T extends Result> void request(final String method, final String url, final SmartParams params,
			final SmartCallback<T> callback, final Class<T> cls, boolean token, final boolean retry) {
		final String accesstoken = token ? m_application.getToken() : null;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final int[] status = new int[1];
				T answer = null;
				String failure = null;
				try {
					answer = call(method, url, params, null, cls, accesstoken, retry, status);
				} catch (Exception e) {
					failure = reason(e);
				}
				final T result = answer;
				final String message = failure;
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							callback.onFailure(-1, message);
						} else if (result.getCode() == 0) {
							callback.onSuccess(status[0], result);
						} else {
							callback.onFailure(result.getCode(), result.getDescription());
						}
					}
				});
			}
		});
	}

	/**
	 * The request itself, on the calling thread (MainerService uses it too). GET: params as a query.
	 * POST: the bytes of body with params as a query, or without body params as a JSON object.
	 * token: sent when not empty. status (may be null) receives the HTTP status.
	 */
	public <T extends Result> T call(String method, String url, SmartParams params, File body, Class<T> cls,
			String token, boolean retry, int[] status) throws IOException {
		boolean json = "POST".equals(method) && body == null;
		String query = params == null || json ? "" : params.toQuery();
		if (query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
		for (int attempt = 0; ; attempt++) {
			HttpURLConnection conn = null;
			try {
				conn = open(method, url, token);
				if ("POST".equals(method)) {
					byte[] bytes = json ? (params == null ? "{}" : params.toJson()).getBytes("UTF-8") : null;
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(json ? bytes.length : (int) body.length());
					conn.setRequestProperty("Content-Type",
							json ? "application/json; charset=UTF-8" : "application/octet-stream");
					copy(json ? new ByteArrayInputStream(bytes) : new FileInputStream(body),
							conn.getOutputStream(), null);
				}
				int code = conn.getResponseCode();
				if (status != null) status[0] = code;
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				T result = in == null ? null : GSON.fromJson(new InputStreamReader(in, "UTF-8"), cls);
				if (result == null) throw new IOException("HTTP " + code);
				return result;
			} catch (IOException e) {
				if (!retry || attempt > 0) throw e;
			} finally {
				if (conn != null) conn.disconnect();
			}
		}
	}

	/** Downloads url to file: onLength, then onProgress per chunk, then onSuccess or onFailure. */
	public void file(final String url, final File file, final SmartFileCallback callback, boolean token) {
		final String accesstoken = token ? m_application.getToken() : null;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String failure = null;
				try {
					fetch(url, file, accesstoken, callback);
				} catch (Exception e) {
					failure = "下载失败: " + reason(e);
				}
				final String message = failure;
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						if (message == null) {
							callback.onSuccess(file);
						} else {
							callback.onFailure(message);
						}
					}
				});
			}
		});
	}

	/** The download itself, on the calling thread; callback (may be null) gets onLength/onProgress. */
	public void fetch(String url, File file, String token, final SmartFileCallback callback)
			throws IOException {
		HttpURLConnection conn = open("GET", url, token);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
			final long total = conn.getContentLength();
			boolean progress = callback != null && total > 0;
			if (progress) {
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLength(total);
					}
				});
			}
			File dir = file.getParentFile();
			if (dir != null) dir.mkdirs();
			copy(conn.getInputStream(), new FileOutputStream(file), progress ? callback : null);
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	public void clearImageDiskCache() {
		ImageLoader.getInstance().clearDiskCache();
	}

	private static HttpURLConnection open(String method, String url, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (token != null && token.length() > 0) conn.setRequestProperty("accesstoken", token);
		return conn;
	}

	private void copy(InputStream in, OutputStream out,
			final SmartFileCallback callback) throws IOException {
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				final long sofar = done += n;
				if (callback != null) {
					m_handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onProgress(sofar);
						}
					});
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static String reason(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
