/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IStringEventListener;

/** Memory access of a core. */
public interface IMemory {
	/**
	 * Saves ranges of memory to a file; answers "" on success, else the error text.
	 * @param format "COFF" or "BIN"
	 * @param wordSize bits per word
	 */
	void requestMemorySave(String file, String format, int wordSize, long[] startAddresses, int[] lengthsInWords,
			IStringEventListener done);
}
