package com.ti.uniflash.targetCommunication;

//
// Base class for Operation callbacks
//
class BaseCallback {

	// Used to signal to the caller that an operation is done or
	// that operation finished with error
	protected Done done = new Done();

	public BaseCallback() {}

	// Called when done
	public void setDone() {
		this.done.setDone();
	}

	// Called when an error occurred.
	public void setError() {
		this.done.setError();
	}

	public boolean hasError() {
		return this.done.hasError();
	}

	// This actively waits till the done flag is set.
	public void waitTillDone() {
		this.done.waitTillDone();
	}
}
