package com.ti.uniflash.dialogs;

public class SitaraFlashPartitionTableModelProvider extends EntriesTableModelProvider {
	
	public SitaraFlashPartitionTableModelProvider(String corePath) {
		super(corePath);
	}
	
	@Override
	protected void addTableEntry(Object value) {
		if (value instanceof String[]) {
			addFilesIntoTable((String[])value);
		}
	}

	void addFilesIntoTable(String[] files) {
		for (int i = 0; i < files.length; i++) {
			long idx = getEntries().size() + 1;
			SitaraFlashPartitionTableEntry entry = SitaraFlashPartitionTableEntry.CreateEntry(idx, files[i]);
			getEntries().add(entry);
		}
		fireEntriesChanged();
	}

	void addFilesIntoTable(String[] files, String filterPath) {
		if (files == null || filterPath == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i] = filterPath + "/" + files[i];
		}
		addFilesIntoTable(files);
	}
}
