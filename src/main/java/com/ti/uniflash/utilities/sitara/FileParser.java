package com.ti.uniflash.utilities.sitara;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Scanner;

@Deprecated
public class FileParser {
	// extensions
	enum MatchType {LINE, LENGTH};
	
	// members
	protected File targetFile;
	/**
	 * Scanner and br each open the file separately, so the regex search methods and the getLine
	 * methods keep independent read positions.
	 */
	protected Scanner scanner;
	protected FileInputStream fis;
	protected BufferedReader br;
	
	protected String searchKey;
	protected String matchKey;
	protected MatchType matchType;
	protected Boolean includeMatchKey;
	
	protected List<String> ignoreTokens;
	
	/**
	 * Throws on a null file; otherwise opens both readers positioned at the start of the file.
	 */
	public FileParser(File parseFile) throws Exception {
		if(parseFile == null )
			throw new Exception("input file == null");
		
		targetFile = parseFile;
		
		scanner = new Scanner(targetFile);
		fis = new FileInputStream(targetFile);
    	br = new BufferedReader(new InputStreamReader(fis));
	}
	
	protected class MissingSettingsException extends Exception {
		private static final long serialVersionUID = 3723067241806670546L;
	}
	public void setSearchSettings(String searchKey, String matchKey, MatchType matchType, Boolean includeMatchKey) {
		this.searchKey = searchKey;
		this.matchKey = matchKey;
		this.matchType = matchType;
		this.includeMatchKey = includeMatchKey;
	}
	
	/**
	 * All four settings must be set through setSearchSettings. includeMatchKey is unboxed later,
	 * so it is checked here too.
	 */
	protected void verifySettings() throws MissingSettingsException {
		if( searchKey != null && matchKey != null && matchType != null && includeMatchKey != null )
			return;
		throw new MissingSettingsException();
		
		
	}
	
    /**
     * Returns null when settings are missing, when the search key is not found in the remaining
     * input, or when the match key is not found after it.
     */
    public String parseNextInFile() {
    	// returns match string if hit, returns null otherwise
    	String matchResult = null;
    	
    	try {
    		verifySettings();
    			
    		if (searchKey.isEmpty() || findNextSearchKey()) { // if searchKey is empty, then no need to search for searchKey, otherwise veryfyKey
    			matchResult = parseNextMatch(); // now look for matchString
    		}
    	} catch (MissingSettingsException e) {
    		e.printStackTrace();
    		matchResult = null;
    	}
    	return matchResult;
    }
    
    protected boolean findNextSearchKey() {
    	// searchKey is a regex. Horizon 0 searches all remaining input, and a hit moves the
    	// scanner past the match.
    	String r = scanner.findWithinHorizon(searchKey +"+?", 0); 
    	if( r != null )
    		return true;
    	return false;
    }
    
    protected String parseNextMatch() {
    	String matchResult = null;
    	
    	// With an empty matchKey, the rest of the current line from the scanner's position is
    	// taken.
    	if (scanner.findWithinHorizon(matchKey,0) != null || matchKey.isEmpty()) {
    		// find next token
    		matchResult = scanner.findInLine(".*");
    	}
    	
    	// Prepends the literal matchKey text, not the text the regex matched.
    	if (includeMatchKey && matchResult != null) 
    		matchResult = matchKey + matchResult;
    	
    	return matchResult;
    }
    
    public String stripOutChars(String matchResult, String[] ignoreChars) {
    	return matchResult;
    }
    
    /**
     * Lines are trimmed before the test, and the returned line is trimmed. An empty matchKey
     * matches every line, so each call consumes exactly one line.
     */
    public String getLineBegins(String matchKey) {
    	// return the next line that begins with matchKey
    	// returns null if there are no more line matches
    	String line = null;
    	
    	try {
			while (true) {
				line = br.readLine();
				
				if( line == null)
					break;
				
				line = line.trim();
				
				if( line.startsWith(matchKey) )
					break;
			} 
		} catch (IOException e) {
			e.printStackTrace();
			line = null;
		}
		
		return line;
    }
    
    public String getLineEnds(String matchKey) {
    	// return the next line that ends with matchKey
    	// returns null if there are no more line matches
    	String line = null;
    	
    	try {
			while (true) {
				line = br.readLine();
				
				if( line == null)
					break;
				
				line = line.trim();
				
				if( line.endsWith(matchKey) )
					break;
			} 
		} catch (IOException e) {
			e.printStackTrace();
			line = null;
		}
		
		return line;
    }
    
    /**
     * matchKey is a regex placed inside .*, and the whole untrimmed line must match it.
     */
    public String getLineContains(String matchKey) {
    	// return the next line that contains matchKey
    	// returns null if there are no more line matches
    	String line = null;
    	
    	try {
			while (true) {
				line = br.readLine();
				
				if( line == null)
					break;
				
				// No trim()
				
				if( line.matches(".*"+matchKey+".*") )
					break;
			} 
		} catch (IOException e) {
			e.printStackTrace();
			line = null;
		}
		
		return line;
    }
    
    public void close() throws IOException {
    	scanner.close();
    	br.close();
    }
    
    /**
     * Closes and reopens both readers, so scanning and line reading start again from the beginning
     * of the file.
     */
    protected void resetAll() throws IOException {
    	// reset all buffers if current file has changed
    	close();
    	scanner = new Scanner(targetFile);
		fis = new FileInputStream(targetFile);
    	br = new BufferedReader(new InputStreamReader(fis));
    }

}
