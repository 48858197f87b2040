/* Stand-in for the vendor's debug server (TI CCS target database and setup writer), written from UniFlash's callers only. */
package com.ti.ccstudio.system.setup;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The target database: connections.txt and devices.txt (one entry per line, fields split by "|") and the debug
 * property files in properties/. Its folder is the one UniFlash passes to {@link SystemSetupWriter}, by default
 * ${ccs.debugServerDir}/../common/targetdb.
 */
public class TargetDatabase {
	/** One core of a device. */
	public static class CoreDefinition {
		public String name, targetType, propertiesFile;
		public int familyId, memoryKiB;
		public boolean flash;
	}

	/** A device or a board (a board names the device on it). */
	public static class Target {
		public String name, partnum;
		public boolean board;
		public List<String> connectionTypes;
		public List<CoreDefinition> cores = new ArrayList<>();
	}

	public final Path folder;
	public final List<SystemSetupWriter.SetupItem> connections = new ArrayList<>();
	public final List<Target> targets = new ArrayList<>();

	public static Path defaultFolder() {
		String debugServer = System.getProperty("ccs.debugServerDir");
		return debugServer == null ? null : Paths.get(debugServer, "..", "common", "targetdb").normalize();
	}

	public TargetDatabase(Path folder) throws IOException {
		this.folder = folder;
		for (String[] f : rows("connections.txt")) {
			SystemSetupWriter.SetupItem item = new SystemSetupWriter.SetupItem();
			item.name = f[0];
			item.connectionType = f[1];
			connections.add(item);
		}
		for (String[] f : rows("devices.txt")) {
			Target t = new Target();
			t.name = t.partnum = f[0];
			t.board = f[1].startsWith("board");
			t.connectionTypes = Arrays.asList(f[2].split("\\s+"));
			if (t.board) {
				t.partnum = f[1].substring("board".length()).trim();
				t.cores = find(t.partnum).cores;
			} else {
				for (String c : f[3].split("\\s+")) {
					String[] p = c.split("/");
					CoreDefinition core = new CoreDefinition();
					core.name = p[0];
					core.targetType = p[1];
					core.familyId = Integer.parseInt(p[2]);
					core.flash = p[3].startsWith("flash:");
					core.memoryKiB = Integer.parseInt(p[3].substring(p[3].indexOf(':') + 1));
					core.propertiesFile = p[4];
					t.cores.add(core);
				}
			}
			targets.add(t);
		}
	}

	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(folder.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] fields = line.split("\\|");
				for (int i = 0; i < fields.length; i++)
					fields[i] = fields[i].trim();
				rows.add(fields);
			}
		}
		return rows;
	}

	/** The device or board of that name, or null. */
	public Target find(String name) {
		for (Target t : targets)
			if (t.name.equals(name))
				return t;
		return null;
	}

	public SystemSetupWriter.SetupItem findConnection(String name) {
		for (SystemSetupWriter.SetupItem c : connections)
			if (c.name.equals(name))
				return c;
		return null;
	}
}
