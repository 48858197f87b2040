/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.events.types;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An event source with string payloads. */
public class StringEvent {
	private final List<IStringEventListener> listeners = new CopyOnWriteArrayList<>();

	public void addIStringEventListener(IStringEventListener listener) {
		listeners.add(listener);
	}

	public void removeIStringEventListener(IStringEventListener listener) {
		listeners.remove(listener);
	}

	public void fire(String data) {
		for (IStringEventListener l : listeners)
			l.onEvent(data);
	}
}
