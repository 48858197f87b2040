/*
 * Builds command lines that run shell scripts from the flash programmer folder and wraps each one
 * in a CmdExecutor. The constructor reads the OS type from the ResourceProvider once and stores
 * the matching OS folder. programFlash and stopProgramFlash each choose a script name and its
 * arguments, then pass them to runScript, which adds the folder path in front.
 */
package com.ti.uniflash.utilities.sitara;

import java.io.File;
import java.io.IOException;

@Deprecated
public class ScriptManager {

	private ResourceProvider rProvider;
	private boolean isLinux;
	private String osFolderName;

	public ScriptManager(ResourceProvider rProvider) {
		assert rProvider != null;
		this.rProvider = rProvider;
		isLinux = rProvider.getOSType() == ResourceProvider.OSType.LINUX;
		osFolderName = isLinux ? "/linux/" : "/windows/";
	}

	public CmdExecutor programFlash() throws IOException, InterruptedException {
		String filename = isLinux ? "am335x-flash-programmer-linux.sh" : "";
		File targetArchive = rProvider.getFlashArchiveFile();
		assert targetArchive != null && targetArchive.exists();

		// A comType of -1 means only the archive path is passed; any other value is appended as a
		// second, space-separated argument.
		int comType = rProvider.getComType();
		if (comType != -1) {
			return runScript(filename, targetArchive.getAbsolutePath() + " "
					+ comType);
		}

		return runScript(filename, targetArchive.getAbsolutePath());
	}

	public CmdExecutor stopProgramFlash(String mode) throws IOException,
			InterruptedException {
		String filename = isLinux ? "restore-system-settings.sh" : "";

		return runScript(filename, mode);
	}

	public CmdExecutor runScript(String scriptFileName, String args)
			throws IOException, InterruptedException {
		String cmd;

		cmd = ResourceProvider.getSitaraFlashProgrammerFolderAbsPath()
				+ osFolderName + "scripts/" + scriptFileName;

		// Null or empty args leave the bare script path, with no trailing space.
		if (args != null && !args.isEmpty())
			cmd += " " + args;

		CmdExecutor executor = new CmdExecutor(cmd);
		return executor;
	}

}
