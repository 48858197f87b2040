/*
 * Holds four address strings for one network interface, read and replaced through same-named
 * accessor pairs, with no parsing or validation of any value.
 */
package com.ti.uniflash.utilities.sitara.config;

public class NetworkInterfaceSetting {
	private String interfaceIP;
	private String leaseIpRangeLow;
	private String leaseIpRangeHigh;
	private String nextServerIp;
	
	/**
	 * Arguments are stored as given, so null or malformed strings pass through unchanged.
	 */
	public NetworkInterfaceSetting( String ip, String rangelo, String rangehi, String nextip ) {
		this.interfaceIP = ip;
		leaseIpRangeLow = rangelo;
		leaseIpRangeHigh = rangehi;
		nextServerIp = nextip;
	}
	
	public String interfaceIp()	 { return interfaceIP; }
	public String leaseIpRangeLow() { return leaseIpRangeLow; }
	public String leaseIpRangeHigh() { return leaseIpRangeHigh; }
	public String nextServerIp() { return nextServerIp; }
	
	/**
	 * Each setter overloads its getter's name and differs only by taking a String.
	 */
	public void interfaceIp(String s) { interfaceIP = s; }
	public void leaseIpRangeLow(String s) { leaseIpRangeLow = s; }
	public void leaseIpRangeHigh(String s) { leaseIpRangeHigh = s; }
	public void nextServerIp(String s) { nextServerIp = s; }
}
