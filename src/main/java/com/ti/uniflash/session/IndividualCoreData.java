package com.ti.uniflash.session;

/**
 * The saved settings of one core: its debug properties and its list of program files with their check states.
 */
public class IndividualCoreData {
	private String coreName;
	private String coreDebugProps;
	private String[] filepaths;
	private String[] checkStates;

	public IndividualCoreData(String coreName, String coreDebugProps, String[] filepaths, String[] checkStates) {
		this.coreName = coreName;
		this.coreDebugProps = coreDebugProps;
		this.filepaths = filepaths;
		this.checkStates = checkStates;
	}

	public String getCoreName() {
		return coreName;
	}

	public String getCoreDebugProps() {
		return coreDebugProps;
	}

	public String[] getArrayOfFilepaths() {
		return filepaths;
	}

	public String[] getArrayCheckState() {
		return checkStates;
	}
}
