package com.ti.uniflash.commands;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.targetCommunication.ConnectionProperty;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.targetCommunication.IActiveSessionStatusListener;
import com.ti.uniflash.utilities.Logger;

import org.eclipse.core.commands.AbstractHandler;

/**
 * A command that is enabled only while a debug server session is active; subclasses
 * narrow it down to what the connection supports in setEnableHandler.
 */
public abstract class ActiveSessionDependentCommand extends AbstractHandler implements IActiveSessionStatusListener {

	private boolean sessionActive;

	public ActiveSessionDependentCommand() {
		DebugServerConfigurer configurer = DebugServerConfigurer.getInstance();
		configurer.addSessionStatusChangedListener(this);
		actionSessionStatusChanged(configurer.isConfigured());
		setCommandEnableState(configurer.getConnectionProperty());
	}

	@Override
	public void actionSessionStatusChanged(boolean isConnected) {
		sessionActive = isConnected;
		setBaseEnabled(isConnected);
	}

	@Override
	public void setCommandEnableState(ConnectionProperty property) {
		if (sessionActive) {
			setEnableHandler(property);
		}
	}

	/**
	 * Enables the command for what the connection supports.
	 * @param property what the current connection supports
	 */
	protected void setEnableHandler(ConnectionProperty property) {
	}

	/** Work on a connected core. */
	protected interface CoreAction {
		void run(IDspTask cpu) throws Exception;
	}

	/**
	 * Connects to the core of that number, runs the action with a progress dialog, then disconnects.
	 * @param operation the task shown by the progress dialog
	 * @param progress the text in front of the percentage
	 */
	protected void runOnCore(int cpuNum, final String operation, String progress, final CoreAction action) {
		new RunTargetOperationWithProgressDialog(cpuNum, operation, progress, new TargetOperation() {
			public String runOperation(IDspTask targetCpu) throws TargetOperationException {
				try {
					action.run(targetCpu);
				} catch (Exception e) {
					Logger.PRINTSTACK(e);
					throw new TargetOperationException();
				}
				return null;
			}

			public String description() {
				return operation;
			}
		});
	}

	@Override
	public void dispose() {
		DebugServerConfigurer.getInstance().removeSessionStatusChangedListener(this);
		super.dispose();
	}
}
