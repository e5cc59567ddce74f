// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

import com.mykidedu.android.common.persist.Version;

/** Answer to EventCheckVersionReq: result code 1 = success, 0 = failure. */
public class EventCheckVersionRes {
	private int resultCode;
	private String resultMsg;
	private Version version;

	public EventCheckVersionRes(int resultCode, String resultMsg, Version version) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.version = version;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public Version getVersion() {
		return version;
	}
}
