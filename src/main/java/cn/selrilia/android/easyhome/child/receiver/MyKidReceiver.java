/*
 * Broadcast receiver that keeps MyKidService running. It acts on the app's own
 * ACTION_SERVICE_MESSAGE, on boot completion, on USER_PRESENT after unlock, and on a connectivity
 * change. For each of these it asks SrvMan whether the service is running, logs the answer and
 * starts the service.
 */
package cn.selrilia.android.easyhome.child.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.zuv.android.manager.SrvMan;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.service.MyKidService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyKidReceiver extends BroadcastReceiver implements MyKidConfig {

	private final static Logger logger = LoggerFactory.getLogger(MyKidReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionname = intent.getAction();
		if(ACTION_SERVICE_MESSAGE.equals(actionname)
		 ||"android.intent.action.BOOT_COMPLETED".equals(actionname)
		 ||"android.intent.action.USER_PRESENT".equals(actionname)
		 ||"android.net.conn.CONNECTIVITY_CHANGE".equals(actionname)
		){
			SrvMan srvman = new SrvMan(context);
			// The answer is only logged; startService is called either way, so a service that is
			// already running just receives another onStartCommand.
			boolean is_deamon_run = srvman.isServiceRunning(MyKidService.class.getName());
			logger.info(context.getPackageName() + "/" + actionname +":" + is_deamon_run);
			context.startService(new Intent(ACTION_SERVICE_MESSAGE,null,context,MyKidService.class));
		}
	}
}
