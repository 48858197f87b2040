/*
 * Listener contract for changes in session connection state and for which commands should be
 * enabled.
 */
package com.ti.uniflash.targetCommunication;

public interface IActiveSessionStatusListener {
	public void actionSessionStatusChanged(boolean isConnected);
	public void setCommandEnableState(ConnectionProperty property);

}
