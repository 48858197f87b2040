package com.ti.uniflash.dialogs;

import com.ti.uniflash.utilities.Logger;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Adds a start-address field. On OK the text is checked and stored in the results before the base
 * class handles the button.
 */
public class BinaryFileComboFileBrowserDialog extends ComboFileBrowserDialog
{
    // ========================================================================
    // member variables
    protected Text  startAddrText;

    // ========================================================================
    // public non-static methods

    /**
     * Constructor.
     * @param parent 
     *            Parent shell of this dialog.
     * @param inputFileType 
     *            Text describing the type of file expected by this dialog.
     *            This text will modify the dialog's title and a tip.
     * @param inputResults
     *            Data structure used to return results from this dialog.
     * @param fileDialogStyle
     *            Parameter indicating whether choosing a file that doesn't 
     *            exist should cause a warning.
     */
    public BinaryFileComboFileBrowserDialog(Shell parent, String inputFileType,
            ComboFileBrowserResults inputResults, int fileDialogStyle)
    {
        super(parent, inputFileType, inputResults, fileDialogStyle);
    }

    // ========================================================================
    // protected non-static methods

    /**
     * Creates the contents of the dialog.
     * @param parent 
     *          Parent of dialog.
     * @return
     *          The composite of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite comp = (Composite)super.createDialogArea(parent);

        final Label label = new Label(comp, SWT.LEFT);
        label.setText("Start Address:");
        GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
        // The label spans 8 columns and the text 7, the same spans as the base dialog's core row.
        labelData.horizontalSpan = 8;
        label.setLayoutData(labelData);

        startAddrText = new Text(comp, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 7;
        startAddrText.setLayoutData(data);
        
        comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // The minimum shell size is the packed size, so the shell cannot be shrunk enough to hide
        // the new field.
        comp.getShell().setMinimumSize(comp.getSize());

        return comp;
    }

    /**
     * Handles events for the buttons.
     * @param buttonId
     *            SWT identifying for a button.
     */
    @Override
    protected void buttonPressed(int buttonId)
    {
        try
        {
            if (buttonId == Window.OK)
            {
                // Results of any other type skip the start-address step completely.
                if(results instanceof BinaryFileComboFileBrowserResults)
                {
                    // The check relies on Results.strToLong throwing; its return value is not
                    // used.
                    String startAddrStr = startAddrText.getText();
                    
                    // throws if the text is not a valid number
                    isValidNumber(startAddrStr);
                    
                    // Blank input becomes "0" only after the check, so an empty field stores
                    // address zero.
                    if(startAddrStr.isEmpty())
                    {
                        startAddrStr = "0";
                    }
                
                    ((BinaryFileComboFileBrowserResults)results).setStartAddrStr(startAddrStr);
                }
            }
            
            // Reached only when the check passed, so the start address is stored before the base
            // class acts on OK.
            super.buttonPressed(buttonId);
        }
        catch(Exception e)
        {
            // Any exception in the try block, including one thrown by super.buttonPressed, shows
            // the start-address message. The button is then not passed on, so the user can correct
            // the field.
            Logger.PRINTLN("BinaryFileComboFileBrowserDialog.buttonPressed() " + e.getMessage());
            MessageBoxes.createConsoleOutputMsgBox("Please enter a valid start address.", SWT.ICON_ERROR);
        }
    }

    private boolean isValidNumber(String startAddrStr)
    {
        Results.strToLong(startAddrStr);
        
        return false;
    }
}
