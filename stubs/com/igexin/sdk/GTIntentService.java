// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: only the members this app calls; no push server.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/** Receives push events as intents: extra "clientid", or extras "payloadid" + "payload" (byte[]). */
public abstract class GTIntentService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String cid = intent.getStringExtra("clientid");
			if (cid != null) onReceiveClientId(this, cid);
			String pid = intent.getStringExtra("payloadid");
			if (pid != null) onReceiveMessageData(this, new GTTransmitMessage(pid, intent.getByteArrayExtra("payload")));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage msg);
}
