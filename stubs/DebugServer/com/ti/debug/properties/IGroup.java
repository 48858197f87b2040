/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.properties;

/** A group of properties, shown as one page. */
public interface IGroup extends IProperty {
	IProperties getChildren();
}
