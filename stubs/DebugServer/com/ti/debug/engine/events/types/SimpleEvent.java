/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.events.types;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An event source without payload. */
public class SimpleEvent {
	private final List<ISimpleEventListener> listeners = new CopyOnWriteArrayList<>();

	public void addISimpleEventListener(ISimpleEventListener listener) {
		listeners.add(listener);
	}

	public void removeISimpleEventListener(ISimpleEventListener listener) {
		listeners.remove(listener);
	}

	public void fire() {
		for (ISimpleEventListener l : listeners)
			l.onEvent();
	}
}
