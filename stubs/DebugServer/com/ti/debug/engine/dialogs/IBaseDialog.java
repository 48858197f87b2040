/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.dialogs;

import com.ti.debug.engine.events.types.SimpleEvent;

/** A dialog the debug server asks the client to show. */
public interface IBaseDialog {
	enum IconType { ICON_STOP, ICON_EXCLAMATION, ICON_INFORMATION, ICON_QUESTION }

	boolean setDisplayed();

	SimpleEvent onDismissed();

	void dismiss();

	String getTitle();

	String getMessage();

	IconType getIcon();
}
