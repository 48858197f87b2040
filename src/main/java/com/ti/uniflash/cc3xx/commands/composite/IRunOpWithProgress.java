package com.ti.uniflash.cc3xx.commands.composite;

/**
 * Runs an operation in the background while a progress dialog shows its progress.
 */
public interface IRunOpWithProgress {
	void run(String task, String subTask, Runnable op);
}
