/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.events.data;

public interface IEventData<T> {
	T getEventData();
}
