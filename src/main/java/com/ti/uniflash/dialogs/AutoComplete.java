/*
 * Shows a borderless-style popup list of suggestions under a text field and hides it again, with
 * no text field of its own. The caller first supplies the full candidate array with setContents,
 * then calls textInputUpdated on each edit. That call filters the candidates into the list and
 * sizes, places and shows the popup, or hides it when nothing matches. Selection listeners added
 * through addPopupListSelectionListener learn of picks, and getSelectedListItemString reads the
 * current pick while the popup is visible.
 */
package com.ti.uniflash.dialogs;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AutoComplete
{
    protected Shell popupShell;
    /**
     * Full, unfiltered candidate array; only the reference is stored, and the list shows the
     * filtered subset.
     */
    protected String[] contents;
    protected List list;
    
    public AutoComplete(Shell inputShell){
        // Child of the caller's shell; ON_TOP keeps the popup above it, and RESIZE lets the user
        // resize it.
        popupShell = new Shell(inputShell, SWT.ON_TOP | SWT.RESIZE);
        list = new List(popupShell, SWT.BORDER | SWT.V_SCROLL);
        
    	popupShell.addListener ( SWT.Traverse, new Listener () {
    		@Override
            public void handleEvent ( Event e ) {
    			// Cancels the default Escape traversal, so Escape is left to the list's key
    			// listener, which hides the popup through closeShell.
    			if ( e.detail == SWT.TRAVERSE_ESCAPE ) {
    				e.doit = false;
   				}
   			} 
    	});
    	
        list.addMouseListener(new MouseListener(){
            @Override
            public void mouseDoubleClick(MouseEvent e){
                if (list.getSelectionCount() > 0){
                    closeShell();
                }
            }
            @Override
            public void mouseDown(MouseEvent e){
            }
            @Override
            public void mouseUp(MouseEvent e){
            }
        });
        list.addKeyListener(new KeyListener(){
            @Override
            public void keyPressed(KeyEvent e){
            	// Enter and Escape both just hide the popup; the list keeps its selection until
            	// the next refilter.
            	if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.ESC)) {
                    closeShell();
                }
            }
            @Override
            public void keyReleased(KeyEvent e){
            }
        });
    }
    
    public boolean isShellVisible(){
        return popupShell.isVisible();
    }
    
    public void closeShell(){
        if (popupShell.isVisible()){
            popupShell.setVisible(false);
        }
    }

    public void openShell(){
        if (!popupShell.isVisible()){
            popupShell.setVisible(true);
        }
    }
    
    public void setContents(String[] listContents){
        contents = listContents;
    }
    
    public void addPopupListSelectionListener(SelectionListener listener){
        list.addSelectionListener(listener);
    }
    
    public void removePopupListSelectionListener(SelectionListener listener){
        list.removeSelectionListener(listener);
    }
    
    /**
     * Case-insensitive substring match that keeps input order and duplicates; for example, filter
     * "Cc" keeps "xCC1" and "cc2" but drops "abc". contents must be non-null, which
     * textInputUpdated checks first.
     */
    private String[] getFilteredEntries(String filterText){
        ArrayList<String> retList = new ArrayList<>();
        for (int i = 0; i < contents.length; i++){
            if (contents[i].toLowerCase().contains(
                    filterText.toLowerCase())){
                retList.add(contents[i]);
            }
        }
        return retList.toArray(new String[retList.size()]);
    }
    
    public String getSelectedListItemString(){
        if (popupShell.isVisible() && (list.getSelectionCount() > 0)){
            return list.getSelection()[0];
        }
        return null;
    }
    
    /**
     * loc is in display coordinates, because it is passed straight to the popup shell's
     * setLocation.
     */
    public void textInputUpdated(String filterText, Point loc){
        if ((filterText == null) || (filterText.length() == 0)
                || (contents == null) || (contents.length == 0)){
            closeShell();
            return;
        }
        
        // Setting the filtered items replaces the old ones and leaves no selection, so a stale
        // pick is not reported.
        list.removeAll();
        list.setItems(getFilteredEntries(filterText));

        if (list.getItemCount() == 0){
            closeShell();
            return;
        }
        
        popupShell.setLayout(new FillLayout());
        popupShell.setLocation(loc);
        popupShell.setMinimumSize(128, 256);
        popupShell.setSize(list.computeSize(SWT.DEFAULT, SWT.DEFAULT ));
        // Width is the list's natural width times 1.37, and the height is fixed: a natural width
        // of 200 gives 274 by 256.
        popupShell.setSize((int)(popupShell.getSize().x * 1.37), 256);
        
        openShell();
    }

    /**
     * SWT does not fire selection events for a programmatic setSelection, so callers read the
     * picked item afterward with getSelectedListItemString.
     */
    public void setfocus(){
        if (popupShell.isVisible()){
            list.setFocus();
            if (list.getItemCount() > 0){
                list.setSelection(0);
            }
        }
    }
}
