/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.xpcom;

/** A failed call into a debug server object. */
public class XPCOMException extends RuntimeException {
	public XPCOMException(String message) {
		super(message);
	}
}
