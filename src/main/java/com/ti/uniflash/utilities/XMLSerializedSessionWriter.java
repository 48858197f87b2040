/*
 * Converts between a list of ActiveSessionData, one per core, and an XMLSessionData object, and
 * loads or saves that object at the path field from SessionWriter. read loads the XML through
 * XMLSessionLoader, then rebuilds each core's table entries by pairing every saved file path with
 * its saved check state. write does the reverse: it packs each core's name, debug properties,
 * entry keys and check states into IndividualCoreData under the partnum field, then hands the
 * result to XMLSessionWriter. A load failure is printed to the debug console and rethrown, while a
 * save failure is only printed.
 */
package com.ti.uniflash.utilities;

import com.ti.uniflash.dialogs.EntryBase;
import com.ti.uniflash.dialogs.MultiLoadFileEntry;
import com.ti.uniflash.session.IndividualCoreData;
import com.ti.uniflash.session.XMLSessionData;
import com.ti.uniflash.session.XMLSessionLoader;
import com.ti.uniflash.session.XMLSessionWriter;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class XMLSerializedSessionWriter extends SessionWriter {

    public final static String ID = "XMLSerializedSessionWriter";

    @Override
    public Object read() throws UniflashSessionReadException {
        XMLSessionData sdata = null;
        try {
            sdata = XMLSessionLoader.loadData(path);
        } catch (Exception e) {
            UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(
                    "Error: " + "Open loading session at path=" + path + " failed. " + e.getMessage());
            // The new exception carries no message or cause, so the details exist only in the
            // console line printed above.
            throw new UniflashSessionReadException();
        }

        // The result is an empty list when the loaded data has no core list.
        ArrayList<ActiveSessionData> uidata = trasformFromXMLSerializedObject(sdata);

        return uidata;
    }

    @Override
    public void write(Object data) {
        
        // Any other argument type is ignored without a message. List elements are not checked by
        // the cast below; each is only used as ActiveSessionData when
        // transformToXMLSerializedObject reads it.
        if(data instanceof ArrayList<?>){
            ArrayList<ActiveSessionData> uidata = (ArrayList<ActiveSessionData>)data;
            XMLSessionData sdata = transformToXMLSerializedObject(uidata);
            try {
                XMLSessionWriter.writeData(path, sdata);
            } catch(TransformerException | ParserConfigurationException e){
                Logger.PRINTSTACK(e);
                UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println(
                        "Error: saving session to " + path + " failed. " + e.getMessage());
                // Returning here skips the success log line below.
                return;
            }
            Logger.PRINTLN("XMLSerializedSessionWriter write to: " + path); 
        }       
    }

    private ArrayList<ActiveSessionData> trasformFromXMLSerializedObject(XMLSessionData sdata) {
        ArrayList<ActiveSessionData> uidata = new ArrayList<ActiveSessionData>();
        
        ArrayList<IndividualCoreData> xmldata = sdata.getDataList();
        // A null core list leaves uidata empty rather than failing.
        if (xmldata!=null) {           
            
            for (int i=0; i<xmldata.size(); i++) { // for each core
                                                
                String savedDbgProps = xmldata.get(i).getCoreDebugProps();

                // The two arrays are parallel: index i pairs the i-th file path with the i-th
                // check state.
                ArrayList<EntryBase> entries = buildTableEntries(xmldata.get(i).getArrayOfFilepaths(),
                        xmldata.get(i).getArrayCheckState());
                
                ActiveSessionData newActiveSessionData = new ActiveSessionData(xmldata.get(i).getCoreName(), 
                        savedDbgProps, entries);
                
                uidata.add(newActiveSessionData);
                
            }            
            
            return uidata;
        }
        return uidata; // the array of ActiveSessionData is empty
    }
    
    
    /**
     * Only the exact, case-sensitive string "Checked" gives true. "checked" or any other text
     * gives false, and a null state throws NullPointerException.
     */
    private boolean convertedCheckedStateStr2Bol(String state) {
        if(state.compareTo("Checked")==0)
            return true;
        else
            return false;
    }
           
    private ArrayList<EntryBase> buildTableEntries(String[] k, String[] c) {
        
        ArrayList<EntryBase> entries = new ArrayList<EntryBase>();
        
        // The loop runs over the path array, so the state array must be at least as long, or
        // ArrayIndexOutOfBoundsException is thrown.
        for(int i=0; i<k.length; i++){
            
            EntryBase entry = MultiLoadFileEntry.CreateEntry(k[i], convertedCheckedStateStr2Bol(c[i]) );
            
            entries.add(entry);
        }
        
        return entries;
    }


    /* Transforms the list of ActiveSessionData into an XMLSessionData instance. */
    private XMLSessionData transformToXMLSerializedObject(ArrayList<ActiveSessionData> uidata) {

        XMLSessionData sdata = new XMLSessionData(partnum);               
        
        ArrayList<IndividualCoreData> xmldata = sdata.getDataList();
        
        // For a null list, the data list stays as the XMLSessionData constructor left it.
        if (uidata!=null) {
            
            for (int i=0; i<uidata.size(); i++) { // for each core
                
                // Each core becomes one IndividualCoreData, in list order.
                xmldata.add(new IndividualCoreData(uidata.get(i).getAssociatedCoreName(), 
                        uidata.get(i).getSavedDebugPropertiesString(),
                        uidata.get(i).getTableEntriesKeys(),
                        uidata.get(i).getTableEntriesCheckedStates()));

            }
            return sdata;
        }
        return sdata;
    }  

}
