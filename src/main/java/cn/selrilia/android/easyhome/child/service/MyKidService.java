/*
 * Background service that, when created, registers PusherIntentService with the GeTui PushManager
 * and tries to stay alive. onStartCommand returns START_STICKY so the system recreates the service
 * after killing it. onDestroy schedules ACTION_SERVICE_MESSAGE one second later, and MyKidReceiver
 * turns that broadcast into a new startService.
 */
package cn.selrilia.android.easyhome.child.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.selrilia.android.easyhome.child.MyKidConfig;

import com.igexin.sdk.PushManager;
import com.mykidedu.android.common.service.MainerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyKidService extends MainerService {
	
	private final static Logger logger = LoggerFactory.getLogger(MyKidService.class);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		logger.info("create");
		PushManager.getInstance().registerPushIntentService(getApplicationContext(),PusherIntentService.class);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.info("destory");
		restart();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}
	
	private void restart(){
		// new Handler() binds to the looper of the calling thread, here the main thread that runs
		// onDestroy.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				sendBroadcast(new Intent(MyKidConfig.ACTION_SERVICE_MESSAGE));
			}
		}, 1000);
	}
}
