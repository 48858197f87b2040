/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.properties;

/** A push button; pressing it reports its script as the new value. */
public interface IButton extends IProperty {
}
