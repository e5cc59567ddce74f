// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;

import com.google.gson.Gson;
import com.mykidedu.android.common.persist.User;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Base application: the API server setting (SharedPreferences "mainer_settings" key
 * "apis_server_url", else the manifest meta-data "APIS_SERVER_URL"), the token and the logged-in
 * user (kept in the same preferences), storage paths and the app's database.
 */
public abstract class MainerApplication extends Application {
	public static final String PREFS = "mainer_settings";
	public static final String KEY_APIS_SERVER_URL = "apis_server_url";

	private SmartRecord m_dbhelper;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, "/easyhome/cache")))
				.build());
	}

	public abstract Bitmap getNotifierLargeIcon();

	public abstract ComponentName getNotifierComponent(byte t);

	public synchronized SmartRecord getDbHelper() {
		if (m_dbhelper == null) m_dbhelper = new SmartRecord(this, "easyhome.db");
		return m_dbhelper;
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, MODE_PRIVATE);
	}

	private String pref(String key) {
		return prefs().getString(key, "");
	}

	private void putPref(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	private String meta(String key) {
		try {
			Bundle data = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data == null || data.get(key) == null ? "" : String.valueOf(data.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private PackageInfo packageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The API server's base URL, without a trailing slash. */
	public String getApisServerURL() {
		String url = prefs().getString(KEY_APIS_SERVER_URL, null);
		if (url == null) url = meta("APIS_SERVER_URL");
		return url.replaceAll("/+$", "");
	}

	public String getFileUploadServerURL(String path) {
		return getApisServerURL() + path;
	}

	/** The URL of a server file name; a name that already is an http(s) URL is returned as is. */
	public String getFileURL(String name) {
		return name.startsWith("http://") || name.startsWith("https://") ? name : getApisServerURL() + "/files/" + name;
	}

	public String getFileURL(String name, int size) {
		return name.startsWith("http://") || name.startsWith("https://") ? name : getFileURL(name) + "?size=" + size;
	}

	public String getAppType() {
		return meta("APP_TYPE");
	}

	public int getAppVerCode() {
		return packageInfo().versionCode;
	}

	public String getAppVerName() {
		return packageInfo().versionName;
	}

	public void setToken(String token, long expire) {
		prefs().edit().putString("token", token == null ? "" : token).putLong("token_expire", expire).apply();
	}

	public String getToken() {
		return pref("token");
	}

	/** The token and push client id last reported to the server (POST /account/clientid). */
	public void setReported(String token, String clientid) {
		prefs().edit().putString("reported_token", token).putString("reported_clientid", clientid).apply();
	}

	public String getReportedToken() {
		return pref("reported_token");
	}

	public String getReportedClientid() {
		return pref("reported_clientid");
	}

	public String getGeTuiClientId() {
		return pref("getui_clientid");
	}

	public void setGeTuiClientId(String clientid) {
		putPref("getui_clientid", clientid);
	}

	/** The logged-in user, or null; kept across restarts. */
	public User getUser_2() {
		String json = pref("user");
		return json.length() == 0 ? null : new Gson().fromJson(json, User.class);
	}

	/** Stores the logged-in user; null forgets it. */
	public void setUser(User user) {
		putPref("user", user == null ? "" : new Gson().toJson(user));
	}

	public void saveUserInfoToSharePref(String json) {
		putPref("userinfo", json);
	}

	public String getUserInfoFromSharePref() {
		return pref("userinfo");
	}

	/** The storage root plus sub; the folder is made. */
	public String getStoragePath(String sub) {
		String path = StorageUtil.getAvaRoot() + sub;
		FileIoUtil.makeFolder(path);
		return path;
	}

	public String getUserImageFilePath() {
		return getStoragePath("/easyhome/image") + "/userlogo.jpg";
	}

	public String getFileSavePath(String name) {
		return getStoragePath("/easyhome/download") + "/" + name;
	}
}
