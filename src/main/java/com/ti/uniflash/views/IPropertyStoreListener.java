/*
 * Single no-argument notification; listeners receive no details of what changed.
 */
package com.ti.uniflash.views;

public interface IPropertyStoreListener
{
	public abstract void onPropertyStoreChanged();
}
