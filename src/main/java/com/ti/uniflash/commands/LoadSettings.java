/*
 * Lets the user choose a saved session file and applies its settings to the session currently
 * configured in the view. execute opens a file dialog filtered by getSupportedTypes and passes any
 * chosen path to loadSettingsFromFile, which calls loadAs on the current session's base session
 * and reports success on the debug console.
 */
package com.ti.uniflash.commands;

import com.ti.uniflash.utilities.ActiveSession;
import com.ti.uniflash.views.ConfiguredSession;
import com.ti.uniflash.views.UniflashDebugConsole;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Load Session Settings
 */
public class LoadSettings extends ActiveSessionDependentCommand implements IHandler {
    public LoadSettings() {
    }

    /**
     * @param path - path to file with session to loadAs settings from
     */
    public void loadSettingsFromFile(String path) {
        ActiveSession s = ConfiguredSession.getInstance().getCurrentSession();
        // The console message is printed only when loadAs returns true; a false result is silent
        // here.
        if (s.getBaseSession().loadAs(path))
            UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Restored settings from file: " + path);
    }

    protected String[] getSupportedTypes() {
        // The catch-all pattern lets files without the session extension be picked too.
        return new String[] {"*.uniflashsession", "*.*"};
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.NONE);
        dialog.setFilterExtensions(getSupportedTypes());
        String path = dialog.open();

        // open returns null when the dialog is cancelled, so nothing is loaded.
        if (path != null) {
            loadSettingsFromFile(path);
        }

        return null;
    }

}
