/*
 * Lays out the only perspective. The editor area is hidden, the console sits below it, the main
 * view sits above it, and a placeholder to the right of the main view keeps a slot for the dynamic
 * view.
 */
package com.ti.uniflash;

import com.ti.uniflash.views.DynamicView;
import com.ti.uniflash.views.MainView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

public class Perspective implements IPerspectiveFactory {
	public static final String ID = "com.ti.uniflash.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		// The ratio 0.7f leaves 70 percent of the height to the editor area's side, so the console
		// gets the rest.
		layout.addView(IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.BOTTOM, 0.7f, editorArea);
		layout.addView(MainView.ID, IPageLayout.TOP, 0.7f, editorArea);
		// the session code needs the main view: it can't be closed
		layout.getViewLayout(MainView.ID).setCloseable(false);
		// opened by a Sitara session
		layout.addPlaceholder(DynamicView.ID, IPageLayout.RIGHT, 0.62f, MainView.ID);
	}
}
