/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

import com.ti.debug.engine.dialogs.IBaseDialog;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.ObjectEvent;
import com.ti.debug.engine.events.types.StringEvent;

/** The debug server session. */
public interface IApplication {
	/** Why a configuration could not be loaded. */
	class InitializationException extends Exception {
		public InitializationException(String message) {
			super(message);
		}

		@Override
		public String toString() {
			return getMessage();
		}
	}

	ObjectEvent<IEventData<IProgressTask>> onTaskStart();

	StringEvent onInfo();

	StringEvent onWarning();

	StringEvent onError();

	StringEvent onFatal();

	ObjectEvent<IBaseDialog> onMessageDialog();

	boolean isConfigured();

	ICancelable configure(String ccxmlPath, IObjectEventListener<InitializationException> done);

	void deConfigure(ISimpleEventListener done);

	IDspBoards getDspBoards();
}
