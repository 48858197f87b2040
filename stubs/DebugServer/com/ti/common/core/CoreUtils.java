/* Stand-in for the vendor's common core plug-in (TI CCS CoreUtils), written from UniFlash's callers only. */
package com.ti.common.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/** Gives the runtime folder: "uniflash" in the workspace (-data), created when missing. */
public class CoreUtils {
	private static final CoreUtils INSTANCE = new CoreUtils();

	public static CoreUtils instance() {
		return INSTANCE;
	}

	public IPath getTemporaryFileDir() {
		String base = Platform.getInstanceLocation() != null && Platform.getInstanceLocation().getURL() != null
				? Platform.getInstanceLocation().getURL().getPath() : System.getProperty("java.io.tmpdir");
		File dir = new File(base, "uniflash");
		dir.mkdirs();
		return new Path(dir.getAbsolutePath());
	}
}
