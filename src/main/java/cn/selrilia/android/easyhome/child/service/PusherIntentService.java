/*
 * GeTui intent service that receives push callbacks. A transmitted payload is decoded as UTF-8,
 * parsed by Gson into a ReceiveMessage, copied field by field into a new NoticeMessage with state
 * 0, and passed to NotificationProcessorUtil to be saved. A non-empty client id is compared with
 * the one stored on MyKidApplication and then stored. The online-state callback only logs; the pid
 * and command callbacks do nothing.
 */
package cn.selrilia.android.easyhome.child.service;

import android.content.Context;

import cc.zuv.lang.StringUtils;

import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.util.NotificationProcessorUtil;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.mykidedu.android.common.event.EventGeTuiClientIdReq;
import com.mykidedu.android.common.persist.NoticeMessage;
import com.mykidedu.android.common.persist.ReceiveMessage;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PusherIntentService extends GTIntentService {

	public final static Logger logger = LoggerFactory.getLogger(PusherIntentService.class);
	private NotificationProcessorUtil noticeUtil;
	
	@Override
	public void onReceiveServicePid(Context context, int pid) {

	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		logger.info("onReceiveMessageData -> " + msg.getPayloadId() + "   :   " + getUTF8String(msg.getPayload()));
		// Needs both a payload id and a non-empty decoded payload; otherwise the message is
		// dropped without being saved.
		if(StringUtils.NotEmpty(msg.getPayloadId()) && StringUtils.NotEmpty(getUTF8String(msg.getPayload()))){
			ReceiveMessage message = new Gson().fromJson(getUTF8String(msg.getPayload()), ReceiveMessage.class);
			NoticeMessage noticeMessage = new NoticeMessage();
			noticeMessage.setPi(msg.getPayloadId());
			noticeMessage.setOi(message.getOi());
			noticeMessage.setOp(message.getOp());
			// Noticetype falls back to 0 when the message has no data object.
			noticeMessage.setNoticetype(message.getData() != null ? message.getData().getNoticetype() : 0);
			noticeMessage.setDisp(message.getDisp());
			noticeMessage.setHead(message.getHead());
			noticeMessage.setMsg(message.getMsg());
			noticeMessage.setOt(message.getOt());
			noticeMessage.setPt(message.getPt());
			noticeMessage.setState(0);
			
			logger.info("[noticeMessage]:" + noticeMessage.toString());
			// A new helper is built for each message around the application, which must be a
			// MyKidApplication or the cast throws ClassCastException.
			noticeUtil = new NotificationProcessorUtil((MyKidApplication)getApplication());
			noticeUtil.saveMessage(noticeMessage);
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		logger.info("onReceiveClientId -> clientid = " + clientid);
		MyKidApplication m_application = (MyKidApplication)getApplication();
		String geTuiClientid = m_application.getGeTuiClientId();
		if(StringUtils.NotEmpty(clientid)){
			// Posts for the first id or one that differs from the stored id.
			if(StringUtils.IsEmpty(geTuiClientid)||!clientid.equals(geTuiClientid)){
				EventBus.getDefault().post(new EventGeTuiClientIdReq(clientid));
			}
			// Stored even when unchanged, so the stored id always matches the latest non-empty one
			// received.
			m_application.setGeTuiClientId(clientid);
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		logger.info("onReceiveClientId -> online = " + online);
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
	}
	
	/**
	 * Returns null for a null or empty array; if UTF-8 were unsupported, it would fall back to the
	 * platform default charset.
	 */
	private String getUTF8String(byte[] data){
		String payloadData = null;
		if(data==null||data.length==0){
			return payloadData;
		}
		try {
			payloadData = new String(data,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			payloadData = new String(data);
		}
		
		return payloadData;
	}
}
