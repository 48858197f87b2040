package com.ti.uniflash;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The UniFlash preferences, kept in the preference store of the plug-in.
 */
public class PreferencePage1 extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/** Show the CC3xxx debug messages in the console. */
	public static final String debugPrint = "debugPrint";
	/** Do not copy the session settings next to the configuration file. */
	public static final String autosaveSetting = "autosaveSetting";
	/** Verify a program load with fast instead of full verification. */
	public static final String fastVerification = "fastVerification";

	public PreferencePage1() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("UniFlash settings");
	}

	@Override
	public void createFieldEditors() {
		addBooleanField(debugPrint, "Show CC3xxx debug messages in the console");
		addBooleanField(autosaveSetting, "Disable the automatic save of the session settings");
		addBooleanField(fastVerification, "Use fast verification after a program load");
	}

	private void addBooleanField(String name, String label) {
		addField(new BooleanFieldEditor(name, label, getFieldEditorParent()) {
			// also after Restore Defaults, store a Boolean value: the listeners of these keys cast it to Boolean
			@Override
			public void store() {
				getPreferenceStore().setValue(getPreferenceName(), getBooleanValue());
			}
		});
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
