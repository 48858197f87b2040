package com.ti.uniflash.cc3xx.controlflow;

/**
 * Receives the progress of the running CC31xx operation: 0..100, -1 when it ends.
 */
public interface IProgressHandler {
	void process(int percentage, String subtask);
}
