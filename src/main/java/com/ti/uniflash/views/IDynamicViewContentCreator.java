/*
 * Callback that fills a caller-supplied SWT Composite with view widgets.
 */
package com.ti.uniflash.views;

import org.eclipse.swt.widgets.Composite;

public interface IDynamicViewContentCreator
{
	public abstract void create(Composite parent);
}
