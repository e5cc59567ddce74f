// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Answer to EventUserLogonReq: result code 1 = success (token and user stored), 0 = failure. */
public class EventUserLogonRes {
	private int resultCode;
	private String resultMsg;
	private boolean background;

	public EventUserLogonRes(int resultCode, String resultMsg, boolean background) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.background = background;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public boolean isBackground() {
		return background;
	}
}
