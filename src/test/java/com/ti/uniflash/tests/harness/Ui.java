package com.ti.uniflash.tests.harness;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Small helpers for tests that run on the UI thread of the running workbench. */
public final class Ui {
	private static final Runnable WAKE_UP = () -> { };

	private Ui() {
	}

	public static IWorkbenchWindow window() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow(); // null off the UI thread
		if (window == null) {
			throw new IllegalStateException("no active workbench window (not on the UI thread?)");
		}
		return window;
	}

	public static IWorkbenchPage page() {
		return window().getActivePage();
	}

	/** Closes the view if it is open (tests share one workbench: leave it as you found it). */
	public static void hideView(String viewId) {
		IViewReference ref = page().findViewReference(viewId);
		if (ref != null) {
			page().hideView(ref);
		}
	}

	/** Runs the event loop (asyncExecs, UI jobs, repaints) until the condition holds or the timeout expires. */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
		Display display = Display.getCurrent();
		if (display == null) {
			throw new IllegalStateException("not on the UI thread");
		}
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, WAKE_UP);
				display.sleep();
			}
		}
		return true;
	}

	/** Processes the pending events. */
	public static void processEvents() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
			// nothing
		}
	}

	/** The drop-down of the menu item with that label (mnemonics and accelerators aside), filled as when shown. */
	public static Menu menu(Menu parent, String label) {
		for (MenuItem item : parent.getItems()) {
			if (item.getText().replace("&", "").split("\t")[0].equals(label)) {
				item.getMenu().notifyListeners(SWT.Show, new Event());
				return item.getMenu();
			}
		}
		throw new AssertionError("no menu " + label);
	}

	/** Depth-first search for a control of the given type below {@code root}. */
	public static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> filter) {
		for (Control child : root.getChildren()) {
			if (type.isInstance(child) && filter.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite c) {
				T found = find(c, type, filter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
