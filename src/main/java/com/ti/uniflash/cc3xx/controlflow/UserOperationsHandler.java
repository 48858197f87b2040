package com.ti.uniflash.cc3xx.controlflow;

/**
 * Runs the operations of the CC31xx session.
 */
public enum UserOperationsHandler {
	INSTANCE;

	private volatile boolean cancel;
	private IMessagesHandler messagesHandler;
	private IProgressHandler progressHandler;
	private IFileInfoQueryHandler fileInfoQueryHandler;
	private IFileInfoUpdateHandler fileInfoUpdateHandler;

	public void setupCallbacks() {
		cancel = false;
	}

	public void setCancelFlag() {
		cancel = true;
	}

	public void setMessagesHandler(IMessagesHandler handler) {
		messagesHandler = handler;
	}

	public void setProgressHandler(IProgressHandler handler) {
		progressHandler = handler;
	}

	public void setFileInfoQueryHandler(IFileInfoQueryHandler handler) {
		fileInfoQueryHandler = handler;
	}

	public void setFileInfoUpdateHandler(IFileInfoUpdateHandler handler) {
		fileInfoUpdateHandler = handler;
	}

	public void removeFileFromList(String filename) throws Exception {
		throw new UnsupportedOperationException("CC31xx sessions are not supported yet.");
	}
}
