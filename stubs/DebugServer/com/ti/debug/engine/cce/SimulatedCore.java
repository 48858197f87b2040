/* Stand-in for the vendor's debug server: a simulated core of a JTAG target, written from UniFlash's callers only. */
package com.ti.debug.engine.cce;

import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.ccstudio.system.setup.TargetDatabase;
import com.ti.common.core.CoreUtils;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.debug.engine.IFlashProgrammerManager;
import com.ti.debug.engine.IMemory;
import com.ti.debug.engine.IProcessorInfo;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.ITargetState;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.engine.events.types.ObjectEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One core of the configured target. Its memory (flash, or RAM for a core without flash) is a file in the runtime
 * folder, flash/&lt;core path&gt;.bin, erased to 0xFF: a program file is written from address 0, a binary at its start
 * address, and verify compares the memory with the file.
 */
public class SimulatedCore implements IDspTask, ITargetConnection, ITargetState, IDspUser, ISymbolManager,
		IFlashProgrammerManager, IExpressionEvaluator, IProcessorInfo, IMemory {

	private static final Pattern CALL = Pattern.compile("\\s*(\\w+)\\s*\\(\\s*(.*?)\\s*\\)\\s*;?\\s*");

	private final CCEDebugEngine engine;
	private final TargetDatabase.CoreDefinition definition;
	private final String fullPath, partnum, propertiesFile;
	private final boolean serial;
	private final ObjectEvent<IEventData<IDspValue>> halted = new ObjectEvent<>();
	private volatile ConnectionStatus connection = ConnectionStatus.DISCONNECTED;
	private volatile ExecutionState execution = ExecutionState.RUNNING;
	private DebugProperties properties;

	SimulatedCore(CCEDebugEngine engine, TargetDatabase db, TargetDatabase.CoreDefinition definition,
			SystemSetupWriter.SetupItem connection, String partnum) {
		this.engine = engine;
		this.definition = definition;
		this.fullPath = "/" + connection.name + "/" + definition.name;
		this.partnum = partnum;
		this.serial = "serial".equals(connection.connectionType);
		this.propertiesFile = db.folder.resolve("properties").resolve(definition.propertiesFile).toString();
	}

	/** The debug properties of this core, one state for every caller. */
	synchronized DebugProperties properties() throws IOException {
		if (properties == null)
			properties = new DebugProperties(Path.of(propertiesFile), serial);
		return properties;
	}

	public String getName() {
		return definition.name;
	}

	public String getFullPathName() {
		return fullPath;
	}

	public String getPartnum() {
		return partnum;
	}

	public String getTargetType() {
		return definition.targetType;
	}

	public ITargetConnection getTargetConnection() {
		return this;
	}

	public ITargetState getTargetState() {
		return this;
	}

	public IDspUser createDspUser() {
		return this;
	}

	public ISymbolManager getSymbolManager() {
		return this;
	}

	public IFlashProgrammerManager getFlashProgrammerManager() {
		return this;
	}

	public IExpressionEvaluator getExpressionEvaluator() {
		return this;
	}

	public IProcessorInfo getProcessorInfo() {
		return this;
	}

	public IMemory getMemory() {
		return this;
	}

	public int getTargetFamilyID() {
		return definition.familyId;
	}

	// ---- connection and run control

	public ConnectionStatus getConnectionStatus2() {
		return connection;
	}

	public void targetConnect(IBooleanEventListener done) {
		// Connecting only sets the state and reports success at once, with no emulator or target
		// contacted, so it never fails; the debug server it imitates connects to the hardware
		// through a JTAG emulator, and that connection can fail.
		connection = ConnectionStatus.CONNECTED;
		execution = ExecutionState.HALTED;
		engine.info(fullPath + ": connected");
		done.onEvent(true);
	}

	public void targetDisconnect(ISimpleEventListener done) {
		connection = ConnectionStatus.DISCONNECTED;
		execution = ExecutionState.RUNNING;
		engine.info(fullPath + ": disconnected");
		done.onEvent();
	}

	public ExecutionState getExecutionState() {
		return execution;
	}

	public ObjectEvent<IEventData<IDspValue>> onHalt() {
		return halted;
	}

	public void halt() {
		execution = ExecutionState.HALTED;
		halted.fire(() -> () -> 0L);
	}

	// ---- memory

	public Path memoryFile() {
		return Path.of(CoreUtils.instance().getTemporaryFileDir().toOSString(), "flash",
				fullPath.substring(1).replaceAll("[^A-Za-z0-9_.-]", "_") + ".bin");
	}

	/** The memory content; an erased memory is all 0xFF. */
	public synchronized byte[] readMemory() throws IOException {
		Path file = memoryFile();
		return Files.exists(file) ? Files.readAllBytes(file) : erased();
	}

	private byte[] erased() {
		byte[] memory = new byte[definition.memoryKiB * 1024];
		Arrays.fill(memory, (byte) 0xFF);
		return memory;
	}

	private synchronized void writeMemory(byte[] memory) throws IOException {
		Files.createDirectories(memoryFile().getParent());
		Files.write(memoryFile(), memory);
	}

	/** The file's content, or null after reporting that it can't be read. */
	private byte[] readFile(String file, IStringEventListener done) {
		try {
			return Files.readAllBytes(Path.of(file));
		} catch (IOException | RuntimeException e) {
			engine.errorDialog("File Error", "Cannot read " + file + ": " + e);
			done.onEvent("Cannot read " + file);
			return null;
		}
	}

	private String checkRange(byte[] data, long start, byte[] memory) {
		if (start < 0 || start + data.length > memory.length)
			return String.format("%d bytes at 0x%X do not fit in the %d bytes of memory of %s", data.length, start,
					memory.length, fullPath);
		return null;
	}

	private String compare(byte[] data, long start, byte[] memory) {
		String range = checkRange(data, start, memory);
		if (range != null)
			return range;
		for (int i = 0; i < data.length; i++)
			if (data[i] != memory[(int) start + i])
				return String.format("Verification failed on %s at 0x%X: file has 0x%02X, memory has 0x%02X", fullPath,
						start + i, data[i] & 0xFF, memory[(int) start + i] & 0xFF);
		return "";
	}

	private void load(String file, long start, IStringEventListener done) {
		CCEDebugEngine.ProgressTask task = engine.new ProgressTask();
		try {
			byte[] data = readFile(file, done);
			if (data == null)
				return;
			byte[] memory = readMemory();
			String error = checkRange(data, start, memory);
			if (error != null) {
				engine.error(error);
				done.onEvent(error);
				return;
			}
			task.progress(40);
			System.arraycopy(data, 0, memory, (int) start, data.length);
			writeMemory(memory);
			engine.info(String.format("%s: wrote %d bytes at 0x%X", fullPath, data.length, start));
			task.progress(80);
			DebugProperties.Property verifyProperty = properties().find("VerifyAfterProgramLoad");
			String verification = verifyProperty == null ? "No verification" : verifyProperty.getValue();
			if (!"No verification".equals(verification)) {
				String result = compare(data, start, readMemory());
				engine.info(fullPath + ": " + verification + (result.isEmpty() ? " passed" : " failed"));
				done.onEvent(result);
				return;
			}
			done.onEvent("");
		} catch (IOException e) {
			engine.error(e.toString());
			done.onEvent(e.toString());
		} finally {
			task.progress(-1);
		}
	}

	private void verify(String file, long start, IStringEventListener done) {
		try {
			byte[] data = readFile(file, done);
			if (data != null) {
				String result = compare(data, start, readMemory());
				engine.info(fullPath + ": verify of " + file + (result.isEmpty() ? " passed" : " failed"));
				done.onEvent(result);
			}
		} catch (IOException e) {
			done.onEvent(e.toString());
		}
	}

	public void requestProgramLoad(String file, IStringEventListener done) {
		// The program file is copied byte for byte from address 0 and is never parsed; the debug
		// server loads an executable's sections at the addresses recorded in the file.
		load(file, 0, done);
	}

	public void requestBinFileProgramLoad(String file, long startAddr, IStringEventListener done) {
		load(file, startAddr, done);
	}

	public void requestProgramVerify(String file, IStringEventListener done) {
		verify(file, 0, done);
	}

	public void requestBinFileProgramVerify(String file, long startAddr, IStringEventListener done) {
		verify(file, startAddr, done);
	}

	/** BIN: the bytes of the ranges; COFF: a TI COFF (version 2) file with one data section per range. */
	public void requestMemorySave(String file, String format, int wordSize, long[] startAddresses, int[] lengthsInWords,
			IStringEventListener done) {
		try {
			byte[] memory = readMemory();
			byte[][] ranges = new byte[startAddresses.length][];
			for (int i = 0; i < ranges.length; i++) {
				ranges[i] = new byte[lengthsInWords[i] * wordSize / 8];
				String error = checkRange(ranges[i], startAddresses[i], memory);
				if (error != null) {
					engine.error(error);
					done.onEvent(error);
					return;
				}
				System.arraycopy(memory, (int) startAddresses[i], ranges[i], 0, ranges[i].length);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if ("COFF".equals(format)) {
				ByteBuffer headers = ByteBuffer.allocate(22 + 48 * ranges.length).order(ByteOrder.LITTLE_ENDIAN);
				headers.putShort((short) 0xC2).putShort((short) ranges.length).putInt((int) (System.currentTimeMillis() / 1000))
						.putInt(0).putInt(0).putShort((short) 0).putShort((short) 0x10B).putShort((short) 0);
				int data = headers.capacity();
				for (int i = 0; i < ranges.length; i++) {
					headers.put(String.format("%-8.8s", "range" + i).replace(' ', '\0').getBytes());
					headers.putInt((int) startAddresses[i]).putInt((int) startAddresses[i]).putInt(ranges[i].length)
							.putInt(data).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0x40).putShort((short) 0)
							.putShort((short) 0);
					data += ranges[i].length;
				}
				out.write(headers.array());
			}
			for (byte[] range : ranges)
				out.write(range);
			Files.write(Path.of(file), out.toByteArray());
			engine.info(fullPath + ": saved " + ranges.length + " memory range(s) to " + file);
			done.onEvent("");
		} catch (IOException | RuntimeException e) {
			engine.error(e.toString());
			done.onEvent(e.toString());
		}
	}

	// ---- flash programmer

	public boolean getTargetSupported() {
		return definition.flash;
	}

	public boolean performOperation(String operation) {
		if (!"Erase".equals(operation) || !definition.flash)
			return false;
		try {
			writeMemory(erased());
			engine.info(fullPath + ": flash erased");
			return true;
		} catch (IOException e) {
			engine.error(e.toString());
			return false;
		}
	}

	public void multiLoadMode(boolean on) {
		engine.info(fullPath + ": multi-load mode " + (on ? "on" : "off"));
	}

	// ---- GEL expressions

	public void requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> done,
			boolean cancelOnRun) {
		Matcher call = CALL.matcher(expression);
		String function = call.matches() ? call.group(1) : "";
		String argument = call.matches() ? call.group(2) : "";
		// Only these four GEL calls are recognised, matched by name, and the argument text is used
		// as it stands rather than evaluated; the debug server's GEL evaluator handles general
		// C-like expressions and functions.
		switch (function) {
		case "DEBUG_LogEnable":
			engine.setLogging(!"0".equals(argument));
			break;
		case "DEBUG_LogRedirect":
			engine.setLogFile(argument.replaceAll("^\"|\"$", ""));
			break;
		case "SystemReset":
			execution = ExecutionState.HALTED;
			engine.info(fullPath + ": system reset");
			break;
		case "Erase":
			if (!performOperation("Erase"))
				engine.error(fullPath + ": erase is not supported");
			break;
		default:
			engine.error(fullPath + ": cannot evaluate " + expression);
			return; // never answered, as an unknown GEL function
		}
		engine.log("Evaluated " + expression + " on " + fullPath);
		done.onEvent(new IExpressionEvaluationData() {
		});
	}
}
