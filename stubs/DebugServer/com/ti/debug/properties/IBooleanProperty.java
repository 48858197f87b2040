/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.properties;

public interface IBooleanProperty extends IProperty {
	void setCurValue(boolean value);
}
