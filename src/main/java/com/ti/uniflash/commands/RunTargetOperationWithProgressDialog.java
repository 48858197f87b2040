/*
 * Runs a target operation on a given CPU while showing a progress dialog with a title and job
 * text. Both constructors store their arguments through init, which passes the CPU, operation and
 * connectionless flag to the superclass, then call the inherited connectAndRunOp; the first
 * constructor fixes the flag at false. The overridden runOp delegates to doRunOp, logs any
 * exception and returns null.
 */
package com.ti.uniflash.commands;

import com.ti.uniflash.dialogs.ProgressDialog;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.Logger;

public class RunTargetOperationWithProgressDialog extends RunTargetOperation {
	
	protected String title;
	protected String job;

	public RunTargetOperationWithProgressDialog(int cpuNum,
			String title, String job, TargetOperation op) {
		init(cpuNum, title, job, op, false);
		connectAndRunOp(cpuNum, op);
	}
	
	public RunTargetOperationWithProgressDialog(int cpuNum,
			String title, String job, boolean isConnectionless, TargetOperation op) {
		init(cpuNum, title, job, op, isConnectionless);
		connectAndRunOp(cpuNum, op);
	}

	protected void init(int cpuNum,
			String title, String job, TargetOperation op, boolean isConnectionless) {
		super.init(cpuNum, op, isConnectionless);
		this.title = title;
		this.job = job;		
	}
	
	@Override
	protected String runOp() {
		try {
			doRunOp();
		} catch (InterruptedException e) {
			Logger.PRINTSTACK(e);
		} catch (Exception e) {
			Logger.PRINTSTACK(e);
		}
		return null;// null because operation should throw exception on error.
	}
	
	protected void doRunOp() throws InterruptedException, Exception {
		new ProgressDialog(title, job,
			new Runnable()
			{
				@Override
				public void run() 
				{
					// Starting as an empty string gives the failure log a value, because a
					// throwing runOperation never assigns ret.
					String ret = "";
					try {
						ret = op.runOperation(fTargetCPU);
					} catch(Exception e) {
						Logger.PRINTLN("!!!! runOpWithProgress " + e.getMessage() 
								+ " " + ret + " "+  op.description() + " failed");
						Logger.PRINTSTACK(e);
					}
				}
			},
			DebugServerConfigurer.getInstance(), null);
	}

}
