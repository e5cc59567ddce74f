// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.persist;

/** The logged-in user, as the server sends it (Gson field names). */
public class User {
	private long userid;
	private String account;
	private String realname;
	private String usertype;
	private String iconfile;
	private String credits;

	public long getUserId() {
		return userid;
	}

	public String getUsertype() {
		return usertype;
	}

	public String getCredits() {
		return credits;
	}
}
