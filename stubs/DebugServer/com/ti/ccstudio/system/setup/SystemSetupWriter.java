/* Stand-in for the vendor's debug server (TI CCS target database and setup writer), written from UniFlash's callers only. */
package com.ti.ccstudio.system.setup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Lists the connections, devices and boards of the target database and writes new target configurations. */
public class SystemSetupWriter {
	/** A connection, device or board. */
	public static class SetupItem {
		public String name;
		/** the connection type of a connection */
		public String connectionType;
	}

	/** Components of one kind. */
	public static class SetupItemList {
		private final List<SetupItem> items = new ArrayList<>();
		private final List<List<String>> connectionTypes = new ArrayList<>();

		public List<SetupItem> getComponents() {
			return items;
		}

		/** The components usable with that connection type. */
		public List<SetupItem> getFilteredListOfComponents(Object filter, String connectionType) {
			List<SetupItem> ret = new ArrayList<>();
			for (int i = 0; i < items.size(); i++)
				if (connectionTypes.get(i).contains(connectionType))
					ret.add(items.get(i));
			return ret;
		}
	}

	private Path installDirectory;

	public void setInstallDirectory(String dir) {
		installDirectory = dir == null ? null : Paths.get(dir).normalize();
	}

	public void setUserDirectory(String dir) {
		// the stand-in has no user database of its own
	}

	private TargetDatabase database() {
		Path folder = installDirectory != null ? installDirectory : TargetDatabase.defaultFolder();
		try {
			return new TargetDatabase(folder);
		} catch (Exception e) {
			throw new IllegalStateException("Target database not found in " + folder, e);
		}
	}

	public SetupItemList getListOfConnections() {
		SetupItemList list = new SetupItemList();
		list.items.addAll(database().connections);
		return list;
	}

	public SetupItemList getListOfDevices() {
		return targets(false);
	}

	public SetupItemList getListOfBoards() {
		return targets(true);
	}

	private SetupItemList targets(boolean boards) {
		SetupItemList list = new SetupItemList();
		for (TargetDatabase.Target t : database().targets) {
			if (t.board == boards) {
				SetupItem item = new SetupItem();
				item.name = t.name;
				list.items.add(item);
				list.connectionTypes.add(t.connectionTypes);
			}
		}
		return list;
	}

	/** Writes the configuration of that connection and target; null on success, else the error. */
	public String createNewConfiguration(String ccxmlPath, SetupItem connection, SetupItem target) throws IOException {
		if (connection == null || target == null)
			return "Choose a connection and a device or board.";
		if (database().find(target.name) == null)
			return "Unknown device or board: " + target.name;
		Properties configuration = new Properties();
		configuration.setProperty("connection", connection.name);
		configuration.setProperty("device", target.name);
		try (OutputStream out = new FileOutputStream(ccxmlPath)) {
			configuration.store(out, "Target configuration");
		}
		return null;
	}
}
