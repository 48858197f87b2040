/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.dialogs;

public interface ITargetErrorMessageDialog extends IMessageDialog {
	boolean getCanAutoRetry();

	boolean getAutoRetry();

	void setAutoRetry(boolean on);
}
