// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Answer to EventUserAuthorizeReq with the server's nonce: result code 1 = success, 0 = failure. */
public class EventUserAuthorizeRes {
	private int resultCode;
	private String resultMsg;
	private String account;
	private String encpass;
	private String nonce;
	private boolean background;
	private boolean simulate;

	public EventUserAuthorizeRes(int resultCode, String resultMsg, String account, String encpass,
			String nonce, boolean background, boolean simulate) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.account = account;
		this.encpass = encpass;
		this.nonce = nonce;
		this.background = background;
		this.simulate = simulate;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getAccount() {
		return account;
	}

	public String getEncpass() {
		return encpass;
	}

	public String getNonce() {
		return nonce;
	}

	public boolean isBackground() {
		return background;
	}

	public boolean isSimulate() {
		return simulate;
	}
}
