/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

public interface ITargetConnection {
	enum ConnectionStatus { CONNECTED, CONNECTING, DISCONNECTED }

	ConnectionStatus getConnectionStatus2();

	void targetConnect(IBooleanEventListener done);

	void targetDisconnect(ISimpleEventListener done);
}
