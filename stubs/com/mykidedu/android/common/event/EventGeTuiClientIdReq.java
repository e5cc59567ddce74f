// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Asks MainerService to report the push client id (POST /account/clientid). */
public class EventGeTuiClientIdReq {
	private String clientid;

	public EventGeTuiClientIdReq(String clientid) {
		this.clientid = clientid;
	}

	public String getClientid() {
		return clientid;
	}
}
