// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Posted after a successful logon, for the web pages. */
public class EventH5Login {
	private boolean loginstate;
	private String token;
	private long userid;
	private String usertype;

	public EventH5Login(boolean loginstate, String token, long userid, String usertype) {
		this.loginstate = loginstate;
		this.token = token;
		this.userid = userid;
		this.usertype = usertype;
	}

	public boolean isLoginstate() {
		return loginstate;
	}

	public String getToken() {
		return token;
	}

	public long getUserid() {
		return userid;
	}

	public String getUsertype() {
		return usertype;
	}
}
