package com.ti.uniflash.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCopier {
	/**
	 * Copies a file over the destination; copying a file onto itself does nothing.
	 * @throws IOException if the source can't be read or the destination written
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		if (destFile.exists() && sourceFile.getCanonicalFile().equals(destFile.getCanonicalFile())) {
			return;
		}
		Files.copy(sourceFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
