package com.ti.uniflash.operation.state;

public class OperationState {
	
	private static OperationState instance = null;
	
	/**
	 * Enumeration of possible operation states
	 */
	public enum STATE {
		MAIN,
		CC3X,
	};
	
	private STATE state = STATE.MAIN;

	private OperationState() { }
	
	/**
	 * Get an instance - this is a singleton.
	 * @return instance of type OperationState
	 */
	public static OperationState getInstance() {
	    if (instance == null) {
	    	instance = new OperationState();
	    }
	    return instance;
	}
	
	/**
	 * Get operation state
	 * @return enum of type STATE
	 */
	public STATE getState() {
		return this.state;
	}
	
	/**
	 * Set operation state
	 * @param state enum of type STATE
	 */
	public void setState(STATE state) {
		this.state = state;
	}
}
