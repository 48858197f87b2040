/*
 * A deprecated SWT panel that builds a flash-programming view from a U-Boot debrick script and a
 * flash programmer config file, both reached through a lazily created ResourceProvider.
 * buildComposite lays out a four-column grid in this order: one read-only combo per config entry,
 * two fixed boot file fields, a checkbox table of file/address/size rows, then four buttons. The
 * table rows come from parseUbootCmds, which collects tftp and write commands in script order, and
 * from generateFlashTableEntries, which pairs them two by two. Program Flash builds a
 * ProgressParser from the row file names and runs a ProgramFlashProcess under a ProgressDialog.
 */
package com.ti.uniflash.dialogs.special;

import com.ti.uniflash.dialogs.MainViewSpecialComposite;
import com.ti.uniflash.dialogs.ProgressDialog;
import com.ti.uniflash.utilities.sitara.ConfigParser;
import com.ti.uniflash.utilities.sitara.FileParser;
import com.ti.uniflash.utilities.sitara.ProgramFlashProcess;
import com.ti.uniflash.utilities.sitara.ProgressParser;
import com.ti.uniflash.utilities.sitara.ResourceProvider;
import com.ti.uniflash.views.DebuggerlessSession;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Is specifically design for a particular platform instead of adopting the one size fits all
 * approach provided by Uniflash to hook up U-Boot commands to program flash.
 */
@Deprecated
public class SitaraFlashLinuxSpecificComposite extends MainViewSpecialComposite {

	/**
	 * Shows one FlashTableEntry per row; every row starts checked.
	 */
	private CheckboxTableViewer viewer;

	/**
	 * Parsed commands in script order; generateFlashTableEntries expects them to alternate tftp
	 * then write, and parseUbootCmds replaces the list on each call.
	 */
	private ArrayList<UbootCmd> ubootCmdList;

	/**
	 * Set once in setupTableViewer and read again by getFileCompletedEntries, so the table must be
	 * built before Program Flash is used.
	 */
	private List<FlashTableEntry> fTableEntries;

	/**
	 * When set, each file's completion marker carries TRANSFER_END_SUFFIX and
	 * the debrick script is scanned for lines ending with it.
	 */
	private boolean USE_TRANSFER_END_SYMBOL = true;

	/**
	 * Created on first getResourceProvider call and shared by the config parser, the script
	 * parser, table sizing and the flash process.
	 */
	private ResourceProvider rProvider;
	private ProgramFlashProcess programFlashProcess;
	private ProgressParser progressParser;
	
	/**
	 * Holds the label of the chosen COM button and starts as the serial label.
	 */
	private String comPortType;
	private static final String COM_PORT_USB = "USB Port";
	private static final String COM_PORT_Serial = "Serial Port";
	private static final String TRANSFER_END_SUFFIX = "___TARGET_DONE";

	public SitaraFlashLinuxSpecificComposite(Composite specialComposite,
			int style) {
		init(specialComposite, style);
	}

	/**
	 * Only stores the parent and style; the widgets are created later in buildComposite.
	 */
	protected void init(Composite specialComposite, int style) {
		this.parent = specialComposite;
		this.style = style;
		comPortType = COM_PORT_Serial;
	}

	private void initResourceProvider() {
		rProvider = new ResourceProvider(DebuggerlessSession.getInstance()
				.getSessionPath(), "Ubuntu-10-04-LTS");
	}
	
	private ResourceProvider getResourceProvider() {
		if (rProvider == null) {
			initResourceProvider();
		}
		return rProvider;
	}
	
	private void disposeResourceProvider() {
		rProvider = null;
	}

	@Override
	protected void buildComposite() {
		// Each row is a one-column label followed by a field spanning the other three columns.
		final int viewSpan = 3 + 1;
		GridLayout layout = new GridLayout(viewSpan, true);
		comp.setLayout(layout);

		// Order matters: this call creates rProvider, which the COM Properties handler and
		// FlashTableEntry use directly, and the table is added before the buttons so they sit
		// below it.
		createDeviceOptionGUIComponents();
		createDHCPBootingFilesGUISection();
		setupTableViewer(viewSpan);
		createOperationButtons();
	}

	private void createOperationButtons() {
		Button propertiesButton = createButton(comp, SWT.PUSH | SWT.LEFT,
				"COM Properties", 1);
		propertiesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The return code is the index of the chosen label, so serial is 0 and USB is 1,
				// and the same index is passed to setComType.
				String[] buttonLabels = new String[] { COM_PORT_Serial, COM_PORT_USB };
				MessageDialog dialog = new MessageDialog(
						null, 
						"Set the COM port connection type", 
						null,
						"Current setting is: " + comPortType, 
						MessageDialog.CONFIRM, buttonLabels, 0);
				dialog.open();
				// closing the dialog without choosing a button leaves the setting unchanged
				if (dialog.getReturnCode() < 0) {
					return;
				}
				// For example, choosing the USB button returns 1, so comPortType becomes "USB
				// Port" and setComType(1) is called.
				comPortType = buttonLabels[dialog.getReturnCode()];
				rProvider.setComType(dialog.getReturnCode());
				UniflashDebugConsole.getInstance().getNewMessageConsoleStream()
						.println("COM port type selected: " + comPortType);
			}
		});

		Button restartServersButton = createButton(comp, SWT.PUSH | SWT.LEFT,
				"Stop Servers", 1);
		restartServersButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null until Program Flash has been clicked; only the process from the latest
				// click is stopped.
				if (programFlashProcess != null) {
					UniflashDebugConsole
							.getInstance()
							.getNewErrorConsoleStream()
							.println("Stopping background network servers.");
					programFlashProcess.stopProcess();
				}
			}
		});

		Button eraseButton = createButton(comp, SWT.PUSH | SWT.RIGHT,
				"Erase Flash", 1);
		eraseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UniflashDebugConsole.getInstance().getNewErrorConsoleStream()
						.println("Not hooked up atm.");
			}
		});
		
		Button flashButton = createButton(comp, SWT.PUSH | SWT.RIGHT,
				"Program Flash", 1);
		flashButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Each click creates a new parser and process, replacing the references from
					// the previous click.
					progressParser = 
							new ProgressParser("debrick.scr",
									getFileCompletedEntries(),
									"Starting transfer of files to target flash...");
					programFlashProcess = new ProgramFlashProcess(getResourceProvider(), progressParser);
					// The dialog receives the runnable that starts the process along with the same
					// parser the process reports progress to.
					new ProgressDialog("Writing files to flash", "Progress: ", 
							new Runnable() {

								@Override
								public void run() {
									programFlashProcess.startProcess();
								}
						}, 
						progressParser, 
						null);
				} catch (Exception e1) {
					e1.printStackTrace();
					UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println("Error: " + e1.getMessage());
					// The field is assigned only after construction succeeds, so if a constructor
					// throws, this stops the process left over from an earlier click.
					if (programFlashProcess != null) {
						programFlashProcess.stopProcess();
					}
				}
			}
		});
	}

	/**
	 * One marker per table row in table order, for example "MLO" becomes "MLO___TARGET_DONE"; an
	 * empty table gives an empty array.
	 */
	private String[] getFileCompletedEntries() {
		String output[] = new String[fTableEntries.size()];
		for (int i = 0; i < output.length; i++) {
			output[i] = fTableEntries.get(i).getFileName();
			if (USE_TRANSFER_END_SYMBOL) {
				output[i] += TRANSFER_END_SUFFIX;
			}
		}
		return output;
	}

	/**
	 * Two fixed file names, each shown as a label plus a text spanning three columns.
	 */
	private void createDHCPBootingFilesGUISection() {
		String MLOLabelString = "MLO: ";
		createLabel(comp, SWT.LEFT, MLOLabelString, 1);
		String MLOFilePath = "u-boot-spl-restore.bin";
		createText(comp, SWT.BORDER | SWT.LEFT,
				MLOFilePath, 2 + 1, false);

		String ubootLabelString = "U-Boot: ";
		createLabel(comp, SWT.LEFT, ubootLabelString, 1);
		String ubootFilePath = "u-boot-restore.img";
		createText(comp, SWT.BORDER | SWT.LEFT,
				ubootFilePath, 2 + 1, false);
	}

	/**
	 * Adds one label and a single-item combo per config entry, in the map's iteration order, with
	 * that item preselected; an exception stops adding rows but keeps those already added.
	 */
	private void createDeviceOptionGUIComponents() {
		try {
			ConfigParser configParser = new ConfigParser(
					getResourceProvider().getFlashProgrammerConfFile());
			Map<String, String> map = configParser.getConfigurations();
			Set<Entry<String, String>> set = map.entrySet();
			Iterator<Entry<String, String>> it = set.iterator();
			Entry<String, String> e;
			while (it.hasNext()) {
				e = it.next();
				System.out.println(e.getKey() + " = " + e.getValue());
				String labelString = (e.getKey() + ": ");
				createLabel(comp, SWT.LEFT, labelString, 1);
				String[] comboContents = new String[1];
				comboContents[0] = e.getValue();
				Combo combo = createCombo(comp, SWT.LEFT | SWT.READ_ONLY,
						comboContents, 2 + 1);
				combo.select(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private class UbootCmd {

		public UbootCmd(String rawCmdStr) throws Exception {
			this.rawCmdStr = rawCmdStr;
			parseRawCmdStr();
		}

		private void parseRawCmdStr() throws Exception {
			// Splits on single whitespace characters, so two adjacent spaces give an empty token
			// and shift the fixed indices below.
			tokenizedRawCmdStr = rawCmdStr.split("(\\s)");
			// "tftp 0x80000000 MLO" gives cmd "tftp" and fileName "MLO"; "nand write 0x81000000
			// 0x0 ${filesize}" gives memoryType "nand", cmd "write", addr "0x0" and size
			// "${filesize}". A line with too few tokens throws an index exception.
			if (tokenizedRawCmdStr[TFTP_CMD_index].compareTo("tftp") == 0) {
				cmd = tokenizedRawCmdStr[TFTP_CMD_index];
				fileName = tokenizedRawCmdStr[TFTP_FILENAME_index];
			} else if (tokenizedRawCmdStr[MEM_TYPE_index]
					.compareTo("nand") == 0
					|| tokenizedRawCmdStr[MEM_TYPE_index].compareTo("sf") == 0) {
				memoryType = tokenizedRawCmdStr[MEM_TYPE_index];
				cmd = tokenizedRawCmdStr[MEM_CMD_index];
				// Memory commands other than write leave addr and size null.
				if (cmd.compareTo("write") == 0) {
					addr = tokenizedRawCmdStr[MEM_CMD_ADDR_index];
					size = tokenizedRawCmdStr[MEM_CMD_LEN_index];
				}
			} else {
				throw new Exception("unsupported uboot cmd.");
			}
		}

		public String getFileName() {
			return fileName;
		}

		public String getRawCmdStr() {
			return rawCmdStr;
		}

		public String getCmd() {
			return cmd;
		}

		public String getMemType() {
			return memoryType;
		}

		public String getAddr() {
			return addr;
		}

		public String getSize() {
			return size;
		}

		private String fileName;
		private String addr;
		private String size;
		private String cmd;
		private String memoryType;
		private String[] tokenizedRawCmdStr;

		private static final int TFTP_CMD_index = 0;
		private static final int TFTP_FILENAME_index = 2;
		private static final int MEM_TYPE_index = 0;
		private static final int MEM_CMD_index = 1;
		private static final int MEM_CMD_ADDR_index = 3;
		private static final int MEM_CMD_LEN_index = 4;

		private String rawCmdStr;
	}

	/**
	 * Null or empty lines are skipped, and lines that fail to parse are printed and dropped, so
	 * the list holds only parsed commands.
	 */
	private void addUbootCmds(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		try {
			ubootCmdList.add(new UbootCmd(s));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pass asks for a line beginning with tftp, then one containing " write ", then one
	 * ending with the suffix, which is only printed. The loop ends when the last lookup of a pass
	 * returns null. On an exception the list keeps what was already added.
	 */
	private void parseUbootCmds() {

		ubootCmdList = new ArrayList<UbootCmd>();

		try {

			FileParser debrickParser = new FileParser(getResourceProvider()
					.getDebrickScrFile());
			String s = "";
			while (s != null) {
				s = debrickParser.getLineBegins("tftp");
				System.out.println(s);
				addUbootCmds(s);

				s = debrickParser.getLineContains(" write ");
				System.out.println(s);
				addUbootCmds(s);

				if (USE_TRANSFER_END_SYMBOL) {
					s = debrickParser.getLineEnds(TRANSFER_END_SUFFIX);
					System.out.println(s);
				}
			}
			debrickParser.close();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private class FlashTableEntry {

		FlashTableEntry(UbootCmd tftpCmd, UbootCmd writeCmd) throws Exception {
			if (tftpCmd.getCmd().compareTo("tftp") == 0
					&& writeCmd.getCmd().compareTo("write") == 0) {
				this.fileName = tftpCmd.getFileName();
				this.addr = writeCmd.getAddr();
				this.size = writeCmd.getSize();
				// The placeholder gets the real size appended, so a 4096-byte file shows
				// "${filesize} = 0x1000"; if the file does not exist, the text stays as it is.
				if (this.size.compareTo("${filesize}") == 0) {
					File targetFile = rProvider.findUniqueFile(rProvider
							.getTempArchiveExtractionFolder(), fileName);
					if (targetFile.exists()) {
						this.size += (" = 0x" + Long.toHexString(targetFile
								.length()));
					}
				}
			} else {
				// Any pair other than tftp followed by write is rejected, and
				// generateFlashTableEntries skips it.
				throw new Exception("invalid command pair");
			}
		}

		public String getFileName() {
			return fileName;
		}

		public String getAddr() {
			return addr;
		}

		public String getSize() {
			return size;
		}

		protected String fileName;
		protected String addr;
		protected String size;
	}

	/**
	 * Pairs items i and i+1; a rejected pair is skipped, but pairing still moves on two at a time.
	 * With an odd count, the last get(i + 1) throws inside the try, so the trailing command is
	 * dropped. The assert runs only when assertions are enabled.
	 */
	private List<FlashTableEntry> generateFlashTableEntries() {
		List<FlashTableEntry> entries = new ArrayList<FlashTableEntry>();
		assert (ubootCmdList.size() % 2 == 0);
		for (int i = 0; i < ubootCmdList.size(); i += 2) {
			try {
				entries.add(new FlashTableEntry(ubootCmdList.get(i),
						ubootCmdList.get(i + 1)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entries;
	}

	private void setupTableViewer(final int span) {
		viewer = CheckboxTableViewer.newCheckList(comp, SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION);

		// The script must be parsed and paired before setInput so the table has rows.
		parseUbootCmds();
		fTableEntries = generateFlashTableEntries();

		TableViewerColumn col = createTableViewerColumn("File", 128, 0,
				SWT.NONE);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FlashTableEntry entry = (FlashTableEntry) element;
				return entry.getFileName();
			}
		});

		TableViewerColumn col1 = createTableViewerColumn("Address", 128, 0,
				SWT.NONE);
		col1.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FlashTableEntry entry = (FlashTableEntry) element;
				return entry.getAddr();
			}
		});

		TableViewerColumn col2 = createTableViewerColumn("Size", 128, 0,
				SWT.NONE);
		col2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FlashTableEntry entry = (FlashTableEntry) element;
				return entry.getSize();
			}
		});

		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);

		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(fTableEntries);

		// Every row is checked when the table is first shown.
		viewer.setAllChecked(true);

		// Layout the viewer
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = span;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		viewer.getTable().setLayoutData(gridData);
	}

	/**
	 * Builds a resizable, movable column with the given title and width.
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound,
			final int colNumber, int swtFlags) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer,
				swtFlags);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}
}
