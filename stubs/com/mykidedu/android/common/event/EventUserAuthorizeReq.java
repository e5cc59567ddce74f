// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Asks MainerService for GET /account/authorize (login step 2). */
public class EventUserAuthorizeReq {
	private String account;
	private String encpass;
	private boolean background;
	private boolean simulate;
	private String usertype;

	public EventUserAuthorizeReq(String account, String encpass, boolean background, boolean simulate,
			String usertype) {
		this.account = account;
		this.encpass = encpass;
		this.background = background;
		this.simulate = simulate;
		this.usertype = usertype;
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

	public boolean isSimulate() {
		return simulate;
	}

	public String getUsertype() {
		return usertype;
	}
}
