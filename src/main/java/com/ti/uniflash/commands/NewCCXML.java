/*
 * Creates a new target configuration file and opens a session on it, as an Eclipse command
 * handler. execute points a SystemSetupWriter at a target database folder derived from a system
 * property, then shows a dialog whose results are seeded from and saved back to a shared session
 * cache. The chosen results lead one of three ways. Two special setups open a session without any
 * configuration file. One workaround setup copies a template file out of an installed plugin.
 * Every other case writes a new file through the writer. When a file is created, a blank binding
 * session file is written next to it, the file is opened, and the menu is refreshed for the chosen
 * interface and device. Static helpers manage the default temporary configuration file under the
 * runtime application directory.
 */
package com.ti.uniflash.commands;

import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.uniflash.dialogs.CreateCCXMLFileDialog;
import com.ti.uniflash.dialogs.CreateCCXMLFileResults;
import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.menu.contribution.MenuContributionFactory;
import com.ti.uniflash.utilities.ActiveSession;
import com.ti.uniflash.utilities.FileCopier;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.utilities.SharedSession;
import com.ti.uniflash.utilities.SharedSessionData;
import com.ti.uniflash.views.MainView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Create new ccxml file and open a target setup view for editing.
 */
@SuppressWarnings("restriction")
public class NewCCXML extends AbstractHandler implements IHandler {
    /**
     * Command ID.
     */
    public static final String COMMAND_ID = "com.ti.uniflash.commands.NewCCXML";

    /**
     * Name of the system property that holds the debug server folder used to locate the target
     * database.
     */
    private static final String DEBUG_SERVER_FOLDER = "ccs.debugServerDir";

    /**
     * Path relative to the runtime application directory, so it begins with a slash.
     */
    protected static final String defaultTargetConfigurationFilePath = "/temptargetconfiguration.ccxml";

    /**
     * @return the full path of the default ccxml configuration file.
     */
    public static String getDefaultCCXMLFilePath() {
        return MainView.getRuntimeAppDir() + defaultTargetConfigurationFilePath;
    }

    private class CCXMLCreationException extends Exception {
        CCXMLCreationException(String excMsg) {
            super(excMsg);
        }
    }

    /**
     * clean up the contents of the default ccxml configuration file
     * @throws IOException
     */
    public static void cleanDefaultTargetConfigurationFile() throws IOException {
        // The default file is emptied by deleting and recreating it, only if it already exists as
        // a regular file.
        File defaultTargetConfigurationFile = new File(getDefaultCCXMLFilePath());
        if (defaultTargetConfigurationFile.exists() && defaultTargetConfigurationFile.isFile()) {
            defaultTargetConfigurationFile.delete();
            defaultTargetConfigurationFile.createNewFile();
        }
    }

    /**
     * @return true if unsaved data in default ccxml configuration file exists
     */
    public static boolean isDefaultTargetConfigurationFileUnsaved() {
        // A non-empty default file counts as unsaved, so a file emptied by
        // cleanDefaultTargetConfigurationFile reads as saved.
        File defaultTargetConfigurationFile = new File(getDefaultCCXMLFilePath());
        if (defaultTargetConfigurationFile.exists() &&
                defaultTargetConfigurationFile.isFile() &&
                defaultTargetConfigurationFile.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shared cache that pre-fills the creation dialog and records the last created path.
     */
    protected SharedSession sharedSessionInstance = SharedSession.getInstance();

    /**
     * Constructor for NewCCXML.
     */
    public NewCCXML() {
    }

    private String getTargetDBFolderPath() {
        String ccxmlFolderPath = null;
        // Returns null when the property is unset or blank; otherwise it returns a path two levels
        // over from the debug server folder, for example "X/../common/targetdb" for a property
        // value X.
        String ccsDebugServerFolder = System.getProperty(DEBUG_SERVER_FOLDER);

        if (ccsDebugServerFolder != null && ccsDebugServerFolder.trim().length() != 0) {
            ccxmlFolderPath = ccsDebugServerFolder + "/../common/targetdb"; // reach targetdb folder
        }

        return ccxmlFolderPath;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        String interfaceStr = null;
        String deviceStr = null;

        SystemSetupWriter systemSetupWriter = new SystemSetupWriter();
        String defaultTargetDBPath = getTargetDBFolderPath();
        Logger.PRINTLN("defaultTargetDBPath = " + defaultTargetDBPath);
        systemSetupWriter.setInstallDirectory(defaultTargetDBPath);
        systemSetupWriter.setUserDirectory(defaultTargetDBPath);

        // Results start from the path cached under NEW_CCXML, so the dialog can offer the last
        // created file again.
        CreateCCXMLFileResults results = new CreateCCXMLFileResults(sharedSessionInstance.getData().getCache(SharedSessionData.NEW_CCXML));
        CreateCCXMLFileDialog dialog = new CreateCCXMLFileDialog(Display.getCurrent().getActiveShell(),
                systemSetupWriter, results);
        dialog.open();

        if (results.isGoAhead()) {
            String filePath = results.getFilePath();
            // With no path chosen, the configuration goes to the default temporary file.
            if (filePath == null) {
                filePath = getDefaultCCXMLFilePath();
            }
            // A connection type and a target type together select normal creation; without them,
            // the special setup name decides.
            if (results.getConnectionType() != null && results.getTargetType() != null) {
                deviceStr = results.getTargetType().name;
                interfaceStr = results.getConnectionType().name;
            } else { // special setups that open a debuggerless flash session
                if (results.getSpecialSetup().compareTo("Sitara Flash Devices") == 0) {
                    deviceStr = "Sitara Flash Devices";
                    interfaceStr = "Sitara Flash Connections";
                    (new OpenDebuggerlessFlashSession()).initSession("Sitara Flash Session");
                } else if (results.getSpecialSetup().compareTo("SimpleLink Wifi CC3100/CC3200") == 0) {
                    deviceStr = "SimpleLink Wifi CC3100/CC3200";
                    interfaceStr = "CC3x Serial(UART) Interface";
                    (new OpenDebuggerlessFlashSession()).initSession("CC31x Flash Session");
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                            .setText(Display.getAppName() + " - New Configuration (unsaved*)");
                }
                // Any other special setup name leaves both strings null, and they are still passed
                // to the menu factory.
                MenuContributionFactory.setInterface(interfaceStr);
                MenuContributionFactory.setDevice(deviceStr);
                MenuContributionFactory.refreshMenu();
                // No configuration file is written for these setups.
                return null;
            }

            String errMsg = null;

            // Set to true only when the template copy succeeds, so that the writer does not build
            // the same file a second time.
            boolean workaroundFlag = false;
            try {
                if (results.getSpecialSetup() != null && !results.getSpecialSetup().isEmpty() &&
                        CreateCCXMLFileDialog.iscc2538Workaround(results.getSpecialSetup())) {
                    // copy template from resources
                    String pluginsLocation = Platform.getInstallLocation().getURL().toExternalForm() + "/plugins/";

                    // The install location's external URL form starts with "file:"; cutting that
                    // prefix gives a filesystem path.
                    File pluginFolder = new File(pluginsLocation.substring("file:".length()));
                    File[] files = pluginFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.matches("com\\.ti\\.cc2538_.*");
                        }
                    });

                    // A missing plugins folder or no matching plugin ends in the catch below,
                    // which falls back to normal creation.
                    if (files.length == 0) {
                        throw new Exception("Can't locate cc2538 plugin!");
                    }

                    pluginsLocation = files[0].getAbsolutePath();
                    pluginsLocation += "/resources/blinky/ccs/";
                    // The template path becomes the plugin folder plus "/resources/blinky/ccs/"
                    // plus the setup name plus ".ccxml".
                    pluginsLocation += results.getSpecialSetup() + ".ccxml";

                    File soureCCXML = new File(pluginsLocation);

                    FileCopier.copyFile(soureCCXML, new File(filePath));

                    workaroundFlag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();

                workaroundFlag = false;
            }

            try {
                if (!workaroundFlag) {
                    // test whether the filePath is a directory.
                    checkCCXMLFilePath(filePath);
                    // A returned message signals failure; null means the file was written.
                    errMsg = systemSetupWriter.createNewConfiguration(filePath, results.getConnectionType(),
                            results.getTargetType());
                }
            } catch (Exception e) {
                errMsg = e.getMessage();
                File file = new File(filePath);
                // On an exception the target path is deleted before the error box is shown.
                file.delete(); // remove target file in error
                MessageBoxes.createConsoleOutputMsgBox(errMsg, SWT.ICON_ERROR);
                return null;

            }

            // Both a copied template and a writer result of null reach this branch.
            if (errMsg == null) {
                try {
                    // create a bind file
                    ActiveSession.createBlankActiveSessionFile(filePath);
                } catch (IOException e) {
                    Logger.PRINTSTACK(e);
                }

                // An exact string match with the default path opens the session with the flag set
                // to true, which marks the temporary file.
                if (filePath.compareTo(getDefaultCCXMLFilePath()) == 0) {
                    (new OpenCCXML()).openCCXMLSession(filePath, true);
                } else {
                    (new OpenCCXML()).openCCXMLSession(filePath, false);
                }

                // Caching the path lets the next NewCCXML dialog start from it.
                sharedSessionInstance.addCacheEntry(SharedSessionData.NEW_CCXML, filePath);

                // On this path both strings hold the names taken from the chosen target and
                // connection types.
                MenuContributionFactory.setInterface(interfaceStr);
                MenuContributionFactory.setDevice(deviceStr);
                MenuContributionFactory.refreshMenu();
            } else {
                Logger.PRINTLN("errMsg: " + errMsg);
            }

        } else {
            Logger.PRINTLN("results return cancel ");
        }

        return null;
    }

    /**
     * A directory path is rejected before writing, and the exception message becomes the error
     * shown to the user.
     */
    private void checkCCXMLFilePath(String filePath) throws CCXMLCreationException {
        File file = new File(filePath);
        if (file.isDirectory()) {
            throw new CCXMLCreationException(filePath + " is a directory.");
        }
    }

}
