package com.ti.uniflash.utilities.sitara.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Class defining a configuration section name and associated configuration 
 * entry objects.  ConfigSection class groups zero or more ConfigEntry objects 
 * as a list.
 * 
 *
 */

public class ConfigSection {
	private String			sectionName;
	private List<ConfigEntry>	entries;
	
	/**
	 * Regular expression for matching configuration section names.
	 */
	public static final String regex = "^\\[.+\\]";
	
	/**
	 * Constructor
	 * 
	 * @param sectionName
	 * @param rawLines
	 * @throws BadConfigSectionException
	 */
	public ConfigSection(String sectionName, List<String> rawLines ) throws BadConfigSectionException {
		this.sectionName = sectionName;
		
		// Parse out all the configuration lines and place them into
		// ConfigEntry object as a list (one entry for each line).
		entries = new ArrayList<ConfigEntry>();
		
		parse(rawLines);
	}
	
	private void parse(List<String> rawLines) throws BadConfigSectionException {
		for ( String str : rawLines ) {
			if( str.matches(ConfigEntry.regex) ) 
				try {
					entries.add(new ConfigEntry(str));
				} catch (BadConfigEntryException e) {
					e.printStackTrace();
				}
		}
	}
	
	public String getName() {
		return sectionName;
	}
	
	public List<ConfigEntry> getEntries() {
		return entries;
	}
}
