// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Asks MainerService to log out: POST /account/logout when notifyServer, then token and user are cleared. */
public class EventUserLogoutReq {
	private boolean notifyServer;

	public EventUserLogoutReq(boolean notifyServer) {
		this.notifyServer = notifyServer;
	}

	public boolean isNotifyServer() {
		return notifyServer;
	}
}
