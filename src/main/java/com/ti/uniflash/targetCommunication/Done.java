package com.ti.uniflash.targetCommunication;

import com.ti.uniflash.utilities.Logger;

//
// Used by operations that run under a separate thread.
// It enables the sender thread to wait until operation is completed.
//
class Done {
	/**
	 * Volatile so that the polling thread sees flags set from the engine thread.
	 */
	volatile boolean done = false;
	volatile boolean error = false;

	// The operation is done
	//
	void setDone() {
		this.done = true;
	}

	// The operation failed with error
	void setError() {
		this.done = true;
		this.error = true;
	}

	// Check if operation failed
	boolean hasError() {
		return this.error;
	}

	// Wait for operation to complete
	void waitTillDone() {
		while (!this.done) {
			try {
				// Polls every 500 ms. An interrupt is logged and waiting goes on, so this returns
				// only once done is set.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Logger.PRINTSTACK(e);
			}
		}
	}
}
