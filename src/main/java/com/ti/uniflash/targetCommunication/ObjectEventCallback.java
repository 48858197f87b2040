/*
 * Completes the done state inherited from BaseCallback, marking it as an error or as done
 * depending on whether the engine delivered an initialization exception.
 */
package com.ti.uniflash.targetCommunication;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.views.UniflashDebugConsole;

//
// Implements Callback mechanism used by operations that report an
// initialization exception on failure.
//
class ObjectEventCallback extends BaseCallback
		implements IObjectEventListener<IApplication.InitializationException> {

	@Override
	public void onEvent(IApplication.InitializationException data) {
		// A non-null exception means failure: the error is flagged first, then printed to a new
		// error console stream and logged; null means success.
		if(data != null) {
			this.done.setError();
			UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println(data.toString());
			Logger.PRINTLN("ObjectEventCallback error!!! " + data);
		} else {
			this.done.setDone();
		}
	}	
}
