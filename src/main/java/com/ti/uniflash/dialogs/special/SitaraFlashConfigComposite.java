/*
 * Builds a settings panel and a row of action buttons for flash servers whose settings live in a
 * ConfigObject held by the shared ServerController. Interface-specific fields show one
 * NetworkInterfaceSetting at a time, chosen by the combo, while the lease time, TFTP home folder
 * and control port map straight to the config. curNetworkSetting tracks the shown entry, and edits
 * are copied back into it before another entry is loaded or the config is saved. Starting
 * validates the fields, writes them into the config, commits it to disk and then starts the
 * servers, disabling the reload and restore buttons while they run.
 */
package com.ti.uniflash.dialogs.special;

import com.ti.uniflash.dialogs.MainViewSpecialComposite;
import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.utilities.FileCopier;
import com.ti.uniflash.utilities.sitara.ServerController;
import com.ti.uniflash.utilities.sitara.config.ConfigObject;
import com.ti.uniflash.utilities.sitara.config.NetworkInterfaceSetting;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class SitaraFlashConfigComposite extends MainViewSpecialComposite {

	public final static String TITLE = "Flash Servers Configuration";
	/**
	 * Upper bound on combo entries: with 10 interface settings only "[1]" through "[8]" are
	 * listed, so settings past the eighth cannot be selected here.
	 */
	public final static int MAX_INTERFACE_COUNT = 8;
	
	/**
	 * Fetched once from the ServerController singleton; every read and write in this panel goes
	 * through this object.
	 */
	private ConfigObject config;
	
	private Text interfaceIPText;
	private Text leaseTimeText;
	private Text ipRangeLowText;
	private Text ipRangeHighText;
	private Text tftpHomeText;
	private Text nextServerIpText;
	private Text ctrlPortText;
	private Combo rangeSetCombo;

	/**
	 * Null until the first selection is loaded, which is why saveNetworkInterfaceConfig checks it
	 * before writing.
	 */
	private NetworkInterfaceSetting curNetworkSetting;

	/**
	 * Only stores the parent and config here; widgets are created later in buildComposite.
	 */
	public SitaraFlashConfigComposite(Composite specialComposite, int style) {
		super();
		this.parent = specialComposite;
		this.config = ServerController.getInstance().getConfigObject();
	}

	@Override
	protected void buildComposite() {
		
		// Four equal columns: each label takes one column and its field three, so every
		// label-field pair fills exactly one row.
		int viewSpan = 4;

		GridLayout layout = new GridLayout(viewSpan, true);
        comp.setLayout(layout);  

		createServerOptionsGUIComponents();
		createOperationButtons();
	}

	private Text createLabelTextPair(Composite parent, String labelStr, String textStr)
	{
		createLabel(parent, SWT.LEFT, labelStr, 1);
		Text textField = createText(parent, SWT.LEFT | SWT.BORDER, textStr, 3, true);

		return textField;
	}
	
	private Text createLabelTextPair(String labelStr, String textStr)
	{
		return createLabelTextPair(comp, labelStr, textStr);
	}
	
	private Combo createComboPair(String labelStr, String[] textStr, boolean readonly)
	{
		createLabel(comp, SWT.LEFT, labelStr, 1);
		// Read-only keeps the user from typing a name, so the selection index always comes from
		// the generated entries and maps into the settings list.
		int style = readonly ? SWT.LEFT | SWT.BORDER  | SWT.READ_ONLY: SWT.LEFT | SWT.BORDER;
		Combo comboField = createCombo(comp, style, textStr, 3);

		return comboField;
	}
	
	
	/**
	 * Loads the setting of the network interface selected in the combo into the interface fields.
	 */
	private void updateCurrentComboEntryValues() {
		// Entries were generated in list order starting at index 0, so the combo index is the list
		// index directly.
		int idx = rangeSetCombo.getSelectionIndex();
		curNetworkSetting = config.getNetworkInterfaceSettings().get(idx);
		
		updateNetworkInterfaceRelatedUiItems(rangeSetCombo.getSelectionIndex());
	}
	
	private void createComboSection() {
		String[] interfaceNames;
		int size = config.getNetworkInterfaceSettings().size();
		size = size > MAX_INTERFACE_COUNT ? MAX_INTERFACE_COUNT : size;
		interfaceNames = new String[size];
		for (int i = 0; i < size; i++) {
			// Labels are one-based: combo index 0 shows "[1]".
			interfaceNames[i] = "[" + (i+1) + "]";
		}
		
		rangeSetCombo = createComboPair("Network Interface: ", interfaceNames, true);
		
		rangeSetCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Order matters: the fields still hold the previously shown interface, so they are
				// saved into the old curNetworkSetting before it is replaced; loading first would
				// overwrite the edits and copy the new values into the wrong entry.
				saveNetworkInterfaceConfig();
				updateCurrentComboEntryValues();
			}
		});
	}
	
	/**
	 * Reads from curNetworkSetting, so callers must assign it first.
	 */
	private void updateNetworkInterfaceRelatedUiItems(int idx) {
		interfaceIPText.setText(curNetworkSetting.interfaceIp());
		ipRangeLowText.setText(curNetworkSetting.leaseIpRangeLow());
		ipRangeHighText.setText(curNetworkSetting.leaseIpRangeHigh());
		nextServerIpText.setText(curNetworkSetting.nextServerIp());
	}
	
	private void createServerOptionsGUIComponents() {
		
		createComboSection();
		
		// The group spans all four outer columns and uses its own four-column grid, so its
		// label-field pairs line up like those outside it.
		Group interfaceGroup = new Group(comp, SWT.NONE);
		interfaceGroup.setText("Network Interface Specific Properties");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 4;
		interfaceGroup.setLayoutData(gridData);
		GridLayout layout = new GridLayout(4, true);
		interfaceGroup.setLayout(layout);
		
		interfaceIPText      = createLabelTextPair(interfaceGroup,   "Network Interface IP: ", "");
		interfaceIPText.setToolTipText("IP address of the hardware interface on the host machine connecting to the devices.");
		
		ipRangeLowText       = createLabelTextPair(interfaceGroup,   "DHCP IP range low: ",    "");
		ipRangeLowText.setToolTipText("IPs leased out will be in between the low range and high range.");
		ipRangeHighText      = createLabelTextPair(interfaceGroup,   "DHCP IP range high: ",   "");
		ipRangeHighText.setToolTipText("IPs leased out will be in between the low range and high range.");
		nextServerIpText     = createLabelTextPair(interfaceGroup,   "TFTP Server IP: ",        "");
		nextServerIpText.setToolTipText("IP address of the machine where the TFTP server is hosted.");
		
		interfaceGroup.pack();
		
		
		// Global values are read from the config only here and in reloadConfig.
		leaseTimeText        = createLabelTextPair("IP Lease: ",                config.getLeaseTimeInSec());
		leaseTimeText.setToolTipText("IPs will be recycled after the lease duration expired. Make sure set this to be longer than the time needed to flash your devices.");
		tftpHomeText    	 = createLabelTextPair("TFTP home folder: ",   		config.getTftpHomeFoler());
		tftpHomeText.setToolTipText("Path to the directory where the TFTP server hosts its files.");
		ctrlPortText		 = createLabelTextPair("Control Port: ",			config.getControlPort());
		ctrlPortText.setToolTipText("Communication and control port used by the UniFlash RCP to communicate with the flash servers, choose a non conflicting port.");
		
		// Runs after every text field exists, because loading the selected entry writes into the
		// interface fields.
		rangeSetCombo.clearSelection();
		rangeSetCombo.select(0);
		updateCurrentComboEntryValues();
	}

	
	private void reloadConfig() {
		// Discards in-memory edits and rereads the files; the combo is reset to the first entry
		// and the setting is fetched again from the reloaded list, so curNetworkSetting follows
		// the new data.
		config.reload();
		rangeSetCombo.clearSelection();
		rangeSetCombo.select(0);
		updateCurrentComboEntryValues();
		tftpHomeText.setText(config.getTftpHomeFoler());
		leaseTimeText.setText(config.getLeaseTimeInSec());
		ctrlPortText.setText(config.getControlPort());
		
	}
	
	private void saveNetworkInterfaceConfig()
	{
		if (curNetworkSetting != null) {
			curNetworkSetting.interfaceIp(interfaceIPText.getText());
			curNetworkSetting.leaseIpRangeLow(ipRangeLowText.getText());
			curNetworkSetting.leaseIpRangeHigh(ipRangeHighText.getText());
			curNetworkSetting.nextServerIp(nextServerIpText.getText());
		}
	}
	
	/**
	 * Copies every field into the config and commits it; returns false only when commitChanges
	 * throws IOException, and the new values remain in memory either way. No validation happens
	 * here; the start handler validates first.
	 */
	private boolean saveConfig() {
		saveNetworkInterfaceConfig();
		config.setLeaseTimeInSec(leaseTimeText.getText());
		config.setTftpHomeFoler(tftpHomeText.getText());
		config.setControlPort(ctrlPortText.getText());
		
		try {
			config.commitChanges();
		} catch (IOException e) {
			e.printStackTrace();
			MessageBoxes.createConsoleOutputMsgBox("Error: saving the flash servers configuration failed. " + e.getMessage(), SWT.ICON_ERROR);
			return false;
		}
		return true;
	}

	private void startServers() {
		ServerController.getInstance().start();
	}
	
	private void stopServers() {
		ServerController.getInstance().stop();
	}
	
	/**
	 * Copies the backup opentftp.ini and opendhcp.ini over the live copies in the servers folder,
	 * then reloads the GUI from them. If the TFTP copy succeeds and the DHCP copy throws, the TFTP
	 * file stays replaced and false is returned without reloading.
	 */
	private boolean restoreDefaultConfigFiles() {
		
		String serversPath = ServerController.getInstance().getServersFolderPath();
		String backupSubpath = serversPath  + "/backup_config";

		File sourceTftpConfig  = new File(backupSubpath + "/opentftp.ini");
		File destTftpConfig    = new File(serversPath   + "/opentftp.ini");
		File sourceDhcpConfig  = new File(backupSubpath + "/opendhcp.ini");
		File destDhcpConfig    = new File(serversPath   + "/opendhcp.ini");
		try
		{
			FileCopier.copyFile(sourceTftpConfig, destTftpConfig);
			FileCopier.copyFile(sourceDhcpConfig, destDhcpConfig);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBoxes.createConsoleOutputMsgBox("Error: restoring the default configuration failed. " + e.getMessage(), SWT.ICON_ERROR);
			return false;
		}
		reloadConfig();
		return true;
	}
	
	private void createOperationButtons() {
		
		// Buttons share the main composite and its four-column grid, each taking one column.
		Composite compButton = comp;
		int viewSpan = 4;

		GridLayout layout = new GridLayout(viewSpan, true);
		compButton.setLayout(layout); 
		
		final Button reloadConfigurationButton = createButton(compButton, SWT.LEFT | SWT.PUSH, "Reload Configuration", 1);
		reloadConfigurationButton.setToolTipText("Load configurations from the config files. If you have manually updated the config files externally, use this to update the GUI.");
		reloadConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reloadConfig();
				UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Configurations reloaded from config files.");
			}
		});

		
		final Button restoreConfiguration = createButton(compButton, SWT.LEFT | SWT.PUSH, "Restore Default Configuration", 1);
		restoreConfiguration.setToolTipText("Restore configuration and config files to default settings.");
		restoreConfiguration.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean restored = restoreDefaultConfigFiles();
				reloadConfig();
				if (restored)
					UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Default configuration restored.");
			}
		});

		

		// Label is chosen from the server state when the panel is built, so servers that are
		// already running show "Stop Flashing".
		boolean isServerStarted = ServerController.getInstance().isStarted();
		String flashButtonStr = isServerStarted ? "Stop Flashing" : "Start Flashing";
		final Button startStopFlashing = createButton(compButton, SWT.LEFT | SWT.PUSH, flashButtonStr, 1);
		startStopFlashing.setToolTipText("Save Configurations and Start/Stop flash servers.");
		startStopFlashing.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try
				{
					// Invalid input throws before any button is disabled or anything is saved,
					// jumping straight to the error box.
					validateInputs();
					
					if (!ServerController.getInstance().isStarted()) {
						// Reload and restore are disabled so the config files are not changed
						// while the servers start or run.
						reloadConfigurationButton.setEnabled(false);
						restoreConfiguration.setEnabled(false);
						if (saveConfig())
							startServers();
						
						// Success is judged by asking the controller again, so a failed save or a
						// failed start both keep the "Start Flashing" label and re-enable the
						// buttons.
						if (ServerController.getInstance().isStarted()) {
							UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Flash Servers launched.");
							
							startStopFlashing.setText("Stop Flashing");
						} else {
							reloadConfigurationButton.setEnabled(true);
							restoreConfiguration.setEnabled(true);
						}
						
					} else {
						stopServers();
						reloadConfigurationButton.setEnabled(true);
						restoreConfiguration.setEnabled(true);
						// The label flips only if the controller reports the servers stopped.
						if (!ServerController.getInstance().isStarted()) {
							UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Flash Servers terminated.");
							startStopFlashing.setText("Start Flashing");
						}
					}
				} 
				catch (InvalidInputException ex)
				{
					// syncExec shows the message box on the UI thread.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageBoxes.createMsgBox(ex.getMessage(), SWT.ICON_ERROR);
						}
					});
				}
			}
		});
	}

	
	private void validateInputs() throws InvalidInputException {
		verifyIsValidIP     ("Interface IP", interfaceIPText.getText());
		verifyIsValidNumber ("IP lease time", leaseTimeText.getText());
		verifyIsValidIP     ("Lease IP range low", ipRangeLowText.getText());
		verifyIsValidIP     ("Lease IP range high", ipRangeHighText.getText());
		verifyIsValidIP     ("Nextserver IP", nextServerIpText.getText());
		verifyIsValidNumber ("Control Port", ctrlPortText.getText());
	}
	
	private void verifyIsValidIP(String message, String ip) throws InvalidInputException {
		try {
			if (ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"))
			{
				String[] numbers = ip.split("\\.");
				for (String num : numbers)
				{
					int n = Integer.parseInt(num);
					if (n > 255 || n < 0)
					{
						throw new InvalidInputException(message);
					}
				}
			}
			else
			{
				throw new InvalidInputException(message);
			}
		} catch (Exception e) {
			throw new InvalidInputException(message);
		}
	}
	
	/**
	 * Accepts only a positive int: "0" and "-5" are rejected, and "abc" or "99999999999" fail
	 * parsing and are reported the same way.
	 */
	private void verifyIsValidNumber(String message, String num) throws InvalidInputException {
		try {
			int i = Integer.parseInt(num);
			if (i <= 0)
			{
				throw new InvalidInputException(message);
			}
		} catch (Exception e) {
			throw new InvalidInputException(message);
		}
	}
	
	/**
	 * Holds only the field name; getMessage appends the suffix, so "Control Port" becomes "Control
	 * Port entered is invalid."
	 */
	private class InvalidInputException extends Exception {
		
		String msg;
		
		public InvalidInputException(String string) {
			msg = string;
		}

		@Override
		public String getMessage() {
			return msg + " entered is invalid.";
		}
		
	}
}
