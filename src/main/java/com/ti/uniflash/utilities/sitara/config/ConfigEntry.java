package com.ti.uniflash.utilities.sitara.config;

/**
 * Class defining a configuration entry name and associated value.  Configuration
 * entries are the elements of a configuration file section.  ConfigSection class
 * groups zero or more ConfigEntry objects as a list.  Each ConfigEntry object
 * has a name and value associated with it.  Though this class allows access to
 * set/get configuration entry name and value, it does not provide any checking
 * on the entry names and values.
 *
 */

public class ConfigEntry {
	
	/**
	 * Private members.
	 */
	
	private String entryName;
	private String entryValue;
	private boolean valueUpdated;
	
	/**
	 * Regular expression for matching configuration entries.
	 */
	public static final String regex = "^[a-zA-Z0-9_/].*";

	/**
	 * Constructor.
	 * 
	 * @param rawStr - raw string representing a configuration entry.
	 * @throws BadConfigEntryException
	 */
	
	public ConfigEntry(String rawStr) throws BadConfigEntryException {
		parse(rawStr);
		valueUpdated = false;
	}
	
	/**
	 * Given raw string representing a configuration entry, parse the
	 * string and save the configuration entry.  
	 * 
	 * @param rawStr - raw string representing a configuration entry.
	 * 
	 * @throws BadConfigEntryException
	 */
	
	private void parse(String rawStr) throws BadConfigEntryException {
		// When parsing a configuration entry line, we take entry name as
		// everything upto "=" character and value as everything starting
		// one character after "=" character upto "\r\n" characters.  Since
		// we do not parse endline characters, we will just take rest of the
		// string as config entry value.
		int offsetOfEqualSign = rawStr.indexOf('=');
		if( offsetOfEqualSign == -1)
			entryName = null;
		else
			entryName = rawStr.substring(0,offsetOfEqualSign);
		entryValue = rawStr.substring(offsetOfEqualSign+1);
	}
	
	/**
	 * Public get/set methods.
	 */
	
	public String getName() {
		return entryName;
	}
	
	public String getValue() {
		return entryValue;
	}
	
	public void setValue( String v ) {
		if( entryValue.compareTo(v) != 0 ) {
			entryValue = v;
			valueUpdated = true;
		}
	}
	
	public boolean isValueUpdated() {
		return valueUpdated;
	}
	
	public void setUpdated() {
		valueUpdated = false;
	}
	
}
