/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IProgressTaskData;
import com.ti.debug.engine.events.types.ObjectEvent;

/** A long-running debug server task. */
public interface IProgressTask {
	boolean getHasPercentComplete();

	ObjectEvent<IEventData<IProgressTaskData>> onUpdate();
}
