/*
 * Maps the engine's boolean result onto the shared Done flags, releasing any caller blocked in
 * waitTillDone either way.
 */
package com.ti.uniflash.targetCommunication;

import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.uniflash.utilities.Logger;

//
// Implements Callback mechanism used by boolean operations (e.g. connect).
//
class BooleanEventCallback extends BaseCallback
		implements IBooleanEventListener {

	@Override
	public void onEvent(boolean data) {
		if(!data) {
			// Done.setError also marks done, so a false result still ends the wait.
			this.done.setError();
			Logger.PRINTLN("BooleanEventCallback error!!! " + data);
		} else {
			this.done.setDone();
		}
	}
}
