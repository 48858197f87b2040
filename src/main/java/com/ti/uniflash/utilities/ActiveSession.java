/*
 * Keeps per-core user settings for one CCXML target file. Every ActiveSession reads and writes
 * them through one shared temp file in the runtime app directory, and mirrors that temp file to a
 * session file beside the CCXML. Construction first copies the CCXML-side file over the temp file.
 * It then loads the temp file through BaseSession, and builds one empty ActiveSessionData per CPU
 * name when nothing usable can be read. Each mutator edits an ActiveSessionData in the shared list
 * and then rewrites the whole temp file. copyToFinalPosition pushes the temp file back beside the
 * CCXML.
 */
package com.ti.uniflash.utilities;

import com.ti.uniflash.Activator;
import com.ti.uniflash.PreferencePage1;
import com.ti.uniflash.commands.SaveSettingsAs;
import com.ti.uniflash.dialogs.EntryBase;
import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.views.MainView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;

/**
 * Class that is used to save Uniflash user settings on a per device basis
 * such as: debug properties settings and info on relevant multi-load or 
 * multi-section (specified through ADP) files that will be loaded on the target device.
 * The format of these sessions is based on a base session that is generic 
 * to any type of data. This function abstracts what kind of data will be stored in
 * a session, it can be a generic serialized object or XML format such as an
 * IProperties string.
 * 
 */
public class ActiveSession {
	/**
	 * Suffix that replaces the CCXML file's extension to give the per-target session file name.
	 */
	public static final String fileNameExtension = ".uniflashsession";
	/**
	 * Relative to the runtime app directory; all instances share this one file.
	 */
	protected static final String tempSessionFilePath = "/temp_session" + fileNameExtension;
	/**
	 * Holds one ActiveSessionData per core; the data can stay null only when no CPU names were
	 * given to the constructor.
	 */
	protected BaseSession<ArrayList<ActiveSessionData> > session;
	protected String partNum = "";
	protected String[] sessionCpuNames;
	
	/**
	 * Path of the CCXML file this session belongs to; the session file beside it is derived from
	 * this value by getFinalPositionPath.
	 */
	protected String fRelatedCCXMLFilePath;
	
	public boolean isAutosaveDisabled() {
		// Reads the autosaveSetting preference directly; copyToFinalPosition copies only when this
		// returns false.
		return Activator.getDefault().getPreferenceStore().getBoolean(PreferencePage1.autosaveSetting);
	}
	
	public static String getSavedActiveSessionFileName() {
		return MainView.getRuntimeAppDir() + tempSessionFilePath;
	}
	
	public static String getFinalPositionPath(String relatedCCXMLFileName) {
		String filenameWithoutExtension;
		try {
			// "board.ccxml" keeps "board" and becomes "board.uniflashsession". A name with no dot
			// makes lastIndexOf return -1, substring throws, and the whole name is kept, so
			// "board" also becomes "board.uniflashsession".
			filenameWithoutExtension = relatedCCXMLFileName.substring(0, relatedCCXMLFileName.lastIndexOf("."));
		} catch (StringIndexOutOfBoundsException e) {
			filenameWithoutExtension = relatedCCXMLFileName;
		}
		return filenameWithoutExtension + fileNameExtension;
	}
	
	private void copySessionFile(String sourcePath, String destPath) throws IOException {
		File sourceFile = new File(sourcePath);
		File destFile = new File(destPath);
		
		// File.compareTo compares abstract path names, so a copy onto the same path is skipped.
		// Without this check, opening the output stream would truncate the source before it is
		// read.
		if (sourceFile.compareTo(destFile) == 0) {
			return;
		}
		
	    FileChannel source = null;
	    FileChannel destination = null;

	    try {
	        source = new FileInputStream(sourceFile).getChannel();
	        destination = new FileOutputStream(destFile).getChannel();
	        // Copies from position 0 for the source's full size in one call; the two sizes logged
	        // below show in the log whether the transfer was short.
	        destination.transferFrom(source, 0, source.size());
	        
	        Logger.PRINTLN("source = "+sourcePath+" "+source.size());
	        Logger.PRINTLN("dest = "+destPath+" "+destination.size());
	    } catch (IOException e) {
			Logger.PRINTSTACK(e);
			// A failed copy is reported to the user, and the save-as command is then run with a
			// null event so they can choose another location. The IOException is not rethrown from
			// here.
			String errMsg = "Error: Failed to save " + destFile.getAbsolutePath() + ". Please manually specify a valid path to save your session file. " + e.getMessage();
			
			MessageBoxes.createConsoleOutputMsgBox(errMsg, SWT.ICON_ERROR);
			
			SaveSettingsAs saveSessionAction = new SaveSettingsAs();
			
			try {
				saveSessionAction.execute(null);
			} catch (ExecutionException e1) {
				Logger.PRINTSTACK(e1);
			}
		} finally {
	        // Channels are closed even after a failure; an IOException from close propagates to
	        // the caller, which only logs it.
	        if (source != null) {
	            source.close();
	        }
	        if (destination != null) {
	            destination.close();
	        }
	    }
	}
	
	public void copyToFinalPosition() {
		// Copies only when the autosaveSetting preference is false; the temp file stays the
		// working copy either way.
		if (!isAutosaveDisabled()) {
			Logger.PRINTLN("autosaving...");
			try {
				copySessionFile(getSavedActiveSessionFileName(), ActiveSession.getFinalPositionPath(fRelatedCCXMLFilePath));
			} catch (IOException e) {
				Logger.PRINTSTACK(e);
			}
		}
	}
	
	public void copyFromFinalPosition() {
		// When no session file exists beside the CCXML yet, the temp file is left untouched and is
		// what init goes on to load.
		File checkSource = new File(ActiveSession.getFinalPositionPath(fRelatedCCXMLFilePath));
		if (checkSource.exists() && checkSource.isFile()) {
			try {
				copySessionFile(ActiveSession.getFinalPositionPath(fRelatedCCXMLFilePath), ActiveSession.getSavedActiveSessionFileName());
			} catch (IOException e) {
				Logger.PRINTSTACK(e);
			}
		}
	}
	
	public static String getSavedActiveSessionFileName(String relatedCCXMLFileName) {
		// The result does not depend on the argument; every CCXML maps to the same temp file.
		return getSavedActiveSessionFileName();
	}
	
	public static void deleteSavedActiveSessionFile(String relatedCCXMLFileName) {
		File file = new File(ActiveSession.getFinalPositionPath(relatedCCXMLFileName));
		// File.delete returns false instead of throwing when the file is absent.
		file.delete();
	}
	
	public static void createBlankActiveSessionFile(String relatedCCXMLFileName) throws IOException {
		deleteSavedActiveSessionFile(relatedCCXMLFileName);
		File file = new File(ActiveSession.getFinalPositionPath(relatedCCXMLFileName));
		// Deleting first means an existing session file is replaced with an empty one instead of
		// createNewFile returning false.
		file.createNewFile();
	}
	
	/**
	 * Get the base class that contains all session data
	 * @return 
	 */
	public BaseSession<ArrayList<ActiveSessionData> > getBaseSession()
	{
		return session;
	}
	
	/**
	 * Get the list of per core session data for this session object
	 * @return
	 */
	private ArrayList<ActiveSessionData> getSessionData()
	{
		return session.getData();
	}
	
	private int findSavedDataIndex(String cpuName)
	{
		// Linear scan that stops at the first core name equal to cpuName, so with duplicate names
		// the earliest entry wins; -1 means no match.
		int ret = -1;
		for(int i = 0; i < getSessionData().size()
				&& ret == -1; i++)
		{
			if(getSessionData().get(i).getAssociatedCoreName().compareTo(cpuName) == 0)
			{
				ret = i;
			}
		}
		
		return ret;
	}
	
	public ArrayList<ActiveSessionData> getListOfActiveSessionData()
	{
		return getSessionData();
	}
	
	/**
	 * Gets the session data of the first core
	 * @return
	 */
	public ActiveSessionData getActiveSessionData()
	{
		// Throws IndexOutOfBoundsException on an empty list, unlike the int overload, which
		// returns null.
		return getSessionData().get(0);
	}
	
	/**
	 * Gets the session data for a core given the full path name of that core 
	 * @param cpuPath  In the form of:
	 * 					"/Texas Instruments XDS560v2-TMDXEVM6678 (USB)/C66xx_0"
	 * @return
	 */
	public ActiveSessionData getActiveSessionData(String cpuPath)
	{
		int index = findSavedDataIndex(cpuPath);
		if(index == -1)
			return null;
		
		return getSessionData().get(index);
	}
	
	/**
	 * Get active session data by index
	 */
	public ActiveSessionData getActiveSessionData(int index)
	{
		ActiveSessionData ret;
		try {
			// Any exception, including an out-of-range index, becomes null; the index-0 mutators
			// below go through this overload.
			ret = getSessionData().get(index);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}
	
	public ActiveSession(String relatedCCXMLFileName, String[] cpuNames)
	{		
		// The writer type string is passed on to BaseSession, which hands it to
		// SessionWriterFactory.
		init(relatedCCXMLFileName, cpuNames, "XMLSerializedSessionWriter");
	}
	
	public ActiveSession(String relatedCCXMLFileName, String[] cpuNames, String writerType)
	{		
		init(relatedCCXMLFileName, cpuNames, writerType);
	}
	
	protected void init(String relatedCCXMLFileName, String[] cpuNames, String writerType)
	{
		// Both fields must be set before copyFromFinalPosition, which reads fRelatedCCXMLFilePath.
		sessionCpuNames = cpuNames;
		fRelatedCCXMLFilePath = relatedCCXMLFileName;
		// pull the final position version into temp as the default starting point
		copyFromFinalPosition();
			
		// The session is bound to the temp path, so every later updateSession call writes there
		// and not beside the CCXML.
		session = new BaseSession<ArrayList<ActiveSessionData> >(getSavedActiveSessionFileName(relatedCCXMLFileName), writerType);
		
		try {
			// When the read fails and CPU names are known, empty per-core data is built and
			// written at once, replacing the unreadable temp file.
			session.getSession();
		} catch (UniflashSessionReadException e) {			
			if(sessionCpuNames != null) {
				session.setData(createNewSessionData());
				session.updateSession();
			}
		}
		
		// A read that succeeds but yields null gets fresh data in memory only; it reaches disk on
		// the next mutation.
		if(getSessionData() == null
				&& sessionCpuNames != null)
		{
			session.setData(createNewSessionData());
		}
	}
	
	private ArrayList<ActiveSessionData> createNewSessionData()
	{
		ArrayList<ActiveSessionData> newData = new ArrayList<ActiveSessionData>();
		
		// For cpuNames {"C0","C1"} this yields two entries, each with an empty debug string and an
		// empty table list, in the same order, so index 0 is the first named CPU.
		for(int i = 0; i < sessionCpuNames.length; i++)
		{
			newData.add(new ActiveSessionData(sessionCpuNames[i]));
		}
		
		return newData;
	}
	
	private void setDebugPropertiesSaveString(String dbgPropsStr, ActiveSessionData savedDataT)
	{
		savedDataT.savedDebugPropertiesString = dbgPropsStr;
		// Every change rewrites the whole data list to the session file, not just this core's
		// entry.
		session.updateSession();
	}
	
	public void setDebugPropertiesSaveString(String dbgPropsStr)
	{
		setDebugPropertiesSaveString(dbgPropsStr, getActiveSessionData(0));
	}
	
	public void setDebugPropertiesSaveString(String dbgPropsStr, String cpuName)
	{
		setDebugPropertiesSaveString(dbgPropsStr, getActiveSessionData(cpuName));
	}
	
	private void addTableEntry(EntryBase entry, ActiveSessionData savedDataT)
	{
		// A null entry list makes this a silent no-op with no write.
		if(savedDataT.tableEntries != null)
		{
			savedDataT.tableEntries.add(entry);
			session.updateSession();
		}
	}
	
	public void addTableEntry(EntryBase entry)
	{
		addTableEntry(entry, getActiveSessionData(0));
	}
	
	public void addTableEntry(EntryBase entry, String cpuName)
	{
		addTableEntry(entry, getActiveSessionData(cpuName));
	}
	
	private void removeTableEntry(EntryBase entry, ActiveSessionData savedDataT)
	{
		if(savedDataT.tableEntries != null)
		{
			// ArrayList.remove(Object) drops only the first element equal to entry.
			savedDataT.tableEntries.remove(entry);
			session.updateSession();
		}
	}
	
	public void removeTableEntry(EntryBase entry)
	{
		removeTableEntry(entry, getActiveSessionData(0));
	}
	
	public void removeTableEntry(EntryBase entry, String cpuName)
	{
		removeTableEntry(entry, getActiveSessionData(cpuName));
	}
		
	public void purgeData()
	{
		// Goes through replaceData, so unlike the per-field purges below, this also notifies
		// session listeners.
		session.replaceData(createNewSessionData());
	}
	
	private void purgeDebugPropertiesString(ActiveSessionData savedDataT)
	{
		// Clears to an empty string rather than null, the same value a new ActiveSessionData
		// starts with.
		savedDataT.savedDebugPropertiesString = "";
		session.updateSession();
	}
	
	public void purgeDebugPropertiesString()
	{
		purgeDebugPropertiesString(getActiveSessionData(0));
	}
	
	public void purgeDebugPropertiesString(String cpuName)
	{
		purgeDebugPropertiesString(getActiveSessionData(cpuName));
	}
	
	private void purgeTableEntries(ActiveSessionData savedDataT)
	{
		// A new list replaces the old one, so lists obtained earlier from getBaseEntries keep the
		// old entries.
		savedDataT.tableEntries = new ArrayList<EntryBase>();
		session.updateSession();
	}
	
	public void purgeTableEntries()
	{		
		purgeTableEntries(getActiveSessionData(0));
	}
	
	public void purgeTableEntries(String cpuName)
	{		
		purgeTableEntries(getActiveSessionData(cpuName));
	}
}
