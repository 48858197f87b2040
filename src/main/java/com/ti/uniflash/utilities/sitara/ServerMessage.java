/*
 * Parses one raw line of server output into a message type, a MAC address, an IP address and a
 * file name, choosing the case by keyword. Lines containing "allotted" are IP assignments. Lines
 * containing "Client" are TFTP requests, or IP assignments on Linux when they mention
 * DebrickTargetReady. Any other line throws InvalidServerMessageException. All parsing happens in
 * the constructor through wordAfter, and the getters only return the stored fields.
 */
package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.utilities.OSType;

class ServerMessage {

	enum ServerMessageType {
		IPAssignment, TFTPRequest
	};

	private ServerMessageType msgType;
	private String macAddr;
	private String ipAddr;
	private String messageContent;
	private String rawMsg;

	class InvalidServerMessageException extends Exception {
		private static final long serialVersionUID = 7108065346362661134L;
	};

	public ServerMessage(String rawMsg) throws InvalidServerMessageException {
		System.out.println("ServerMessage:" + rawMsg);
		this.rawMsg = rawMsg;
		if (rawMsg.indexOf("allotted") != -1) {
			msgType = ServerMessageType.IPAssignment;
			macAddr = wordAfter(rawMsg, 1, "Host");
			ipAddr = wordAfter(rawMsg, 1, "allotted");
			messageContent = null;
		} else if (rawMsg.indexOf("Client") != -1) {
			if (OSType.isLinux() && rawMsg.matches(".*DebrickTargetReady.*")) {
				msgType = ServerMessageType.IPAssignment;
				// The MAC address is the 17 characters ahead of the comma.
				macAddr = rawMsg.substring(rawMsg.lastIndexOf(',') - 17,
						rawMsg.indexOf(','));
				// The IP address is the part of the first word after
				// "Client" ahead of the colon.
				String tempStr;
				tempStr = wordAfter(rawMsg, 1, "Client");
				// This assumes the word contains a colon; without one, tempidx is -1 and substring
				// throws.
				int tempidx = tempStr.indexOf(':');
				ipAddr = tempStr.substring(0, tempidx);
				tempStr = wordAfter(rawMsg, 2, "Client");
				char delimiter = OSType.isWin() ? '\\' : '/';
				// Keeps the text after the last path separator up to the first comma, so the word
				// "c/d," yields "d".
				messageContent = tempStr.substring(
						tempStr.lastIndexOf(delimiter) + 1,
						tempStr.indexOf(','));
				Logger.PRINTLN("ServerMessage DebrickTargetReady IPAssignment, mac:"
						+ macAddr + " ip:" + ipAddr);
			} else {
				msgType = ServerMessageType.TFTPRequest;
				// TFTP request lines carry no MAC, so getMacAddr returns null for them.
				macAddr = null;
				// The IP address is the part of the first word after
				// "Client" ahead of the colon.
				String tempStr;
				tempStr = wordAfter(rawMsg, 1, "Client");
				int tempidx = tempStr.indexOf(':');
				ipAddr = tempStr.substring(0, tempidx);
				tempStr = wordAfter(rawMsg, 2, "Client");
				char delimiter = OSType.isWin() ? '\\' : '/';
				messageContent = tempStr.substring(
						tempStr.lastIndexOf(delimiter) + 1,
						tempStr.indexOf(','));
			}
		} else {
			throw new InvalidServerMessageException();
		}
	}

	/**
	 * Returns the nthWord-th space-separated word after key, or null if key is missing or there
	 * are too few spaces. With key Client and nthWord 2 on "Client a:b c/d, e", it skips two
	 * spaces to reach index 11 and returns "c/d,".
	 */
	private String wordAfter(String str, int nthWord, String key) {
		int startIdx = str.indexOf(key);
		if (startIdx == -1) {
			return null;
		}

		for (int i = 0; i < nthWord; ++i) {
			startIdx = str.indexOf(' ', startIdx);
			if (startIdx == -1) {
				return null;
			}
			startIdx++;
		}

		int endIdx = str.indexOf(' ', startIdx + 1);

		// The last word runs to the end of the string.
		if (endIdx == -1) {
			endIdx = str.length();
		}

		String result = str.substring(startIdx, endIdx);

		assert result.indexOf(' ') == -1;

		return result;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public String getMsgContent() {
		return messageContent;
	}

	public String getRawMsg() {
		return rawMsg;
	}

	public ServerMessageType getMsgType() {
		return msgType;
	}

}
