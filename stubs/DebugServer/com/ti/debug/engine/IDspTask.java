/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

/** One core of the configured target. */
public interface IDspTask {
	String getName();

	String getFullPathName();

	String getPartnum();

	String getTargetType();

	ITargetConnection getTargetConnection();

	ITargetState getTargetState();

	IDspUser createDspUser();

	ISymbolManager getSymbolManager();

	IFlashProgrammerManager getFlashProgrammerManager();

	IExpressionEvaluator getExpressionEvaluator();

	IProcessorInfo getProcessorInfo();

	IMemory getMemory();
}
