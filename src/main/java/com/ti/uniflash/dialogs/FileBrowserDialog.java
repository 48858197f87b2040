package com.ti.uniflash.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog containing the file browser. See FileBrowserComposite for more details
 * 
 */
public class FileBrowserDialog extends Dialog
{
    protected String fileType = null;
    protected Composite curParent;
    protected FileBrowserComposite fileBrowser;
    protected FileBrowserResults results = null;
    protected int fFileDialogStyle;
    protected String[] fSupportedFileTypes;
    
    public FileBrowserDialog(Shell parent, String inputFileType, FileBrowserResults inputResults, int fileDialogStyle)
    {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        this.results = inputResults;
        this.fileType = inputFileType;
        this.fFileDialogStyle = fileDialogStyle; 
    }
    
    public void setSupportedFileTypes(String[] list)
    {
        this.fSupportedFileTypes = list;
    }

    /**
     * Set up the dialog widgets.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        this.curParent = parent;
        Composite comp = (Composite) super.createDialogArea(parent);

        // title of the window
        getShell().setText("Open " + this.fileType);

        // grid layout
        GridLayout layout = new GridLayout(8, true);
        comp.setLayout(layout);

        // file path label
        Label CCXMLFilePath = new Label(comp, SWT.LEFT);
        CCXMLFilePath.setText("Path to " + this.fileType + " file: ");
        GridData labelCCXMLPathData = new GridData(GridData.FILL_HORIZONTAL);
        labelCCXMLPathData.horizontalSpan = 8;
        CCXMLFilePath.setLayoutData(labelCCXMLPathData);

        // add the file browser
        // TODO: not sure it is valid to call getComposite() like this.
        // since this might not always return a non-null copy of a Composite
        this.fileBrowser = new FileBrowserComposite();
        if (this.fSupportedFileTypes != null && this.fSupportedFileTypes.length > 0)
        {
            this.fileBrowser.setFileTypesStringArray(this.fSupportedFileTypes);
        }
        this.fileBrowser.init(comp, this.fFileDialogStyle);
        this.fileBrowser.setComboMRU(this.results.getCachedPath());
        this.fileBrowser.getComposite();

        // reset the sizing
        comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        comp.getShell().setMinimumSize(comp.getSize());

        return comp;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        this.curParent = parent;
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == IDialogConstants.OK_ID)
        {
            // verify that the users entered an actual file
            File file = new File(this.fileBrowser.getText());
            if (!file.exists())
            {
                MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR);
                messageBox.setText("ERROR");
                messageBox.setMessage("Make sure fields contain valid inputs.");
                messageBox.open();
                return;
            }

            results.setFilePath(fileBrowser.getText());
            results.setGoAhead();
        }
        else if (buttonId == IDialogConstants.CANCEL_ID)
        {
            results.setReturn();
        }
        super.buttonPressed(buttonId);
    }

    /**
     * Loop through the specified files and set them as the Combo text
     * 
     * @param files
     */
    public void displayFiles(String[] files)
    {
        for (int i = 0; files != null && i < files.length; i++)
        {
            this.fileBrowser.setText(files[i]);
        }
    }
}
