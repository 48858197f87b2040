/*
 * Declares one no-argument operation, setCancelAndWait, which implementers provide to handle
 * cancellation.
 */
package com.ti.uniflash.dialogs;

public interface ICancelHandler {

	public void setCancelAndWait();

}
