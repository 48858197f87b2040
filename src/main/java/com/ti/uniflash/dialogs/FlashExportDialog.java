/*
 * Shows a dialog that hosts a FlashExportComposite plus a target core combo, and copies the user's
 * choices into the FlashExportResults passed to the constructor. On OK it checks for file
 * overwrite, reads the ranges, core, format and word size from the widgets, and runs the results
 * object's selfCheck; any failure shows an error and leaves the dialog open. On Cancel it calls
 * setReturn on the results before the dialog closes.
 */
package com.ti.uniflash.dialogs;

import com.ti.uniflash.utilities.Logger;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to choose the ranges, format, target core and output file path of a flash export
 */
public class FlashExportDialog extends Dialog 
{
	protected Composite parent;
	protected FlashExportComposite fFlashExportComposite;
	protected FlashExportResults fResults;
	protected Combo coreCombo;
	
    public FlashExportDialog(Shell parent, FlashExportResults results)
    {
        super(parent);
        fResults = results;
        // Adds resize and maximize so the dialog can grow with the range table.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    protected Control createDialogArea(Composite parent)
    {
    	this.parent = parent;
        Composite comp = (Composite) super.createDialogArea(parent);
        //Set the title
        getShell().setText("Flash Export");
        
        Composite flashExportDialogComposite = new Composite(comp, SWT.NONE);
        // The composite uses flashExportDialogComposite itself as its root, so its layout is set
        // on that composite.
        fFlashExportComposite = new FlashExportComposite(flashExportDialogComposite);
        
        //Initialize with data from Results object passed into this dialog
        fFlashExportComposite.getFileBrowser().setComboMRU(fResults.getCachedPath());
		// The file browser MRU was applied just before through getFileBrowser, so the browser
		// built here already has the cached paths.
		fFlashExportComposite.getComposite();
        flashExportDialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
		//Core selection combo in a label group
        Group comboGroup = new Group(comp, SWT.NONE);
        GridLayout layout = new GridLayout();
        comboGroup.setLayout(layout);
        comboGroup.setText("Target core");
        coreCombo = new Combo(comboGroup, SWT.LEFT|SWT.READ_ONLY);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        coreCombo.setLayoutData(data);
        
        //Initialize combo box choices
        String[] comboChoices;
        if (fResults != null && fResults instanceof FlashExportResults && (comboChoices = fResults.getComboChoices()) != null && comboChoices.length != 0)
		{
	        for (int i = 0; i < comboChoices.length; i++)
	        {
	        	coreCombo.add(comboChoices[i]); 
	        }
		}
        // Shows the first core by default; OK later reads whichever entry is shown at that time.
        coreCombo.select(0);
		comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		comp.getShell().setMinimumSize(comp.getSize());
        return comp;
    }
    
    public void dispose()
    {
    }
    
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
    }
    
    protected void buttonPressed(int buttonId)
    {
    	if(buttonId == IDialogConstants.OK_ID) 
    	{
        	try
			{
				String userChosenPath = fFlashExportComposite.getFilePath();
				
				// Check if file already exists
   			 	File file = new File(userChosenPath);
   			 	// If the file exists and the user answers anything but Yes, the method returns
   			 	// early and the dialog stays open.
   			 	if (file.exists())
   			 	{
   			 		MessageBox mb = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_WARNING);
   					mb.setText("Warning!");
   			 		mb.setMessage(userChosenPath + " already exists."
   			 				+ " Do you want to replace it?");
   					if (mb.open() != SWT.YES)
   					{
   						return;
   					}
   			 	}
				
   			 	//Pass information from dialog to results object
				fResults.setFilePath(userChosenPath);
				//Let the addRange() function throw to the exceptions handler to advise user
				if (fFlashExportComposite.getExportRanges().isEmpty())
				{
					// If the table is empty, the typed start and length are added as a single
					// range; invalid text throws into the catch below.
					fFlashExportComposite.addRange();
	    			  if(fFlashExportComposite.getExportRanges().isEmpty())	//just to make sure
	    				  throw new NumberFormatException();
				}
				fResults.setRanges(fFlashExportComposite.getExportRanges());
				fResults.setCoreComboResult(coreCombo.getText());
				fResults.setFormatSelectionResult(fFlashExportComposite.getFormatSelection());
				// For COFF the disabled word size combo still shows its last entry, so a number is
				// parsed in either format.
				fResults.setWordSize(Integer.parseInt(fFlashExportComposite.getWordSizeSelection()));
				fResults.setGoAhead();
        		fResults.selfCheck(); //may throw exception
			} catch(Exception e){
				// Every exception from this block, whether from addRange, parseInt or selfCheck,
				// produces the same message, and the return skips super.buttonPressed so the
				// dialog does not close.
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR);
				mb.setText("ERROR!");
				mb.setMessage("Invalid inputs. Please make sure all inputs are valid numbers and a valid output file is specified.");
				mb.open();
				Logger.PRINTSTACK(e);
				return;
			}
    	} else if(buttonId == IDialogConstants.CANCEL_ID){
    		fResults.setReturn();
    	}
   		// This is reached only after a successful OK or for other buttons; for OK and Cancel,
   		// super.buttonPressed closes the dialog.
   		super.buttonPressed(buttonId);
   		dispose();
    }
}
