package com.ti.uniflash.targetCommunication;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.ITargetState;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.uniflash.utilities.GelExpressionEvaluator;
import com.ti.uniflash.utilities.Logger;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

//
// Provides methods to connect to the board..
//
public class DSPTaskConnector {

	/**
	 * Holds the value sent with a halt event and lets the calling thread block until it arrives.
	 * The flag is set under this object's monitor, so a notify sent before the wait starts is not
	 * lost.
	 */
	class OnHaltListener implements IObjectEventListener<IEventData<IDspValue>> {

		private IDspValue data;
		private boolean eventReceived = false;

		protected synchronized void eventReceived() {
			this.eventReceived = true;
			notify();
		}

		/**
		 * Wait until the halt event is received or the timeout expires.
		 *
		 * @param timeout time to wait before exiting with an exception, -1 to wait forever.
		 * @exception Exception if timeout or interrupted during wait.
		 */
		public void waitUntil(long timeout) throws Exception {
			try {
				//--- block on the listener
				synchronized (this) {
					//--- prepass to eliminate race between client thread and engine thread.
					if (!this.eventReceived) {
						//--- wait forever
						if (-1 == timeout) {
							wait();
						}
						//--- wait up to the given timeout
						else {
							// wait(timeout) returns without throwing when the time runs out, so
							// the flag check below is what turns that into an exception.
							wait(timeout);
						}
					}
				}
			} catch (InterruptedException e) {
				// An interruption is reported as a plain Exception, the same type as a timeout.
				throw new Exception("ExprEvalListener.waitUntil() Interrupted by another thread");
			}

			//--- if we did NOT get the event, exit with exception.
			if (!this.eventReceived) {
				// Reached when the wait ends without the event, for example after 5000 ms with the
				// default timeout.
				throw new Exception("ExprEvalListener.waitUntil() Timed out after " + timeout + "ms");
			}
		}

		/**
		 * Wait until the halt event is received or the default timeout expires
		 *
		 * @exception Exception if timeout or interrupted during wait.
		 */
		public void waitUntil() throws Exception
		{
			// A halt event is waited for 5000 ms (5 s) at most.
			int HALT_TIMEOUT_MS = 5000;
			this.waitUntil(HALT_TIMEOUT_MS);
		}

		@Override
		public void onEvent(IEventData<IDspValue> result) {
			// The value is stored before the flag is set, so it is in place when the waiting
			// thread wakes.
			this.data = result.getEventData();
			eventReceived();
		}

		public IDspValue getData() {
			return this.data;
		}
	}

	private static DSPTaskConnector instance = null;

	private DSPTaskConnector() {}

	/**
	 * Get an instance - this is a singleton.
	 * @return instance of type DSPTaskConnector
	 */
	public static DSPTaskConnector getInstance() {
	    if (instance == null) {
	    	instance = new DSPTaskConnector();
	    }
	    return instance;
	}

	/**
	 * Checks if CPU is connected.
	 * @return true if connected.
	 */
	public boolean isCPUConnected(final IDspTask cpu) {
		// Only the exact CONNECTED status counts; any other status gives false.
		ITargetConnection.ConnectionStatus status = cpu.getTargetConnection().getConnectionStatus2();
		if(status == ITargetConnection.ConnectionStatus.CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if CPU is disconnected.
	 * @return true if disconnected.
	 */
	public boolean isCPUDisconnected(final IDspTask cpu) {
		// Only DISCONNECTED counts, so a status that is neither makes both this and isCPUConnected
		// return false.
		ITargetConnection.ConnectionStatus status = cpu.getTargetConnection().getConnectionStatus2();
		if(status == ITargetConnection.ConnectionStatus.DISCONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * A mutable holder, because the anonymous runnable can only capture final locals and must
	 * report failure back to the caller.
	 */
	class ErrorFlag {
		boolean error = false;

		public void setError() {
			this.error = true;
		}

		public boolean hasError() {
			return this.error;
		}
	}

	private void connectToCpu(final IDspTask cpu) throws Exception {
		if(!isCPUConnected(cpu)) {
			final ErrorFlag errorFlag = new ErrorFlag();
			// Display.getCurrent() is non-null only on the UI thread, so this must be called from
			// it.
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			// fork=true runs the connect on a worker thread while the dialog keeps the UI alive;
			// run() returns only after the runnable ends.
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask("Connecting to target device...", IProgressMonitor.UNKNOWN);
					BooleanEventCallback callback = new BooleanEventCallback();
					cpu.getTargetConnection().targetConnect(callback);
					callback.waitTillDone();
					monitor.done();
					if (callback.hasError()) {
						errorFlag.setError();
					}
				}
			});
			// The status is read again, because a callback without an error does not by itself
			// show that the link came up.
			if(errorFlag.hasError() || isCPUDisconnected(cpu)) { // has error or still disconnected
				throw new Exception("Connect to target failed.");
			}
		}
	}

	/**
	 * Returns the first CPU whose whole name matches the regex, or null if none does.
	 */
	private IDspTask findCPU(final String regex) {
		Iterator<IDspTask> iterator = DebugServerConfigurer.getInstance().getCpus().iterator();
		while (iterator.hasNext()) {
			IDspTask cpu = iterator.next();
			if(cpu.getName().matches(regex)) {
				return cpu;
			}
		}
		return null;
	}

	private boolean isHalted(IDspTask cpu) {
		boolean bHalted = cpu.getTargetState().getExecutionState() == ITargetState.ExecutionState.HALTED;
		return bHalted;
	}
	
	private void halt(IDspTask cpu) throws Exception {
		// Only DISCONNECTED stops here; any other state goes on to halt.
		if(cpu.getTargetConnection().getConnectionStatus2() == ITargetConnection.ConnectionStatus.DISCONNECTED) {
			throw new Exception("Cannot perform operation, target is not connected.");
		} else if(cpu.getTargetState().getExecutionState() == ITargetState.ExecutionState.HALTED) {
			Logger.PRINTLN("Target already halted");
		} else {
			// The listener is added before halt() so that a halt event raised at once is not
			// missed.
			OnHaltListener haltListener = new OnHaltListener();
			IDspUser user = cpu.createDspUser();
			user.onHalt().addIObjectEventListener(haltListener);
			user.halt();
			haltListener.waitUntil();
			IDspValue address = haltListener.getData();
			Logger.PRINTLN("Target halted at 0x" + Long.toHexString(address.toLong()));
		}
	}
	
	private boolean specialHandlerOnConnect(IDspTask cpu) throws Exception {
		// On F2837 parts, CPU1 is connected before CPU2.
		if(cpu.getPartnum().matches(".*F2837.*") && cpu.getName().matches(".*C28xx_CPU2.*")) {
			// Connect to CPU1 before connecting to CPU2
			IDspTask task = this.findCPU(".*C28xx_CPU1.*");
			connectToCpu(task);
		}
		return true; // Return true to continue connect operation
	}
	
	private void specialHandlerAfterConnect(IDspTask cpu) throws Exception {
		if (cpu.getPartnum().matches(".*CC2538.*") || cpu.getPartnum().matches(".*CM2538.*")) {
			if(!isHalted(cpu)) {
				// A running core gets a 1 s pause before it is halted.
				Thread.sleep(1000);
			}
			
			halt(cpu);
			// The GEL reset is issued only once the core is halted.
			GelExpressionEvaluator.Evaluate(cpu, "SystemReset()", false);
		}
	}
	
	private boolean specialHandlerOnDisconnect(IDspTask cpu) {
		try {
			// Unlike connect, there is no part-number check, so this applies to any CPU2 name.
			if(cpu.getName().matches(".*C28xx_CPU2.*")) {
				// Disconnect CPU1 before disconnecting CPU2
				IDspTask task = this.findCPU(".*C28xx_CPU1.*");
				disconnectFromCpu(task);
			}
		} catch (Exception e) {
			// A failure is only printed, and the disconnect of this CPU still goes ahead.
			e.printStackTrace();
		}
		return true; // return true to continue disconnect operation
	}
	
	public void connectToTarget(IDspTask uniflashDspTask) throws Exception {
		if(specialHandlerOnConnect(uniflashDspTask)) {
			connectToCpu(uniflashDspTask);
		}
		specialHandlerAfterConnect(uniflashDspTask);
	}
	
	private void disconnectFromCpu(IDspTask cpu) {
		SimpleEventCallback callback = new SimpleEventCallback();
		try {
			// An already disconnected CPU gets no request, and the callback is never waited on.
			if(!isCPUDisconnected(cpu)) {
				cpu.getTargetConnection().targetDisconnect(callback);
				callback.waitTillDone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void disconnectFromTarget(IDspTask cpu) {
		if(specialHandlerOnDisconnect(cpu)) {
			disconnectFromCpu(cpu);
		}
	}
}
