/*
 * Listener contract that receives a percentage and a message as an operation progresses.
 */
package com.ti.uniflash.targetCommunication;

public interface IProgressUpdateListener {
	public void onProgressUpdated(int percentage, String message);
}
