package com.ti.uniflash.targetCommunication;

import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.views.UniflashDebugConsole;

//
// Implements Callback mechanism used by operations that report
// an error message (empty on success).
//
class StringEventCallback extends BaseCallback
		implements IStringEventListener {

	@Override
	public void onEvent(String data) {
		if(data.length() != 0) {
			this.done.setError();
			UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println(data);
			Logger.PRINTLN("StringEventCallback error!!! " + data);
		} else {
			this.done.setDone();
		}
	}
}
