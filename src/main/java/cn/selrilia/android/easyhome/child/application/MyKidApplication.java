/*
 * Application subclass that, on creation, keeps the application context in a static field,
 * initialises MobSDK and broadcasts ACTION_SERVICE_MESSAGE so that MyKidReceiver starts
 * MyKidService. It also supplies the large notification icon from a raw resource. ChildInfo is
 * kept in two places: the SmartRecord database from getDbHelper, which outlives a restart, and an
 * in-memory field, which does not.
 */
package cn.selrilia.android.easyhome.child.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cc.zuv.android.database.SmartRecord;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;

import com.mob.MobSDK;
import com.mykidedu.android.common.application.MainerApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyKidApplication extends MainerApplication {

	private final static Logger logger = LoggerFactory.getLogger(MyKidApplication.class);
	/**
	 * Set in onCreate and null until then, so static callers of getContext must run after the
	 * application has been created.
	 */
	public static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		initial(getApplicationContext());
		startup();
	}
	
	public static Context getContext() {
		return context;
	}

	private void initial(Context context) {
		init_share_sdk();
	}
	
	public void init_share_sdk() {
		MobSDK.init(this);
	}
		
	private void startup() {
		logger.info("startup");
		sendBroadcast(new Intent(MyKidConfig.ACTION_SERVICE_MESSAGE));
	}

	@Override
	public Bitmap getNotifierLargeIcon() {
		// try-with-resources closes the raw stream; an IOException gives null, meaning no large
		// icon.
		try (InputStream in = getResources().openRawResource(R.raw.ic_launcher)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ComponentName getNotifierComponent(byte t) {
		return null;
	}
	
	/**
	 * 保存本地数据
	 */
	public void saveDBChildInfo(ChildInfo t){
		SmartRecord helper = getDbHelper();
		// Does nothing when there is no database helper or t is null.
		if(helper!=null && t!=null){
			helper.save(t);
		}
	}
	
	public ChildInfo getDBChildInfo(){
		SmartRecord helper = getDbHelper();
		if(helper!=null){
			// Rows are sorted by id descending, so element 0 is the row with the highest id; a
			// null or empty list gives null.
			List<ChildInfo> t = helper.findAll(ChildInfo.class, "id DESC");
			if(t!=null && t.size()>0) return t.get(0);
		}
		return null;
	}
	
	public void clearDBChildInfo(){
		SmartRecord helper = getDbHelper();
		if(helper!=null){
			helper.deleteAll(ChildInfo.class);
		}
	}
	
	private ChildInfo childInfo = null;
	
	/**
	 * 保存当前的ChildInfo
	 * 只保存在当前的APP操作上下文中,一旦APK重启,ChildInfo将会消失
	 */
	public void setChildInfo(ChildInfo childInfo) {
		this.childInfo = childInfo;
	}
	
	/**
	 * 获取当前的ChildInfo
	 */
	public ChildInfo getChildInfo() {
		return childInfo;
	}
	
}
