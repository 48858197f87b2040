package com.ti.uniflash.cc3xx.controlflow;

/**
 * Receives the messages of the CC31xx operations.
 */
public interface IMessagesHandler {
	/**
	 * @param level -1 debug, 0 info, 1 warning, 2 error, 3 fatal
	 * @param modal also show the message in a message box
	 */
	void process(int level, String message, boolean modal);
}
