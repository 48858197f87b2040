/*
 * Declares paired methods that let callers register and unregister IProgressUpdateListener
 * instances with an implementing progress source.
 */
package com.ti.uniflash.dialogs;

import com.ti.uniflash.targetCommunication.IProgressUpdateListener;

public interface IProgressProvider {

	public abstract void addProgressUpdateListener(IProgressUpdateListener toAdd);

	public abstract void removeProgressUpdateListener(IProgressUpdateListener toRemove);

}
