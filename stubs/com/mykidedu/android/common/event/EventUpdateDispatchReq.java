// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Asks MainerService for GET /account/dispatch (login step 1). */
public class EventUpdateDispatchReq {
	private String account;
	private String encpass;
	private String usertype;

	public EventUpdateDispatchReq(String account, String encpass, String usertype) {
		this.account = account;
		this.encpass = encpass;
		this.usertype = usertype;
	}

	public String getAccount() {
		return account;
	}

	public String getEncpass() {
		return encpass;
	}

	public String getUsertype() {
		return usertype;
	}
}
