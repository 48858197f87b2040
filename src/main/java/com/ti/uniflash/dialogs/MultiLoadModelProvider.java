package com.ti.uniflash.dialogs;

public class MultiLoadModelProvider extends EntriesTableModelProvider {
	
	public MultiLoadModelProvider(String corePath) {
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
			MultiLoadFileEntry entry = MultiLoadFileEntry.CreateEntry(files[i]);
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
