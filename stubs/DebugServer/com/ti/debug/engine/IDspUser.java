/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.ObjectEvent;

/** Run control of a core. */
public interface IDspUser {
	ObjectEvent<IEventData<IDspValue>> onHalt();

	void halt();
}
