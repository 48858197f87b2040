/*
 * Marks the inherited done state as done on every parameterless engine event; there is no error
 * path.
 */
package com.ti.uniflash.targetCommunication;

import com.ti.debug.engine.events.types.ISimpleEventListener;

class SimpleEventCallback extends BaseCallback
		implements ISimpleEventListener {

	@Override
	public void onEvent() {
		this.done.setDone();
	}
}
