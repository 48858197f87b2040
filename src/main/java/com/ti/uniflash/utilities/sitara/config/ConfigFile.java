package com.ti.uniflash.utilities.sitara.config;

import com.ti.uniflash.utilities.OSType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a config file into sections of name=value lines. commit() rewrites the file in place,
 * replacing only the lines of entries marked updated. Comments and unmatched lines survive, but
 * every line ending becomes endLineChars.
 */
public class ConfigFile {
	private File configFile;
	private List<ConfigSection> configSections;
	private String endLineChars;
	
	public ConfigFile(File file) throws IOException {
		assert( file != null );
		configFile = file;
		
		// The same endLineChars is used to join lines in readFileIntoStringBuilder and to find
		// line ends, so the offsets in the joined string stay consistent whatever endings the file
		// had.
		if( OSType.isWin() )
			endLineChars = "\r\n";
		else if( OSType.isMac() )
			endLineChars = "\n";
		else
			endLineChars = "\n";
		
		parse();
	}
	
	public List<ConfigSection> getSections() {
		return configSections;
	}
	
	private void breakdownIntoConfigSections(List<String> lines) {
		List<String> curSection = new ArrayList<String>();
		String curSectionName = null;
		
		for( String s : lines ) {
			try {
				// The last line is always appended to the current section, which is then saved
				// here. Without this branch the final section would never be added.
				if( s != lines.get(lines.size()-1) ) {
					if( s.matches(ConfigSection.regex) ) {
						// Found new config section.
						if( curSectionName != null ) {
							// Save previous section (except the first time parsing).
							configSections.add(new ConfigSection(curSectionName, curSection));
						}
						
						// Start working on next section.
						curSection.clear();
						// Strip the brackets, e.g. "[HOME]" becomes "HOME".
						curSectionName = s.substring(1,s.length()-1);
					} else {
						// Lines before the first section header belong to no section and are
						// dropped.
						if( curSectionName != null )
							curSection.add(s);
					}
				} else {
					if( curSectionName != null ) {
						curSection.add(s);
						configSections.add(new ConfigSection(curSectionName, curSection));
					}
					break;
				}
			} catch( BadConfigSectionException e ) {
				// A bad section is discarded, and its lines are ignored until the next header sets
				// a name again.
				e.printStackTrace();
				curSection.clear();
				curSectionName = null;
			}
		}
	}
	
	public void parse() throws IOException {
		// A new list is built on every parse, so any in-memory value changes not yet committed are
		// lost.
		configSections = new ArrayList<ConfigSection>();
		List<String> lines = new ArrayList<String>();
		String line = null;
		FileInputStream fis = new FileInputStream(configFile);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		
		while( (line=br.readLine()) != null ) {
			// Only section headers and entries are kept for parsing. Comment lines are still
			// preserved on commit, because commit rereads the raw file.
			if( line.isEmpty() ) continue;
			if( line.matches(ConfigSection.regex) || line.matches(ConfigEntry.regex) )
				lines.add(line);				
		}
		
		br.close();
		
		fis.close();
		
		// Using lines, identify all the configuration sections in the config file and save it.
		breakdownIntoConfigSections(lines);
	}
	
	/**
	 * Read entire config file into a string and return it as a string builder.
	 * 
	 * @throws IOException
	 */
	private StringBuilder readFileIntoStringBuilder() throws IOException {
		FileInputStream fis = new FileInputStream(configFile);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		StringBuilder fileInOneStr = new StringBuilder();
		String line = null;
		
		while( (line=br.readLine()) != null ) {
			// Every line, including the last, gets a terminator, so getNextLinePointer always
			// finds an end for any line start.
			fileInOneStr.append(line + endLineChars);
		}
		
		br.close();
		fis.close();
		
		return fileInOneStr;
	}
	
	/**
	 * Given a string representing entire config file and a starting pointer, skip commented lines and
	 * return the starting pointer of the first meaningful line.  If no further line is found,
	 * this method returns -1.  
	 * 
	 * @param str - string representing entire config file.
	 * @param pointer - starting pointer in the config file string.
	 * 
	 * @return pointer pointing to a meaningful line (not a comment).
	 */
	private int skipCommentedLines(String str, int pointer) {
		// A line is meaningful if it starts with a letter, digit, '_', '[' or '/'. (?s) lets '.'
		// span the newlines in the rest of the file.
		String regex = "(?s)^[a-zA-Z0-9_\\[/].*";
		int newPointer = pointer;
		
		String temp = str.substring(newPointer);
		while( temp != null && !temp.matches(regex) ) {
			newPointer = getNextLinePointer(str,newPointer);
			if( newPointer == -1 ) break;
			// getNextLinePointer returns the last end-of-line char. With "\r\n" and "a\r\nb", it
			// returns 2, and +1 gives 3, the start of "b".
			newPointer += 1; // +1 for moving past the end-of-line characters.
			temp = str.substring(newPointer);
		}
		
		return newPointer;
	}
	
	/**
	 * Return the index of the last end-of-line character of the line at the given pointer,
	 * or -1 if there is none.
	 * 
	 * @param str
	 * @param pointer
	 */
	int getNextLinePointer(String str, int pointer) {
		// Example with "\r\n": in "ab\r\ncd" from 0, indexOf gives 2, and adding 1 returns 3, the
		// '\n'.
		int rawIdx = str.indexOf(endLineChars, pointer);
		if( rawIdx != -1 )
			rawIdx += (endLineChars.length() - 1);
		return rawIdx;
	}
	
	private String getNextLine(String str, int pointer) {
		// We must make sure we can't ignore endLineChars.  Either way we should
		// let the pointer point to one char before endLineChars.
		int nextLinePointer = getNextLinePointer(str,pointer) - (endLineChars.length() - 1);
		String possibleMatchLine = str.substring(pointer, nextLinePointer);
		
		return possibleMatchLine;
	}
	
	private int findNextSection(String str, int pointer) {
		String possibleMatchLine;
		int newPointer = pointer;
		
		while( newPointer != -1 ) {
			newPointer = skipCommentedLines(str,newPointer);
			if( newPointer == -1 ) break;
			
			// Get next line.
			possibleMatchLine = getNextLine(str, newPointer);
			// Otherwise the pointer lands on the end-of-line chars, and the next
			// skipCommentedLines call steps over them.
			if( possibleMatchLine.matches("^\\[.*\\]") ) 
				return newPointer;
			else
				newPointer += possibleMatchLine.length();
		}
		
		return -1;
	}
	
	/**
	 * Finds the sectionSkipCount-th section with this name, then the entrySkipCount-th matching
	 * line in it, and replaces that line's text. Returns the line's start offset, or -1 if not
	 * found.
	 */
	private int updateEntry(ConfigSection section, ConfigEntry entry, StringBuilder strBldr, 
								int pointer, int sectionSkipCount, int entrySkipCount) {
		String str = strBldr.toString();
		int nextSectionPointer = pointer;
		String possibleMatchLine;
		int newPointer = pointer;
		int curSectionSkipCount = 0;
		int curEntrySkipCount = 0;
		
		while( newPointer != -1 ) {
			// Find the right section by searching through an entire file.
			newPointer = findNextSection(str,newPointer);
			
			if( newPointer == -1 ) break;
			
			// Find next section. If not found, set to str.length()
			nextSectionPointer = findNextSection(str,getNextLinePointer(str,newPointer));
			if( nextSectionPointer == -1 )
				nextSectionPointer = str.length();
			
			// Is this the right section?
			possibleMatchLine = getNextLine(str, newPointer);
			if( possibleMatchLine.compareTo("["+section.getName()+"]") == 0 ) {
				// Found the right section. Do we skip?
				if( curSectionSkipCount == sectionSkipCount ) {
					while( newPointer < nextSectionPointer ) {
						// Go to next line until newPointer >= nextSectionPointer
						newPointer += possibleMatchLine.length();
						newPointer = skipCommentedLines(str, newPointer);
						if( newPointer == -1 ) break;

						possibleMatchLine = getNextLine(str, newPointer);
						// With a null entry name, every meaningful line in the section counts, so
						// the skip count selects a line by position.
						if( entry.getName() == null || possibleMatchLine.startsWith(entry.getName() + "=") ) {
							// Found the right entry. Do we skip?
							if( curEntrySkipCount == entrySkipCount ) {
								// Found right location to update.  Replace.
								String replacementStr;
								if( entry.getName() == null ) {
									replacementStr = entry.getValue();
								} else {
									replacementStr = entry.getName() + "=" + entry.getValue();
								}
								// The replacement may change the length and shift later offsets.
								// This is why each call rebuilds str from strBldr and searches
								// from 0.
								strBldr.replace(newPointer, newPointer+possibleMatchLine.length(), replacementStr);
								entry.setUpdated();
								return newPointer;
							} else {
								curEntrySkipCount++;
							}
						}
					}
				} else {
					curSectionSkipCount++;
				}
			}
			
			// Move past the current line before searching again.
			newPointer += possibleMatchLine.length();
		}
		
		return -1;
	}

	private void updateChanges(StringBuilder str) {
		int sectionSkipCount = 0;
		int entrySkipCount = 0;
		
		// Skip counts number a run of consecutive same-named sections. Sections A, A, B get 0, 1,
		// 0. Entries X, X, Y likewise get 0, 1, 0. Null-named entries keep counting: 0, 1, 2.
		for( int i = 0; i < configSections.size(); i++ ) {
			ConfigSection section = configSections.get(i);
			
			if( i != 0 ) {
				ConfigSection prevSection = configSections.get(i-1);
				if( i != 0 && (section.getName().compareTo(prevSection.getName()))==0 ) {
					// Response to current objects.
					sectionSkipCount++;
				} else {
					// Reset
					sectionSkipCount = 0;
				}
			}
			
			for(int j = 0; j < section.getEntries().size(); j++ ) {
				ConfigEntry entry = section.getEntries().get(j);
				
				if( j != 0 ) {
					ConfigEntry prevEntry = section.getEntries().get(j-1);
					if( (entry.getName() != null) && !entry.getName().equals(prevEntry.getName()) ) {
						// Reset
						entrySkipCount = 0;
					} else {
						// Response to current objects.
						entrySkipCount++;
					}
				}

				// Only entries marked updated are rewritten. All other lines keep their text.
				if( entry.isValueUpdated() == true ) {
					// Since we may have same set of sections or entries with same names, we need
					// to skip sections with same names and entries in the same run loop with same
					// name.
					updateEntry(section,entry,str,0,sectionSkipCount,entrySkipCount);
				}
			} // for each entry
			
			// Reset
			entrySkipCount = 0;
		} // for each section
	}
	
	/**
	 * Commit the changes.
	 * 
	 * @throws IOException
	 */
	
	public void commit() throws IOException {
		// The edits are located in the file as it is on disk now, not as it was when parsed.
		StringBuilder fileInOneStr = readFileIntoStringBuilder();
		updateChanges(fileInOneStr);
		overwriteConfigFile(fileInOneStr);
	}

	/**
	 * Given a StringBuilder object containing the entire config file, overwrite the existing config file
	 * with what's in the StringBuilder.
	 * 
	 * @param str
	 */
	
	private void overwriteConfigFile(StringBuilder str) throws IOException {
		try {
			File file = configFile;
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			
			bw.write(str.toString());
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
}
