/*
 * Classifies the running platform from the os.name property, which is read again on every call.
 */
package com.ti.uniflash.utilities;

public class OSType {

	public static enum OS {
		WIN, LINUX, MAC
	};
	
	public static OS getOSType() {
		String fullOSLabel = System.getProperty("os.name").toLowerCase();
	    // Substring match on the lowercased name, testing "win" before "mac"; a name containing
	    // neither counts as LINUX.
	    if ( fullOSLabel.indexOf("win") >= 0 ) {
	      return OS.WIN;
	    } else if ( fullOSLabel.indexOf("mac") >= 0 ) {
	      return OS.MAC;
	    } else  {
	      return OS.LINUX;
	    }
	}
	
	public static boolean isWin() {
		if (getOSType()==OS.WIN) return true;
		return false;
	}
	
	public static boolean isMac() {
		if (getOSType()==OS.MAC) return true;
		return false;
	}
	
	public static boolean isLinux() {
		if (getOSType()==OS.LINUX) return true;
		return false;
	}
}
