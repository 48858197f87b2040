/*
 * Public callback whose single no-argument method signals a change, carrying no details.
 */
package com.ti.uniflash.views;

public interface ICCXMLListener extends ConfiguredSessionListener
{
	public abstract void ccxmlChanged();
}
