/*
 * Serializable holder grouping a CCXML file path, a debug properties string, a cache of recent
 * target binaries and a list of multi-load file entries.
 */
package com.ti.uniflash.utilities;

import com.ti.uniflash.dialogs.MultiLoadFileEntry;

import java.io.Serializable;
import java.util.List;

public class SavedSession implements Serializable
{
	protected String pathToRelatedCCXMLFile;	
	protected String savedDebugPropertiesString;
	protected MRUCache recentTargetBinaries;
	protected List<MultiLoadFileEntry> multiLoadFileEntries;
	
	/**
	 * Keeps the given references as passed, with no copying or null checks.
	 */
	public SavedSession(String ccxmlPath, String dbgProps, MRUCache cache, List<MultiLoadFileEntry> entries)
	{
		pathToRelatedCCXMLFile = ccxmlPath;
		savedDebugPropertiesString = dbgProps;
		recentTargetBinaries = cache;
		multiLoadFileEntries = entries;
	}
}
