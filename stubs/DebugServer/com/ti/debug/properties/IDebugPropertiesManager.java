/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.properties;

import java.io.IOException;
import java.util.Map;

public interface IDebugPropertiesManager {
	IDebugProperties getDebugPropertiesWithAttribute(String cpuFullPath, String targetType, Map<String, String> attributes) throws IOException;

	IDebugProperties getDebugProperties(String cpuFullPath, String targetType) throws IOException;
}
