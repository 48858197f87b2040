/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.events.types;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An event source with object payloads; listeners may be added while it fires. */
public class ObjectEvent<T> {
	private final List<IObjectEventListener<T>> listeners = new CopyOnWriteArrayList<>();

	public void addIObjectEventListener(IObjectEventListener<T> listener) {
		listeners.add(listener);
	}

	public void fire(T data) {
		for (IObjectEventListener<T> l : listeners)
			l.onEvent(data);
	}
}
