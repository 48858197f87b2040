package com.ti.uniflash.utilities;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes session data with Java serialization.
 */
public class SerializeSessionWriter extends SessionWriter {

	@Override
	public void write(Object data) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(data);
		} catch (IOException e) {
			Logger.PRINTSTACK(e);
		}
	}

	@Override
	public Object read() throws UniflashSessionReadException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		} catch (Exception e) {
			Logger.PRINTSTACK(e);
			throw new UniflashSessionReadException();
		}
	}
}
