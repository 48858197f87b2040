/*
 * Saves session data to the file at the inherited path with Java serialization and reads it back
 * as one object. Writing never throws: an I/O failure is logged and printed to the debug console's
 * error stream, and callers go on. Reading throws UniflashSessionReadException on any failure,
 * including a class the filter turns away. The filter must be set on the stream before readObject
 * runs, so only the listed session classes can be rebuilt from the file.
 */
package com.ti.uniflash.utilities;

import com.ti.uniflash.views.UniflashDebugConsole;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes session data with Java serialization; reads back only the classes of that data.
 */
public class SerializeSessionWriter extends SessionWriter {

	/**
	 * Patterns are checked in order: the listed session, cache, map and String classes are
	 * allowed, and the final "!*" rejects every other class in the stream.
	 */
	private static final ObjectInputFilter SESSION_CLASSES = ObjectInputFilter.Config.createFilter(
			"com.ti.uniflash.utilities.SharedSessionData;com.ti.uniflash.utilities.MRUCache;java.util.LinkedHashMap;"
			+ "java.util.HashMap;java.util.Map$Entry;java.lang.String;!*");

	@Override
	public void write(Object data) {
		// The stream is opened on the file at path, so the file is created or truncated before any
		// object is written; try-with-resources closes it on both success and failure.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(data);
		} catch (IOException e) {
			// The message printed next is the one ConfigurationTest waits for after it makes the
			// session file unwritable by putting a directory in its place.
			Logger.PRINTSTACK(e);
			UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println(
					"Error: saving session to " + path + " failed. " + e.getMessage());
		}
	}

	@Override
	public Object read() throws UniflashSessionReadException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			// The filter has to be in place before the first readObject; the stream does not allow
			// setting it once reading has begun.
			in.setObjectInputFilter(SESSION_CLASSES);
			return in.readObject();
		} catch (Exception e) {
			Logger.PRINTSTACK(e);
			throw new UniflashSessionReadException();
		}
	}
}
