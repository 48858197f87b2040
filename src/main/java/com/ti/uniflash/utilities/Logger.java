/*
 * Prints prefixed debug messages and stack traces only when the DebugPrintlnFlag system property
 * equals exactly "true", case-sensitive.
 */
package com.ti.uniflash.utilities;

public class Logger
{
	private static final String param = "DebugPrintlnFlag";
	/**
	 * Read once when the class loads, so setting the property afterwards has no effect.
	 */
	private static boolean flag = getDebugPrintlnFlag();
	
	private static boolean getDebugPrintlnFlag() {
		boolean retVal;		
		String curValue = System.getProperty(param);
		retVal = ((null != curValue) && (0 == curValue.compareTo("true"))) ? true : false;
		return retVal;
	}
	
	public static <T> void PRINTLN(T msg) {
		if (flag)
			System.out.println(" |LOG| "+msg);
	}
	
	public static void PRINTLN(String msg) {
		if (flag)
			System.out.println(" |LOG| "+msg);
	}
	
	public static void PRINTSTACK(Throwable e) {
		if (flag)
			e.printStackTrace();
	}
}
