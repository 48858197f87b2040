/*
 * Holds six capability flags that say which operations a connection supports. They are set once in
 * the constructor and are only read afterwards through the matching getters.
 */
package com.ti.uniflash.targetCommunication;

public class ConnectionProperty {
	
	private boolean isErasable;
	private boolean isLoadable;
	private boolean isBinaryLoadable;
	private boolean isFlashExportable;
	private boolean isVerifiable;
	private boolean isBinaryVerifiable;
	
	/**
	 * The arguments come in the order loadable, binary-loadable, erasable, flash-exportable,
	 * verifiable, binary-verifiable, which is not the field declaration order, so callers must
	 * match these positions exactly.
	 */
	public ConnectionProperty(boolean isLoadable, boolean isBinaryLoadable, boolean isErasable, boolean isFlashExportable, boolean isVerifiable, boolean isBinaryVerifiable) {
		this.isLoadable = isLoadable;
		this.isBinaryLoadable = isBinaryLoadable;
		this.isErasable = isErasable;
		this.isFlashExportable = isFlashExportable;
		this.isVerifiable = isVerifiable;
		this.isBinaryVerifiable = isBinaryVerifiable;
	}
	
	public boolean isLoadable() {
		return isLoadable;
	}
	
	public boolean isBinaryLoadable() {
		return isBinaryLoadable;
	}

	public boolean isErasable() {
		return isErasable;
	}

	public boolean isFlashExportable() {
		return isFlashExportable;
	}

	public boolean isVerifiable() {
		return isVerifiable;
	}

	public boolean isBinaryVerifiable() {
		return isBinaryVerifiable;
	}

}
