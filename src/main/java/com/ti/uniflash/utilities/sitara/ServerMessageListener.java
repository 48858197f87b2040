/*
 * Abstract receiver of message text, identified by an ID string; isEqual compares two listeners by
 * exact ID match.
 */
package com.ti.uniflash.utilities.sitara;

public abstract class ServerMessageListener {

	private String id;

	public ServerMessageListener(String ID) {
		id = ID;
	}

	public String getID() {
		return id;
	}

	public boolean isEqual(ServerMessageListener l) {
		if (l.getID().compareTo(id) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public abstract void onMsgUpdate(String msg);
}
