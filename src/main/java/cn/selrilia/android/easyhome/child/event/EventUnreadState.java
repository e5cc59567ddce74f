/*
 * Mutable event carrying an ot type, a boolean state and an unread count; the constructor sets all
 * three, and each has a plain getter and setter.
 */
package cn.selrilia.android.easyhome.child.event;

public class EventUnreadState {

	private int otType;
	private boolean state;
	private int unreadCount;
	
	public EventUnreadState(int otType, boolean state, int count) {
		super();
		this.otType = otType;
		this.state = state;
		this.unreadCount = count;
	}

	public int getOtType() {
		return otType;
	}

	public void setOtType(int otType) {
		this.otType = otType;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int count) {
		this.unreadCount = count;
	}

}
