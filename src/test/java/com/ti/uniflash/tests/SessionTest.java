/*
 * Tests the Session menu and the preferences on an F28379D configuration that is opened before
 * each test. Settings are changed through CPU1's "Erase sector B" checkbox and checked by reading
 * the checkbox again or the saved session files. Save, load and logging are called directly with a
 * path, and Purge and Stop Logging run as commands. The preference test records every preference
 * change through a listener, and its finally block removes the listener and sets the three
 * preferences back to false, so later tests start from the same state.
 */
package com.ti.uniflash.tests;

import static com.ti.uniflash.tests.harness.Sessions.CPU1;
import static com.ti.uniflash.tests.harness.Sessions.F28379D;
import static com.ti.uniflash.tests.harness.Sessions.XDS110;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.cce.CCEPropertiesEngine;
import com.ti.uniflash.Activator;
import com.ti.uniflash.PreferencePage1;
import com.ti.uniflash.commands.LoadSettings;
import com.ti.uniflash.commands.SaveSettingsAs;
import com.ti.uniflash.commands.StartLogging;
import com.ti.uniflash.tests.harness.Sessions;
import com.ti.uniflash.tests.harness.Ui;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Before;
import org.junit.Test;

/** The Session menu (load, save, purge, logging) and the preferences. */
public class SessionTest {
	private Path folder;
	private String configuration;

	@Before
	public void openDualCoreConfiguration() throws Exception {
		folder = Sessions.folder();
		configuration = Sessions.configuration(folder, "session", XDS110, F28379D);
		Sessions.open(configuration);
	}

	/** Whether CPU1's "Erase sector B" is checked on its page. */
	private static boolean sectorB() {
		Ui.select(Sessions.tree(), CPU1, "C28x Flash Settings", "Program Load Options");
		Ui.select(Sessions.tree(), CPU1, "C28x Flash Settings", "Erase Sectors");
		return Ui.find(Sessions.view().getMainComposite(), Button.class, b -> b.getText().equals("Erase sector B")).getSelection();
	}

	private static void uncheckSectorB() {
		// Sector B starts out checked; this asserts that before unchecking it.
		assertTrue(sectorB());
		Ui.press(Sessions.view().getMainComposite(), "Erase sector B");
	}

	@Test
	public void savedSettingsComeBackAfterAPurge() throws Exception {
		uncheckSectorB();
		Path saved = folder.resolve("settings.uniflashsession");
		new SaveSettingsAs() {
			@Override
			protected void setDstPath() {
				userChosenPath = saved.toString();
			}
		}.execute(null);
		assertTrue(Ui.consoleShows("Saved settings to file: " + saved));
		assertTrue(Files.readString(saved).contains("EraseSectorB=false"));

		FlashTest.execute("com.ti.uniflash.commands.PurgeSettings");
		assertTrue(Ui.consoleShows("Settings purged."));
		// Purge brings back the default, with sector B checked.
		assertTrue(sectorB());

		new LoadSettings().loadSettingsFromFile(saved.toString());
		assertTrue(Ui.consoleShows("Restored settings from file: " + saved));
		assertFalse(sectorB());
	}

	@Test
	public void loadingAFileThatIsNotASessionKeepsTheSettings() throws Exception {
		uncheckSectorB();
		Path notASession = Files.writeString(folder.resolve("notes.txt"), "not a session");
		new LoadSettings().loadSettingsFromFile(notASession.toString());
		// A file that is not a session gives an error line and leaves the unchecked sector B as it
		// was.
		assertTrue(Ui.consoleShows("Error: Open loading session at path=" + notASession + " failed."));
		assertFalse(sectorB());
	}

	@Test
	public void loggingWritesTheDebugServerMessagesUntilItStops() throws Exception {
		Menu logging = Ui.menu(Ui.menu(Ui.window().getShell().getMenuBar(), "Session"), "Logging");
		assertEquals(List.of("Start Logging", "Stop Logging"),
				Arrays.stream(logging.getItems()).map(MenuItem::getText).collect(Collectors.toList()));

		Path log = folder.resolve("ds.log");
		new StartLogging().startLogging(log.toString());
		assertTrue(Ui.consoleShows("Start DS Log to file: " + log));
		// Opening another configuration closes this one and configures the other while logging is
		// on; the reopen after Stop Logging must not show up in the log.
		Sessions.open(Sessions.configuration(folder, "other", XDS110, F28379D));
		FlashTest.execute("com.ti.uniflash.commands.StopLogging");
		assertTrue(Ui.consoleShows("Stop DS Logging."));
		Sessions.open(configuration);

		String text = Files.readString(log);
		assertTrue(text.contains("INFO: Configuration closed"));
		assertTrue(text.contains("INFO: Configured " + F28379D));
		// split with limit -1 keeps the trailing pieces, so the count is the number of pieces
		// minus one: one occurrence gives two pieces, and 2 − 1 = 1.
		assertEquals(1, text.split("INFO: Configured ", -1).length - 1);
		assertTrue(text.trim().endsWith("Logging stopped"));
	}

	@Test
	public void preferencesSwitchAutosaveAndVerificationAndSurviveRestoreDefaults() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		List<Object> values = new ArrayList<>();
		IPropertyChangeListener listener = e -> values.add(e.getNewValue());
		store.addPropertyChangeListener(listener);
		try {
			store.setValue(PreferencePage1.fastVerification, true);
			// Turning fastVerification on changes the verify setting of every CPU's debug
			// properties.
			for (IDspTask cpu : DebugServerConfigurer.getInstance().getCpus())
				assertTrue(CCEPropertiesEngine.createInstance().getDebugProperties(cpu.getFullPathName(), cpu.getTargetType())
						.saveSettings().contains("VerifyAfterProgramLoad=Fast verification"));

			store.setValue(PreferencePage1.autosaveSetting, true);
			uncheckSectorB();
			Sessions.open(Sessions.configuration(folder, "other", XDS110, F28379D));
			// With autosaveSetting on, switching configurations leaves session.uniflashsession
			// without the unchecked sector B.
			assertFalse(Files.readString(folder.resolve("session.uniflashsession")).contains("EraseSectorB=false"));

			store.setValue(PreferencePage1.debugPrint, true);
			// Clearing the list makes it hold only the changes from Restore Defaults and Apply:
			// false for each of the three preferences set to true above.
			values.clear();
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(Ui.window().getShell(),
					"com.ti.uniflash.PreferencePage1", null, null);
			// A non-blocking open lets the test press the dialog's buttons and close it itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Ui.press(dialog.getShell(), "Restore Defaults");
			Ui.press(dialog.getShell(), "Apply");
			dialog.close();
			assertEquals(List.of(false, false, false), values); // Booleans, as MainView's listener casts them
		} finally {
			store.removePropertyChangeListener(listener);
			for (String key : List.of(PreferencePage1.debugPrint, PreferencePage1.autosaveSetting, PreferencePage1.fastVerification))
				store.setValue(key, false);
		}
	}
}
