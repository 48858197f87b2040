package com.ti.uniflash.script.runner.executor;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.targetCommunication.DSPTaskConnector;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.GelExpressionEvaluator;
import com.ti.uniflash.views.UniflashDebugConsole;

/**
 * Runs the script of a debug property button on a core: connects to the core, evaluates
 * each expression of the script (separated by ';' or new lines) and prints its result, then disconnects.
 */
public class DSSScriptExecutor {

	public static void exec(String script, String cpuFullPathName) {
		IDspTask cpu = null;
		for (IDspTask task : DebugServerConfigurer.getInstance().getCpus()) {
			if (task.getFullPathName().equals(cpuFullPathName))
				cpu = task;
		}
		if (cpu == null) {
			UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println("Error: Core " + cpuFullPathName + " not found.");
			return;
		}
		try {
			DSPTaskConnector.getInstance().connectToTarget(cpu);
			for (String expression : script.split("[;\\n]")) {
				if (expression.trim().isEmpty())
					continue;
				try {
					GelExpressionEvaluator.Evaluate(cpu, expression.trim(), false);
					UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Evaluated " + expression.trim() + " on " + cpuFullPathName);
				} catch (Exception e) {
					UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println(
							"Error: " + expression.trim() + " failed on " + cpuFullPathName + ": " + e.getMessage());
				}
			}
		} catch (Exception e) {
			UniflashDebugConsole.getInstance().getNewErrorConsoleStream().println("Error: " + e.getMessage());
		} finally {
			DSPTaskConnector.getInstance().disconnectFromTarget(cpu);
		}
	}
}
