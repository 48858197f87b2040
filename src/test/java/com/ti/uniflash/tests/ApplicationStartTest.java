/*
 * Checks the state of the program just after it starts, before any test opens a configuration. It
 * finds the main view by its id, looks for the Quick Start label in its composite, and looks for
 * the debug console among the console manager's consoles. It then reads the menu bar: it checks
 * the File menu's items in order, checks that one of them is disabled, and checks that the Window
 * menu holds a Preferences item.
 */
package com.ti.uniflash.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ti.uniflash.tests.harness.Ui;
import com.ti.uniflash.views.MainView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.console.ConsolePlugin;
import org.junit.Test;

/** Runs first (tests are sorted by name) and sees the program as it starts: the main view with the Quick Start, the console, and the menu bar. */
public class ApplicationStartTest {

	@Test
	public void windowShowsQuickStartConsoleAndMenus() {
		MainView view = (MainView) Ui.page().findView(MainView.ID);
		// Ui.find searches the composite for a Label whose text satisfies the predicate; a null
		// result means the Quick Start page is not shown.
		assertNotNull(Ui.find(view.getMainComposite(), Label.class, l -> l.getText().startsWith("Quick Start Guide")));
		assertTrue(Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.anyMatch(c -> c.getName().equals("Uniflash Debug Console")));

		Menu bar = Ui.window().getShell().getMenuBar();
		Menu file = Ui.menu(bar, "File");
		// The empty string is the separator item, whose text is empty.
		assertEquals(List.of("New Configuration", "Open Configuration", "Save Configuration As", "", "Exit"),
				Arrays.stream(file.getItems()).map(MenuItem::getText).collect(Collectors.toList()));
		// Index 2 is Save Configuration As, which is disabled while no configuration is loaded;
		// ConfigurationTest checks that it is enabled once one has been created.
		assertFalse(file.getItem(2).getEnabled());
		assertTrue(Arrays.stream(Ui.menu(bar, "Window").getItems()).anyMatch(i -> i.getText().contains("Preferences")));
	}
}
