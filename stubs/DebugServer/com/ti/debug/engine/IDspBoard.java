/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

public interface IDspBoard {
	IDspTasks getDspTasks();
}
