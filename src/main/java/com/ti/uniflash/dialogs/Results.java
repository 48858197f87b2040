package com.ti.uniflash.dialogs;

public class Results {
	public static class ResultsOptions {
		public static final int FILE_ONLY = 1;
		public static final int DIRECTORY_ONLY = 1<<1;
		public static final int CHECK_EXTENSION = 1<<2;
	}
	
	/**
	 * Converts a String starting with '0x' or containing a hex letter to a long number as hexadecimal.
	 * Otherwise the string is treated as decimal number 
	 * @throws NumberFormatException
	 */
	public static long strToLong(String str) throws NumberFormatException {
		String numStr = str;
		int radix = 10;
		
		if (str.startsWith("0x")) {
			numStr = str.substring(str.indexOf("0x") + 2);
			radix = 16;
		}
		else if (str.startsWith("0X")) {
			numStr = str.substring(str.indexOf("0X") + 2);
			radix = 16;
		}
		else if (str.matches(".*[a-fA-F].*")) { //check if it has a hex letter in it
			radix = 16;
		}
		
		return Long.parseLong(numStr, radix);
	}
	
	protected boolean goAheadOrReturn = false;
	protected int    options = 0;
	
	public boolean isGoAhead() {
		return goAheadOrReturn;
	}
	
	public void setGoAhead() {
		goAheadOrReturn = true;
	}
	
	public void setReturn() {
		goAheadOrReturn = false;
	}
	
	public void setOptions(int options) {
		this.options = options;
	}
	
	protected boolean hasOption(int op) {
		
		if((options & op) > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// derived classes can define their own validation.
	public void selfCheck() throws SettingsException {
	}
	
}
