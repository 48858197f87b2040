/*
 * Builds the "New Configuration" dialog, which fills a read-only connection combo and an editable
 * board-or-device combo. The connection choices come from the SystemSetupWriter connection list
 * plus extra named entries. Choosing a connection runs fillDeviceCombo, which either loads device
 * and board lists filtered by the connection type or, for the named entries, offers one fixed
 * target. Typing in the target combo refilters an AutoComplete popup built from those same lists.
 * On OK, the chosen setup items, or a special-setup name when currentConnectionSetupItem is null,
 * go into CreateCCXMLFileResults with a file path, followed by selfCheck.
 */
package com.ti.uniflash.dialogs;

import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.uniflash.commands.NewCCXML;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.utilities.sitara.ServerController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class CreateCCXMLFileDialog extends Dialog
{
    protected Composite       curParent;
    protected Combo 		  targetCombo;
    protected Combo			  connectionCombo;
    /**
     * Suggestion popup for the target combo; the field is an AutoComplete helper, not a Shell.
     */
    protected AutoComplete 	  popupShell;
    /**
     * Fixed at construction; its order matches the connection combo's first items, so a selection
     * index maps directly into it.
     */
    protected List<SetupItem>      connectionComponents;
    /**
     * Null until a normal connection is chosen, and set back to null when a special connection is
     * chosen.
     */
    protected List<SetupItem>      deviceComponents;
    protected List<SetupItem>      boardComponents;
    /**
     * Null marks that a special named connection is selected, or that none is; buttonPressed
     * branches on this.
     */
    protected SetupItem            currentConnectionSetupItem;
    protected SetupItem            currentTargetSetupItem;
    protected SystemSetupWriter    fsystemSetupWriter;
    protected CreateCCXMLFileResults fresults;
    protected FileBrowserComposite   fileBrowser;
    /**
     * Read only in createDialogArea, so setDefaultText has effect only when called before the
     * dialog area is created.
     */
    protected String 				 fDefaultText;
    
    /**
     * These strings are shown in the combos, compared exactly against the combo text on OK, and
     * passed as the special-setup value.
     */
    public static final String SITARA_FLASH_CONNECTIONS = "Sitara Flash Connections";
    public static final String SITARA_FLASH_DEVICES = "Sitara Flash Devices";
    public static final String CC31X_FLASH_CONNECTIONS = "CC31x Flash Connections";
    public static final String CC31X_FLASH_DEVICES = "CC31x Flash Devices";
    public static final String CC3X_FLASH_CONNECTIONS = "CC3x Serial(UART) Interface";
    public static final String CC3X_FLASH_DEVICES="SimpleLink Wifi CC3100/CC3200";

    public void setDefaultText(String text)
    {
    	fDefaultText = text;
    }

    /*********************************************************************
     * <p>Constructor</p>
     * 
     * @param parent parent shell
     * @param systemSetupWriter source of connections, devices and boards
     * @param results dialog result holder
     *********************************************************************
     **/
    public CreateCCXMLFileDialog(Shell parent,
                                 SystemSetupWriter systemSetupWriter,
                                 CreateCCXMLFileResults results)
    {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // Connections are loaded eagerly, while devices and boards wait for a connection choice
        // because they are filtered by its type.
        connectionComponents = systemSetupWriter.getListOfConnections().getComponents();
        Logger.PRINTLN("num of connectionComponents = " + connectionComponents.size() );
        deviceComponents = null;
        boardComponents = null;
        fsystemSetupWriter = systemSetupWriter;
        fresults = results;
        // Tells the results object to check the chosen path against the "ccxml" extension.
        fresults.setExtensionCheckFilter( "ccxml" );
    }

    /**
     * <p>Creates and lays out the controls for the dialog.</p>
     * 
     * @param parent The dialog composite
     * @return The \a Control for this dialog.
     * 
     */
    @Override
    protected Control createDialogArea(final Composite parent)
    {
        // Kept so the overwrite prompt in buttonPressed can be parented to this shell.
        curParent = parent;
    	Composite comp = (Composite)super.createDialogArea(parent);

        getShell().setText("New Configuration");
        GridLayout layout = new GridLayout();
        comp.setLayout(layout);

        Group group0 = new Group(comp, SWT.NONE);
        // Eight equal columns: each label spans 2 and each combo spans 6.
        layout = new GridLayout(8, true);
        group0.setLayout(layout);
        group0.setText("Target Setup");

        Label connectionLabel = new Label(group0, SWT.LEFT);
        connectionLabel.setText("Connection: ");
        GridData connectionLabelData = new GridData(GridData.FILL_HORIZONTAL);
        connectionLabelData.horizontalSpan = 2;
        connectionLabel.setLayoutData(connectionLabelData);
        connectionCombo = new Combo(group0, SWT.DROP_DOWN|SWT.READ_ONLY|SWT.CENTER);
        GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
        comboData.horizontalSpan = 6;
        connectionCombo.setLayoutData(comboData);
        connectionCombo.setToolTipText("Choose a connection type from the dropdown list.");

        Label targetLabel = new Label(group0, SWT.LEFT);
        targetLabel.setText("Board or Device: ");
        GridData targetLabelData = new GridData(GridData.FILL_HORIZONTAL);
        targetLabelData.horizontalSpan = 2;
        targetLabel.setLayoutData(targetLabelData);
        // Left editable, unlike the connection combo, so the user can type filter text for the
        // popup.
        targetCombo = new Combo(group0, SWT.CENTER);
        GridData targetComboData = new GridData(GridData.FILL_HORIZONTAL);
        targetComboData.horizontalSpan = 6;
        targetCombo.setLayoutData( targetComboData );
        targetCombo.setToolTipText("Type filter text of device or board here.");        
        if( fDefaultText != null )
        {
        	targetCombo.setText( fDefaultText );
        }

        Group group1 = new Group(comp, SWT.NONE);
        layout = new GridLayout(8, true);
        group1.setLayout(layout);
        group1.setText("Path to new .ccxml file");
        // The file browser is pre-filled with the default path and cached MRU paths. Its group is
        // hidden with zero size hints, so it takes no room, yet buttonPressed still reads the path
        // from it.
        fileBrowser = new FileBrowserComposite(group1, SWT.SAVE);
        fileBrowser.setDefaultText( NewCCXML.getDefaultCCXMLFilePath() );
        fileBrowser.setComboMRU( fresults.getCachedPath() );
        fileBrowser.getComposite();
        GridData group1data = new GridData( GridData.FILL_HORIZONTAL );
        group1data.heightHint = 0;
        group1data.widthHint = 0;
        group1.setLayoutData( group1data );
        group1.setVisible(false);

        // ********************************************************************
        // put connections into combo box.
        for (int i = 0; i < connectionComponents.size(); i++)
        {
            // Added in list order, before any special entries, which keeps combo index i equal to
            // connectionComponents index i.
            connectionCombo.add(connectionComponents.get(i).name);
        }
        
    	//-------------------------------------------------------------------
        // this path is used to check if third_party/sitara exists
        //-------------------------------------------------------------------
        String sitaraDependencyPath = ServerController.getServersFolderPath();

        File sitaraDependency = new File( sitaraDependencyPath );
        
        // The SITARA_FLASH_CONNECTIONS entry is offered only when the servers folder exists on
        // disk.
        if( sitaraDependency.exists() )
        {
            connectionCombo.add(SITARA_FLASH_CONNECTIONS);
        }

        // Always added, so the combo has at least one entry even when the writer lists no
        // connections.
        connectionCombo.add(CC3X_FLASH_CONNECTIONS);

        // ********************************************************************
        // add event handler
        connectionCombo.addSelectionListener(new SelectionListener(){
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                fillDeviceCombo();
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // do nothing.
            }
        });

        // ********************************************************************
        // if there is only one connection, always choose it by default
        if (connectionCombo.getItemCount() == 1)
        {
            // A programmatic select fires no selection event, so fillDeviceCombo is called
            // directly to populate the targets.
            connectionCombo.select(0);
            fillDeviceCombo();
        }
        
        popupShell = new AutoComplete(parent.getShell());
        popupShell.addPopupListSelectionListener(new SelectionListener(){
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The method returns null while the popup is hidden or has nothing selected, so
                // the combo text is left alone in those cases.
                if (null != popupShell.getSelectedListItemString()){
                    targetCombo.setText(popupShell.getSelectedListItemString());
                }
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e){
            }
        });
        
        targetCombo.addKeyListener(new KeyListener(){
            @Override
            public void keyPressed(KeyEvent e)
            {
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                // Enter, Escape and Down arrow do not refilter, and every other key release
                // reloads the popup from the current device and board lists. The popup is placed
                // below the combo using the shell position, the shell trim height (bounds minus
                // client area) and the combo's position and height. For example, shell (100,50),
                // trim 30, combo at (10,40) with height 25 gives (110,145).
                if ((e.character != SWT.CR) && (e.character != SWT.ESC)
                      && (e.keyCode != SWT.ARROW_DOWN)){
                    //update popup contents
                    popupShell.setContents(getListOfTargetNames());
                    //open/close popup as necessary
                    popupShell.textInputUpdated(targetCombo.getText(), 
                            new Point(comp.getShell().getLocation().x
                                    + targetCombo.getLocation().x,
                                    comp.getShell().getLocation().y
                                    + (comp.getShell().getBounds().height - comp.getShell().getClientArea().height)                                    
                                    + targetCombo.getLocation().y
                                    + targetCombo.getBounds().height
                                    ));
                }
                // Down arrow moves focus into the visible popup and selects its first entry. That
                // entry is then mirrored into the combo's own selection, matched by name.
                if (popupShell.isShellVisible() && (e.keyCode == SWT.ARROW_DOWN)){
                    popupShell.setfocus();
                    Logger.PRINTLN( popupShell.getSelectedListItemString() );
                    if (null != popupShell.getSelectedListItemString()){
                        setTargetComboSelection(
                                popupShell.getSelectedListItemString());
                    }                    
                }
                
            }
            
        });

        comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        
        return comp;
    }
    
    /**
     * Selects the first item equal to itemName ignoring case; null input or no match leaves the
     * combo unchanged.
     */
    private void setTargetComboSelection(String itemName){
        if ((targetCombo == null) || (itemName == null)){
            return;
        }
        
        for (int i = 0; i < targetCombo.getItemCount(); ++i){
            if (targetCombo.getItem(i).compareToIgnoreCase(itemName) == 0){
                targetCombo.select(i);
                break;
            }
        }
    }
    
    /**
     * Searches the lists in the order given, skips null lists, and returns the first
     * case-insensitive name match, or null if there is none.
     */
    private SetupItem searchThroughList(List<SetupItem>[] listArray,
            String itemName){
        for (List<SetupItem> list : listArray){
            if (list == null){
                continue;
            }
            for (int i = 0; i < list.size(); i++){
                if (list.get(i).name.compareToIgnoreCase(itemName) == 0){
                    return list.get(i);
                }
            }
        }
        
        return null;
    }
    
    @SuppressWarnings("unchecked")
    private SetupItem findSelectedTargetItem(String itemName){
        
        // Devices are searched before boards, so a name present in both resolves to the device
        // entry. The raw generic array is why the unchecked warning is suppressed.
        return searchThroughList(new List[] 
                { deviceComponents, boardComponents }
                , itemName);
    }

    /**
     * Device names come before board names, the same order fillDeviceCombo uses; the result is
     * empty while both lists are null.
     */
    private String[] getListOfTargetNames(){
        ArrayList<String> ret = new ArrayList<>();
        if (deviceComponents != null){
            for (int i = 0; i < deviceComponents.size(); i++){
                ret.add(deviceComponents.get(i).name);
            }
        }

        if (boardComponents != null){
            for (int i = 0; i < boardComponents.size(); i++){
                ret.add(boardComponents.get(i).name);
            }
        }
        
        return ret.toArray(new String[ret.size()]);
    }
    
    /*********************************************************
     * Tells whether the target needs its name passed as a special setup.
     * @param targetName
     * @return always false
     */
    public static boolean iscc2538Workaround( String targetName )
    {
      // Returns false for every name, so the special-setup step after setGoAhead in buttonPressed
      // does not run.
      return false;
    }
 
    /*********************************************************
     * Run when a button in the dialog is pressed.
     * @param buttonId 
     *            SWT selected ID.
     */
    @Override
    protected void buttonPressed(int buttonId)
    {
        try
        {
            if (buttonId == Window.OK){
                // An OK press while suggestions are showing only hides the popup, so the dialog
                // stays open.
                if (popupShell.isShellVisible()){
                    popupShell.closeShell();
                    return;
                }
                
                if (currentConnectionSetupItem == null)
                {
                    if (( targetCombo.getText() != null )&&( connectionCombo.getText() != null ))
                    {
                        // Only an exact, case-sensitive match with a fixed target name records a
                        // special setup. Any other text leaves the results untouched before
                        // selfCheck.
                        if (targetCombo.getText().compareTo(SITARA_FLASH_DEVICES) == 0)
                        {
                            fresults.setSpecialSetup(SITARA_FLASH_DEVICES);
                            fresults.setFilePath( fileBrowser.getText() );
                            fresults.setGoAhead();
                        }
                        else if (targetCombo.getText().compareTo(CC3X_FLASH_DEVICES) == 0)
                        {
                            fresults.setSpecialSetup(CC3X_FLASH_DEVICES);
                            fresults.setFilePath( fileBrowser.getText() );
                            fresults.setGoAhead();
                        }                        
                    }
                    else
                    {
                        fresults.setReturn();                        
                    }
                }
                else
                {
                    // Null when the typed text matches no device or board name, ignoring case; it
                    // is still passed to setTargetType.
                    currentTargetSetupItem = this.findSelectedTargetItem(targetCombo.getText());
                    fresults.setConnectionType( currentConnectionSetupItem );
                    fresults.setTargetType( currentTargetSetupItem );
                    fresults.setFilePath( fileBrowser.getText() );
                    fresults.setGoAhead();

                    // #############################################################
                    // workaround
                    // #############################################################
                    if (iscc2538Workaround( targetCombo.getText() ))
                    {
                        fresults.setSpecialSetup( targetCombo.getText() );
                    }
                }
                
                // Runs after the results are filled and before the overwrite prompt.
                fresults.selfCheck();
                
                
                File file = new File( fileBrowser.getText() );
                // The replace prompt is skipped when the path equals the default path; answering
                // anything but Yes returns without closing the dialog.
                if (file.exists() &&
                    fileBrowser.getText().compareTo(NewCCXML.getDefaultCCXMLFilePath()) != 0)
                {
                    MessageBox mb = new MessageBox(curParent.getShell(), SWT.YES | SWT.NO | SWT.ICON_WARNING);
                    mb.setText("Warning!");
                    mb.setMessage(fileBrowser.getText() + " already exists. " +
                                  "Do you want to replace it?");
                    if (mb.open() != SWT.YES)
                    {
                        return;
                    }
                }
                // Only reached after every check passes; this closes the dialog with the OK code.
                super.buttonPressed(buttonId);
            }
            else if (buttonId == Window.CANCEL)
            {
                // Marks the results as cancelled before the dialog closes.
                fresults.setReturn();
                super.buttonPressed(buttonId);
            }
        }
        catch  (SettingsException e)
        {
            // super.buttonPressed is not reached on this path, so the dialog stays open for
            // correction.
            MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR);
    		messageBox.setText("ERROR");
    		messageBox.setMessage("Make sure fields contain valid inputs.");
    		messageBox.open();
        }

    }

    /*********************************************************
     * Fills the target combo for the selected connection.
     */
    private void fillDeviceCombo()
    {
        //////////////////////////////////////
        // Sitara
        //////////////////////////////////////
        if (connectionCombo.getText().compareTo(SITARA_FLASH_CONNECTIONS) == 0)
        {
            // Special connections offer a single fixed target and clear both lists, so the typing
            // popup finds no contents and stays closed.
            targetCombo.removeAll();
            targetCombo.add(SITARA_FLASH_DEVICES);
            currentConnectionSetupItem = null;
            currentTargetSetupItem = null;
            deviceComponents = null;
            boardComponents = null;
        }
        //////////////////////////////////////
        // CC3X
        //////////////////////////////////////
        else if (connectionCombo.getText().compareTo(CC3X_FLASH_CONNECTIONS) == 0)
        {
            targetCombo.removeAll();
            targetCombo.add(CC3X_FLASH_DEVICES);
            currentConnectionSetupItem = null;
            currentTargetSetupItem = null;
            deviceComponents = null;
            boardComponents = null;
        }
        //////////////////////////////////////
        // Normal case
        //////////////////////////////////////
        else
        {
            // Relies on the index mapping set up when the connection combo was filled; the special
            // entries are handled by name above, before this lookup.
            currentConnectionSetupItem = connectionComponents.get(connectionCombo.getSelectionIndex());
            currentTargetSetupItem = null;
            
            Runnable getTargetComponentsProc = new Runnable()
            {
                @Override
                public void run()
                {
                    deviceComponents = fsystemSetupWriter.getListOfDevices().getFilteredListOfComponents(
                        null, currentConnectionSetupItem.connectionType );
                    boardComponents = fsystemSetupWriter.getListOfBoards().getFilteredListOfComponents(
                        null, currentConnectionSetupItem.connectionType );
                }
            };

            // showWhile runs the task synchronously on the UI thread with a busy cursor, so both
            // lists are assigned before they are read below.
            BusyIndicator.showWhile( Display.getCurrent(), getTargetComponentsProc );

            targetCombo.removeAll();
            targetCombo.setText( "Type filter text here." );
            // Hides any popup whose suggestions came from the previous connection.
            popupShell.closeShell();
            
            for (int i = 0; i < deviceComponents.size(); i++)
            {
                targetCombo.add(deviceComponents.get(i).name);
            }

            for (int i = 0; i < boardComponents.size(); i++)
            {
                targetCombo.add(boardComponents.get(i).name);
            }
        }

        // #############################################################
        // if there is only one entry, always choose it by default
        // #############################################################
        if (targetCombo.getItemCount() == 1)
        {
            // A lone entry is selected automatically, which always happens for the special
            // connections.
            targetCombo.select(0);
        }
    }
}
