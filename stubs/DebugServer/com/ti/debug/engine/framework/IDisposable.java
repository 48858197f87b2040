/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine.framework;

public interface IDisposable {
	/** Thrown when a debug server object is used after it was disposed. */
	class DisposedObjectAccessException extends RuntimeException {
		public DisposedObjectAccessException(String message) {
			super(message);
		}
	}
}
