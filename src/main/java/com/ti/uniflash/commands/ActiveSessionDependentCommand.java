package com.ti.uniflash.commands;

import com.ti.uniflash.targetCommunication.ConnectionProperty;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.targetCommunication.IActiveSessionStatusListener;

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

	@Override
	public void dispose() {
		DebugServerConfigurer.getInstance().removeSessionStatusChangedListener(this);
		super.dispose();
	}
}
