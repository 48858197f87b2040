package com.ti.uniflash.tests.harness;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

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

	/** The text of the "Uniflash Debug Console", once the pending output has arrived. */
	public static String console() {
		waitUntil(() -> false, 300);
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (c.getName().equals("Uniflash Debug Console")) {
				return ((MessageConsole) c).getDocument().get();
			}
		}
		throw new AssertionError("no Uniflash Debug Console");
	}

	/** Waits until the console shows the text; true if it does. */
	public static boolean consoleShows(String text) {
		return waitUntil(() -> console().contains(text), 10_000);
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

	/** The text field after the label with that text. */
	public static Text field(Composite root, String label) {
		Label l = find(root, Label.class, x -> x.getText().equals(label));
		Control[] siblings = l.getParent().getChildren();
		return (Text) siblings[List.of(siblings).indexOf(l) + 1];
	}

	/** Clicks the button (or toggles the check box) with that text below root. */
	public static void press(Composite root, String text) {
		Button button = find(root, Button.class, b -> b.getText().replace("&", "").equals(text));
		if (button == null) {
			throw new AssertionError("no button " + text);
		}
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Selects the tree item at that path of labels, as a click does. */
	public static void select(Tree tree, String... path) {
		TreeItem[] items = tree.getItems();
		TreeItem item = null;
		for (String label : path) {
			item = null;
			for (TreeItem i : items) {
				if (i.getText().equals(label)) {
					item = i;
				}
			}
			if (item == null) {
				throw new AssertionError("no tree item " + label);
			}
			item.setExpanded(true);
			items = item.getItems();
		}
		tree.setSelection(item);
		Event e = new Event();
		e.item = item;
		tree.notifyListeners(SWT.Selection, e);
		waitUntil(() -> false, 100);
	}

	/** Once a shell with that title opens (a dialog the code is about to show), runs the action on it. */
	public static void onShell(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/** Runs the code and closes each message box it opens; returns their messages. */
	public static List<String> closingMessageBoxes(Runnable code) {
		Display display = Display.getCurrent();
		List<String> messages = new ArrayList<>();
		Set<Long> closed = new HashSet<>();
		boolean[] running = { true };
		display.timerExec(100, new Runnable() {
			public void run() {
				if (!running[0]) {
					return;
				}
				try {
					Method modal = Display.class.getDeclaredMethod("getModalDialog");
					modal.setAccessible(true);
					if (modal.invoke(display) instanceof MessageBox box) {
						Field handle = MessageBox.class.getDeclaredField("handle");
						handle.setAccessible(true);
						if (closed.add(handle.getLong(box))) {
							messages.add(box.getMessage());
							GTK3.gtk_widget_hide(handle.getLong(box)); // ends the dialog's loop
						}
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				display.timerExec(100, this);
			}
		});
		try {
			code.run();
		} finally {
			running[0] = false;
		}
		return messages;
	}
}
