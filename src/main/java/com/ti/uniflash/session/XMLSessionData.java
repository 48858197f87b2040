package com.ti.uniflash.session;

import java.util.ArrayList;

/**
 * The content of a .uniflashsession file: the saved settings of each core.
 */
public class XMLSessionData {
	private String partnum;
	private ArrayList<IndividualCoreData> dataList = new ArrayList<IndividualCoreData>();

	public XMLSessionData(String partnum) {
		this.partnum = partnum;
	}

	public String getPartnum() {
		return partnum;
	}

	public ArrayList<IndividualCoreData> getDataList() {
		return dataList;
	}
}
