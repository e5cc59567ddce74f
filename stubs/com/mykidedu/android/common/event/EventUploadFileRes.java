// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

import java.util.Map;

/**
 * Answer to EventUploadFileReq: result code 1 = success, 0 = failure; fileMap maps each local path
 * to its server file name.
 */
public class EventUploadFileRes {
	private int resultCode;
	private String resultMsg;
	private String eventId;
	private Map<String, String> fileMap;

	public EventUploadFileRes(int resultCode, String resultMsg, String eventId, Map<String, String> fileMap) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.eventId = eventId;
		this.fileMap = fileMap;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getEventId() {
		return eventId;
	}

	public Map<String, String> getFileMap() {
		return fileMap;
	}
}
