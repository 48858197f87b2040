/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.events.types;

public interface IBooleanEventListener {
	void onEvent(boolean data);
}
