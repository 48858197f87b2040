package com.ti.uniflash.utilities.sitara.config;

import com.ti.uniflash.utilities.OSType;
import com.ti.uniflash.utilities.sitara.CmdExecutor;
import com.ti.uniflash.utilities.sitara.ServerController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * This class reads dhcpd and tftpd configuration parameters from the configuration data
 * structures and provide access to them in an easily accessible format.  Also provided
 * is reading from the configuration data structures into parameters using reload()
 * method and pushing out the changes to the configuration data structures using
 * commitChanges() method.
 * 
 *
 */

public class ConfigObject {

	/**
	 * Configuration parameters.
	 */
	
    public static final String		INTERFACE_IP = "Network Interface IP: ";
    public static final String		LEASE_TIME = "IP Lease: ";
    public static final String		TFTP_HOME = "TFTP home folder: ";
    public static final String		IP_RANGE_LOW = "DHCP IP range low: ";
    public static final String		IP_RANGE_HIGH = "DHCP IP range high: ";
    public static final String		NEXT_SERVER_IP = "TFTP Server IP: ";
    public static final String		CONTROL_PORT = "Control Port: ";

    public static final String		sysDhcpConfpath = "/etc/dhcp/dhcpd.conf";
 
    private ConfigFile 				dhcpConfigFile;
    private ConfigFile				tftpConfigFile;
    private List<NetworkInterfaceSetting>					fInterfaceSetting;
    private String					fLeaseTimeInSeconds;		
    private String					fCtrlPort;
    private String					fTftpHomeFolder;
    private Map<String,String>		fBootFileMap;

	/**
	 * Constructor
	 * 
	 * @param dhcp - ConfigFile object representing dhcpd configuration data structure.
	 * @param tftp - ConfigFile object representing tftpd configuration data structure.
	 */
	
	public ConfigObject(ConfigFile dhcp, ConfigFile tftp) {
		assert( dhcp != null && tftp != null );
		dhcpConfigFile = dhcp;
		tftpConfigFile = tftp;
		
		// Array of <interface IP, lease range low, lease range high, next server IP>
		fInterfaceSetting = new ArrayList<NetworkInterfaceSetting>();
		
		parseFromConfigDataStructures();
	}
	
	private void parseFromConfigDataStructures() {
		// Section names differ between the two files, "LISTEN_ON" versus "LISTEN-ON", and must
		// match each file exactly.
		List<String> listOfInterfaceIP = findConfigEntryValues(dhcpConfigFile,"LISTEN_ON");
		List<String> listOfInterfaceIPtftp = findConfigEntryValues(tftpConfigFile,"LISTEN-ON");
		
		// Interface counts in the dhcp ini file and tftp ini file must be equal.
		assert( listOfInterfaceIP.size() == listOfInterfaceIPtftp.size() );
		
		// Maximum of 7 network interfaces.
		assert( listOfInterfaceIP.size() < 8 );
		
		fInterfaceSetting.clear();
		for( int i = 0; i < listOfInterfaceIP.size(); i++ ) {
			String ipRange = findConfigEntryValue(dhcpConfigFile,"RANGE_SET","DHCPRange",i,0);
			
			// A range without a dash keeps its place with an empty high end: settings are written back by index.
			int separatorIdx = ipRange.indexOf('-'); 
			String sIpRangeLow = separatorIdx != -1 ? ipRange.substring(0, separatorIdx) : ipRange;
			String sIpRangeHigh = separatorIdx != -1 ? ipRange.substring(separatorIdx+1) : "";
			String sNextServerIp = findConfigEntryValue(dhcpConfigFile,"RANGE_SET","NextServer",i,0);
			fInterfaceSetting.add( new NetworkInterfaceSetting(listOfInterfaceIP.get(i),sIpRangeLow,sIpRangeHigh,sNextServerIp) );
		}
		
		fLeaseTimeInSeconds = findConfigEntryValue(dhcpConfigFile,"GLOBAL_OPTIONS","AddressTime");
		// A null entry name takes the first entry of the section, whatever its name.
		fCtrlPort = findConfigEntryValue(dhcpConfigFile,"CTRL_PORT",null);
		fTftpHomeFolder = findConfigEntryValue(tftpConfigFile,"HOME",null);
		String ctrlPortTftp = findConfigEntryValue(tftpConfigFile,"CTRL_PORT",null);
		
		// Control port in dhcpd.ini and tftpd.ini files need to be same.
		assert( fCtrlPort.compareTo(ctrlPortTftp) == 0 );
	}
	
	/**
	 * Reparsing drops any uncommitted values in the ConfigFile objects. A read error is only
	 * printed, and the fields are then rebuilt from whatever sections the parse left.
	 */
	public void reload() {
		try {
			dhcpConfigFile.parse();
			tftpConfigFile.parse();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		parseFromConfigDataStructures();
	}
	
	/**
	 * This returns the field itself. commitChanges writes settings back by their index in this
	 * list.
	 */
	public List<NetworkInterfaceSetting> getNetworkInterfaceSettings() {
		return fInterfaceSetting;
	}
	
	public String getLeaseTimeInSec() {
		return fLeaseTimeInSeconds;
	}
	
	public String getTftpHomeFoler() {
		return fTftpHomeFolder;
	}
	
	public String getControlPort() {
		return fCtrlPort;
	}
	
	public void setLeaseTimeInSec(String str) {
		fLeaseTimeInSeconds = str;
	}
	
	public void setTftpHomeFoler(String str) {
		fTftpHomeFolder = str;
	}
	
	public void setControlPort(String str) {
		fCtrlPort = str;
	}

	/**
	 * Return ConfigEntry object for the first configuration file section within a config
	 * file matching the given section name and entry name.  If matching entry does not exist,
	 * return null;
	 * 
	 * If a given section has multiple entries and entryName is null, entryName is ignored 
	 * and only first entry is returned.
	 * 
	 * @param config - ConfigFile object representing a config file.
	 * @param sectionName - section name.
	 * @param entryName - entry name.
	 */
	
	private ConfigEntry getConfigEntry( ConfigFile config, String sectionName, String entryName ) {
		return getConfigEntry(config, sectionName, entryName, 0, 0);
	}
	
	/**
	 * Return configuration entry object within the nth configuration file section and pth entry
	 * within that section matching the given section name AND entry name.  If skipSectionCount 
	 * is 0, we are looking for FIRST section with given section name.  If this number is 1,
	 * we are looking for second section instead followed by skipCount number of such occurances
	 * before we find the right one.  Similar applies for entryName.  If entry name is null, 
	 * this matches the FIRST entry in the nth occurance (0, 1, 2, etc) section.
	 * 
	 * @param config
	 * @param sectionName
	 * @param entryName
	 * @param skipSectionCount
	 * @param skipEntryCount
	 */
	
	private ConfigEntry getConfigEntry( ConfigFile config, String sectionName, String entryName, int skipSectionCount, int skipEntryCount ) {
		// Entry matches are counted only inside the chosen section.
		int curSectionCount = 0;
		int curEntryCount = 0;
		
		for( ConfigSection section : config.getSections() ) {
			if( sectionName.compareTo(section.getName()) == 0 ) {
				// Found the right section. Is this what we are looking for?
				if( skipSectionCount == curSectionCount ) {
					// Yes.
					for( ConfigEntry entry : section.getEntries() ) {
						if( (entryName == null) || entryName.equals(entry.getName()) ) {
							// Found a match. Is this what we are looking for?
							if( skipEntryCount == curEntryCount )
								return entry;
							curEntryCount++;
						}
					}
					// The wanted section was reached but has no such entry. Later sections with
					// the same name are not searched.
					return null;
				} else {
					// Found one section but need to find next one.
					curSectionCount++;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Return the configuration entry objects of the first section with a matching section name,
	 * or null if there is no such section.
	 * 
	 * @param config - ConfigFile object representing a config file.
	 * @param sectionName - section name.
	 */
	
	private List<ConfigEntry> getConfigEntries( ConfigFile config, String sectionName ) {
		for( ConfigSection section : config.getSections() ) {
			if( sectionName.compareTo(section.getName()) == 0 ) {
				return section.getEntries();
			}
		}
		
		return null;
	}
	
	/**
	 * Return the first configuration entry value within the first configuration file section within
	 * a config file matching the given section name and entry name.  If matching entry does not 
	 * exist, return null.
	 * 
	 * If a given section has multiple entries and entryName is null, entryName is ignored 
	 * and only first entry is returned.
	 * 
	 * @param config - ConfigFile object representing a config file.
	 * @param sectionName - section name.
	 * @param entryName - entry name.
	 * @return - String containing entry value.
	 */
	
	public String findConfigEntryValue( ConfigFile config, String sectionName, String entryName ) {
		return findConfigEntryValue( config, sectionName, entryName, 0, 0 );
	}
	
	/**
	 * Return configuration entry value of a configuration entry object within the nth configuration 
	 * file section and pth entry within that section matching the given section name AND entry 
	 * name.  If skipSectionCount is 0, we are looking for FIRST section with given section name.  
	 * If this number is 1, we are looking for second section instead followed by skipCount 
	 * number of such occurrences before we find the right one.  Similar applies for entryName.  
	 * If entry name is null, this matches the FIRST entry in the nth occurrence (0, 1, 2, etc) 
	 * section.
	 * 
	 * @param config
	 * @param sectionName
	 * @param entryName
	 * @param skipSectionCount
	 * @param skipEntryCount
	 */
	
	public String findConfigEntryValue( ConfigFile config, String sectionName, String entryName, int skipSectionCount, int skipEntryCount ) {
		ConfigEntry entry = getConfigEntry(config,sectionName,entryName,skipSectionCount,skipEntryCount);
		
		if( entry == null )
			return null;
		return entry.getValue();
	}
	
	/**
	 * Return configuration entry values for a matching section name regardless of number of entries.
	 * 
	 * @param config
	 * @param sectionName
	 * @return List of Strings representing entry values.
	 */
	
	public List<String> findConfigEntryValues( ConfigFile config, String sectionName ) {
		List<String> ret = new ArrayList<String>();
		
		// Values come in file order, so index i lines up with the i-th RANGE_SET section.
		for( ConfigEntry entry : getConfigEntries(config,sectionName) )
			ret.add(entry.getValue());
		
		return ret;
	}
	
	
	/**
	 * Write a value to the first configuration entry within the first configuration file section within
	 * a config file matching the given section name and entry name.  If entryValue is null, entry name
	 * value is not changed.
	 * 
	 * If a given section has multiple entries and entryName is null, entryName is ignored 
	 * and only first entry is written.
	 * 
	 * @param config - ConfigFile object representing a config file.
	 * @param sectionName - section name.
	 * @param entryName - entry name.
	 * @param entryValue - entry value.
	 */
	
	public void writeConfigEntryValue( ConfigFile config, String sectionName, String entryName, String entryValue ) {
		// A null value leaves the entry unchanged.
		if( entryValue != null ) {
			ConfigEntry entry = getConfigEntry(config,sectionName,entryName);
			entry.setValue(entryValue);
		}
	}
	
	
	/**
	 * Write a value to the configuration entry within the nth configuration 
	 * file section and pth entry within that section matching the given section name AND entry 
	 * name.  If entryValue is null, the write is ignored.  If skipSectionCount is 0, we are looking 
	 * for FIRST section with given section name.  If this number is 1, we are looking for second 
	 * section instead followed by skipCount number of such occurrences before we find the right one.  
	 * Similar applies for entryName.  If entry name is null, this matches the FIRST entry in the nth 
	 * occurrence (0, 1, 2, etc) section.
	 * 
	 * @param config
	 * @param sectionName
	 * @param entryName
	 * @param entryValue
	 * @param skipSectionCount
	 * @param skipEntryCount
	 */
	
	public void writeConfigEntryValue( ConfigFile config, String sectionName, String entryName, String entryValue, int skipSectionCount, int skipEntryCount ) {
		if( entryValue != null ) {
			ConfigEntry entry = getConfigEntry(config,sectionName,entryName,skipSectionCount,skipEntryCount);
			entry.setValue(entryValue);
		}
	}
	
	
	/**
	 * Write out all the in-memory changes to the configuration data structures (dhcpd.ini, tftpd.ini,
	 * and possibly /etc/dhcp/dhcpd.conf file).
	 * @throws IOException 
	 */
	public void commitChanges() throws IOException {
		for( int i = 0; i < fInterfaceSetting.size(); i++ ) {
			NetworkInterfaceSetting setting = fInterfaceSetting.get(i);
			// LISTEN_ON is one section with one entry per interface: section 0, entry i. RANGE_SET
			// is one section per interface: section i, entry 0.
			writeConfigEntryValue(dhcpConfigFile,"LISTEN_ON",null,setting.interfaceIp(),0,i);
		}
		for( int i = 0; i < fInterfaceSetting.size(); i++ ) {
			NetworkInterfaceSetting setting = fInterfaceSetting.get(i);
			String ipRange = setting.leaseIpRangeLow() + "-" + setting.leaseIpRangeHigh();
			writeConfigEntryValue(dhcpConfigFile,"RANGE_SET","DHCPRange",ipRange,i,0);
			writeConfigEntryValue(dhcpConfigFile,"RANGE_SET","NextServer",setting.nextServerIp(),i,0);
		}
		writeConfigEntryValue(dhcpConfigFile,"GLOBAL_OPTIONS","AddressTime",fLeaseTimeInSeconds);
		writeConfigEntryValue(dhcpConfigFile,"CTRL_PORT",null,fCtrlPort);
		for( int i = 0; i < fInterfaceSetting.size(); i++ ) {
			NetworkInterfaceSetting setting = fInterfaceSetting.get(i);
			writeConfigEntryValue(tftpConfigFile,"LISTEN-ON",null,setting.interfaceIp(),0,i);
		}
		writeConfigEntryValue(tftpConfigFile,"HOME",null,fTftpHomeFolder);
		writeConfigEntryValue(tftpConfigFile,"CTRL_PORT",null,fCtrlPort);
		
		// All values are set in memory first, and each commit then rewrites its file. dhcpd.conf
		// is regenerated only after both files are written.
		dhcpConfigFile.commit();
		tftpConfigFile.commit();
		
		OSspecificHandling();
	}

	private String getTemplateDir() throws IOException {
		return ServerController.getServersFolderPath() + "/templates/linux";
	}
	
	private String getSections(String sectionBodyContent) {
		String ret = "";
		
		for( int i = 0; i < fInterfaceSetting.size(); i++ ) {
			NetworkInterfaceSetting setting = fInterfaceSetting.get(i);
			ret += "subnet " 
				+ setting.interfaceIp().substring(0, setting.interfaceIp().lastIndexOf('.') + 1)
				+ "0" 
				+ " netmask 255.255.255.0 \n"
				+ "{\n"
				+ "range dynamic-bootp "
				+ setting.leaseIpRangeLow()
				+ " "
				+ setting.leaseIpRangeHigh()
				+ ";\n"
				+ sectionBodyContent
				+ "\n\n";
		}
		
		return ret;
	}
	
	private void OSspecificHandling() throws IOException {
		if( OSType.isLinux() ) {
			// A copy of the current dhcpd.conf is placed in the servers folder before it is
			// overwritten. A failed copy is only printed, and the overwrite still goes ahead.
			CmdExecutor cmd = new CmdExecutor("cp /etc/dhcp/dhcpd.conf '" + ServerController.getServersFolderPath() + "'");
			
			try {
				cmd.exec();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			try {
				File topContentFile = new File(getTemplateDir() + "/dhcpd.conf.top");
				Scanner topScanner = new Scanner(topContentFile);
				// The "\Z" delimiter returns the whole file as one token. An empty template makes
				// next() throw NoSuchElementException.
				String topContent = topScanner.useDelimiter("\\Z").next();
				topScanner.close();
				
				File sectionBodyContentFile = new File(getTemplateDir() + "/dhcpd.conf.section.body");
				Scanner sectionBodyScanner = new Scanner(sectionBodyContentFile);
				String sectionBodyContent = sectionBodyScanner.useDelimiter("\\Z").next();
				sectionBodyScanner.close();

				// This truncates dhcpd.conf and writes it in UTF-8: the top template, then one
				// subnet block per interface.
				try (BufferedWriter writer = new BufferedWriter(
									new OutputStreamWriter(
									new FileOutputStream("/etc/dhcp/dhcpd.conf"),"utf-8"))) {
					writer.write(topContent + "\n\n");
					writer.write(getSections(sectionBodyContent));
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Test code.
	 * @param args
	 */
	public static void main( String[] args ) {
		try {
			ConfigFile dhcpConf = new ConfigFile(new File("C:/Users/someuser/someuser_view/sdo-ccs/uniflash/sitara/cpp/projects/SitaraFlash/Release/opendhcp.ini"));
			ConfigFile tftpConf = new ConfigFile(new File("C:/Users/someuser/someuser_view/sdo-ccs/uniflash/sitara/cpp/projects/SitaraFlash/Release/opentftp.ini"));
			
			ConfigObject co = new ConfigObject(dhcpConf, tftpConf);
			
			// Every field is written back on commit, not just the lease time.
			co.setLeaseTimeInSec("555");
			co.commitChanges();
			
			System.out.println("DONE!");
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
