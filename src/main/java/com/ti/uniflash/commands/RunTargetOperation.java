/*
 * Runs a TargetOperation against one CPU of the configured debug server, connecting before the
 * operation and disconnecting after it unless the run is connectionless. The public constructor
 * does all of this immediately, while subclasses use the protected constructor and then call init
 * and connectAndRunOp. Failures are logged and never rethrown.
 */
package com.ti.uniflash.commands;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.targetCommunication.DSPTaskConnector;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.targetCommunication.FlashOperations;
import com.ti.uniflash.utilities.Logger;

public class RunTargetOperation {
	
	protected void updateUtilitySingletonInstances(){
		DebugServerConfigurerInstance = DebugServerConfigurer.getInstance();
		DSPTaskConnectorInstance = DSPTaskConnector.getInstance();
		FlashOperationsInstance = FlashOperations.getInstance();
	}
	
	protected DebugServerConfigurer DebugServerConfigurerInstance;
	protected DSPTaskConnector DSPTaskConnectorInstance;
	protected FlashOperations FlashOperationsInstance;

	public RunTargetOperation(int cpuNum, TargetOperation op) {
		init(cpuNum, op, false);
		connectAndRunOp(cpuNum, op);
	}
	
	protected RunTargetOperation() {
	}
	
	protected void init(int cpuNum, TargetOperation op, boolean isConnectionless) {
		// Clears the CPU left over from a previous run so that lookup happens again.
		fTargetCPU = null;
		this.cpuNum = cpuNum;
		this.op = op;
		this.isConnectionless = isConnectionless;
	}
	
	protected IDspTask fTargetCPU;
	protected int cpuNum;
	protected TargetOperation op;
	protected boolean isConnectionless;
	
	protected String runOp() throws TargetOperationException {
		return op.runOperation(fTargetCPU);
	}
	
	/**
	 * cpuNum indexes getCpus(), so a missing configuration or an out-of-range index ends in the
	 * catch block. On every failure a disconnect is attempted using fTargetCPU, which is null if
	 * the lookup failed.
	 */
	protected void connectAndRunOp(int cpuNum, TargetOperation op)
	{
		updateUtilitySingletonInstances();

		String errMsg = ""; 
		try {
			if(!DebugServerConfigurerInstance.isConfigured())
				throw new Exception(" Debug Session not configured. ");
			
			fTargetCPU = DebugServerConfigurerInstance.getCpus().get(cpuNum);

			if(!isConnectionless)
				DSPTaskConnectorInstance.connectToTarget(fTargetCPU);
			
			errMsg = runOp();

			if(!isConnectionless)
				DSPTaskConnectorInstance.disconnectFromTarget(fTargetCPU);
		} catch(Exception e){
			Logger.PRINTLN("!!!! RunTargetOperation failed, errMsg = "  + errMsg +  
				"\n ExceptionMsg: " + e.getMessage());
			Logger.PRINTSTACK(e);
			DSPTaskConnectorInstance.disconnectFromTarget(fTargetCPU);
		} 
	}
}
