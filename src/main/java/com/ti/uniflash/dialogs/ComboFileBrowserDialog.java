package com.ti.uniflash.dialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Adds a read-only "Target core" selector, filled from the choices held by
 * ComboFileBrowserResults.
 */
public class ComboFileBrowserDialog extends FileBrowserDialog {

  // ========================================================================
  // member variables

  /**
   * Index of the core selected in the combo by default
   */
  protected int fCoreNum;
  protected Combo combo;

  // ========================================================================
  // public non-static methods

  /**
   * Constructor.
   * 
   * @param parent
   *          Parent shell of this dialog.
   * @param inputFileType
   *          Text describing the type of file expected by this dialog. This text
   *          will modify the dialog's title and a tip.
   * @param inputResults
   *          Data structure used to return results from this dialog.
   * @param fileDialogStyle
   *          Parameter indicating whether choosing a file that doesn't exist
   *          should cause a warning.
   */
  public ComboFileBrowserDialog(Shell parent, String inputFileType, ComboFileBrowserResults inputResults,
      int fileDialogStyle) {
    super(parent, inputFileType, inputResults, fileDialogStyle);
  }

  /**
   * Call this before the dialog opens, because createDialogArea reads fCoreNum only once. Negative
   * values become 0, the first choice.
   */
  public void setDefaultCore(int coreNum) {
    fCoreNum = coreNum;
    if (fCoreNum < 0) {
      fCoreNum = 0;
    }
  }

  // ========================================================================
  // protected non-static methods

  /**
   * Creates the contents of the dialog.
   * 
   * @param parent
   *          Parent of dialog.
   * @return The composite of the dialog.
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite comp = (Composite) super.createDialogArea(parent);

    // ********************************************************
    // Create all of the UI components.
    final Label label = new Label(comp, SWT.LEFT);
    label.setText("Target core: ");
    GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
    labelData.horizontalSpan = 8;
    label.setLayoutData(labelData);

    // Read-only, so the text read on OK is either one of the choices or empty.
    combo = new Combo(comp, SWT.LEFT | SWT.READ_ONLY);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 7;
    combo.setLayoutData(data);

    if (results != null && results instanceof ComboFileBrowserResults) {
      String[] comboChoices = ((ComboFileBrowserResults) results).getComboChoices();

      if (comboChoices != null && comboChoices.length != 0) {
        for (int i = 0; i < comboChoices.length; i++) {
          combo.add(comboChoices[i]);
        }
      }
    }
    // An index past the last choice, or a call with no choices, leaves nothing selected. OK then
    // stores an empty string.
    combo.select(fCoreNum);

    comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    // The minimum size is the packed size, so the core row cannot be clipped away.
    comp.getShell().setMinimumSize(comp.getSize());

    return comp;
  }

  /**
   * Handles events for the buttons.
   * 
   * @param buttonId
   *          SWT identifying for a button.
   */
  @Override
  protected void buttonPressed(int buttonId) {
    // Stored before the base class handles OK, so the choice is in the results when the dialog
    // returns.
    if (buttonId == Window.OK && (results instanceof ComboFileBrowserResults)) {
      ((ComboFileBrowserResults) results).setComboResult(combo.getText());
    }
    super.buttonPressed(buttonId);
  }
}
