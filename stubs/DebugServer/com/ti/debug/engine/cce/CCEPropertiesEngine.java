/* Stand-in for the vendor's debug server (TI CCS debug properties engine), written from UniFlash's callers only. */
package com.ti.debug.engine.cce;

import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;

import java.io.IOException;
import java.util.Map;

/** Gives each configured core its debug properties; every manager shares the one state of a core. */
public class CCEPropertiesEngine implements IDebugPropertiesManager {

	public static IDebugPropertiesManager createInstance() {
		return new CCEPropertiesEngine();
	}

	/** The properties file of a core keeps the nodes of its connection class, so the attributes select nothing more. */
	public IDebugProperties getDebugPropertiesWithAttribute(String cpuFullPath, String targetType,
			Map<String, String> attributes) throws IOException {
		return getDebugProperties(cpuFullPath, targetType);
	}

	public IDebugProperties getDebugProperties(String cpuFullPath, String targetType) throws IOException {
		return CCEDebugEngine.engine().findCore(cpuFullPath).properties();
	}
}
