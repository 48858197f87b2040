/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IStringEventListener;

/** Program load and verify; each request answers "" on success, else the error text. */
public interface ISymbolManager {
	void requestProgramLoad(String file, IStringEventListener done);

	void requestBinFileProgramLoad(String file, long startAddr, IStringEventListener done);

	void requestProgramVerify(String file, IStringEventListener done);

	void requestBinFileProgramVerify(String file, long startAddr, IStringEventListener done);
}
