// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Asks MainerService for POST /account/logon (login step 3). */
public class EventUserLogonReq {
	private String nonce;
	private String account;
	private String encpass;
	private boolean background;
	private boolean simulate;
	private String clientid;
	private String usertype;

	public EventUserLogonReq(String nonce, String account, String encpass, boolean background,
			boolean simulate, String clientid, String usertype) {
		this.nonce = nonce;
		this.account = account;
		this.encpass = encpass;
		this.background = background;
		this.simulate = simulate;
		this.clientid = clientid;
		this.usertype = usertype;
	}

	public String getNonce() {
		return nonce;
	}

	public String getAccount() {
		return account;
	}

	public String getEncpass() {
		return encpass;
	}

	public boolean isBackground() {
		return background;
	}

	public String getClientid() {
		return clientid;
	}

	public String getUsertype() {
		return usertype;
	}
}
