/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.dialogs;

public interface IMessageDialog extends IBaseDialog {
	int getNumButtons();

	String getButtonLabel(int i);

	int getDefaultButton();

	void setButtonResponse(int i);
}
