package com.ti.uniflash.script.runner.executor;

/**
 * Runs the script of a debug property button on a core.
 */
public class DSSScriptExecutor {

	public static void exec(String script, String cpuFullPathName) {
	}
}
