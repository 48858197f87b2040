package com.ti.uniflash.targetCommunication;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.dialogs.FlashExportResults;
import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.views.UniflashDebugConsole;

import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

//
// Provides methods to Flash operations to the board.
//
public class FlashOperations {

	private static FlashOperations instance = null;

	private FlashOperations() { }

	/**
	 * Get an instance - this is a singleton.
	 * @return instance of type FlashOperations
	 */
	public static FlashOperations getInstance() {
	    if (instance == null) {
	    	instance = new FlashOperations();
	    }
	    return instance;
	}

	/**
	 * Load specified program file into specified Target
	 * @param cpu Target device
	 * @param filepath File path
	 * @throws Exception
	 */
	public void loadProgramToTarget(final IDspTask cpu, final String filepath) throws Exception {
	    StringEventCallback callback = new StringEventCallback();
	    // The request is issued before the console message. waitTillDone then blocks the caller
	    // until the callback reports back.
	    cpu.getSymbolManager().requestProgramLoad(filepath, callback);
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Loading program: " + filepath);
	    callback.waitTillDone();
	    // Only the error flag decides failure; the result string is not read.
	    if (callback.hasError())
	    	throw new Exception("Loading " + filepath + " failed.");
	}

	/**
	 * Load specified binary file into specified Target
	 * @param cpu Target device
	 * @param filepath File path
	 * @param startAddr Start address
	 * @throws Exception
	 */
	public void loadBinaryProgramToTarget(final IDspTask cpu, final String filepath, final long startAddr) throws Exception {
	    StringEventCallback callback = new StringEventCallback();
	    cpu.getSymbolManager().requestBinFileProgramLoad(filepath, startAddr, callback);
		// The start address is shown in hex, for example 32768 prints as 0x8000.
		UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Loading program at 0x" + Long.toHexString(startAddr) + ": " + filepath);
	    callback.waitTillDone();
	    if (callback.hasError())
	    	throw new Exception("Loading " + filepath + " failed.");
	}

	/**
	 * Verify program on Target
	 * @param cpu Target device
	 * @param filepath File path
	 * @throws Exception
	 */
	public void verifyProgramOnTarget(final IDspTask cpu, final String filepath) throws Exception {
	    StringEventCallback callback = new StringEventCallback();
	    cpu.getSymbolManager().requestProgramVerify(filepath, callback);
	    UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Verifying program: " + filepath);
	    callback.waitTillDone();
	    if (callback.hasError())
	    	throw new Exception("Verifying " + filepath + " failed.");
	}
	
	/**
	 * Verify binary program on Target
	 * @param cpu Target device
	 * @param filepath File path
	 * @param startAddr Start address
	 * @throws Exception
	 */
	public void verifyBinaryProgramOnTarget(final IDspTask cpu, final String filepath, final long startAddr) throws Exception {
	    StringEventCallback callback = new StringEventCallback();
	    cpu.getSymbolManager().requestBinFileProgramVerify(filepath, startAddr, callback);
	    UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Verifying program at 0x" + Long.toHexString(startAddr) + ": " + filepath);
	    callback.waitTillDone();
	    if (callback.hasError())
	    	throw new Exception("Verifying " + filepath + " failed.");
	}

	/**
	 * Save ranges of the target memory to a file
	 * @param cpu Target device
	 * @param filepath Output file path
	 * @param format Output format
	 * @param wordSize Word size in bits
	 * @param startAddresses Start address of each range
	 * @param lengthsInWords Length of each range in words
	 * @throws Exception
	 */
	public void saveMemoryToFile(final IDspTask cpu, final String filepath, final FlashExportResults.ExportFormatType format,
			final int wordSize, final long[] startAddresses, final int[] lengthsInWords) throws Exception {
	    StringEventCallback callback = new StringEventCallback();
	    // The format is passed as the enum constant's name.
	    cpu.getMemory().requestMemorySave(filepath, format.name(), wordSize, startAddresses, lengthsInWords, callback);
	    UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Saving memory to: " + filepath);
	    callback.waitTillDone();
	}

	/**
	 * Erase flash memory
	 * @param cpu Target device
	 * @throws Exception
	 */
	public void eraseTargetFlashMemory(final IDspTask cpu) throws Exception {
		// An unsupported core gets an error box instead of an exception, so the caller sees a
		// normal return.
		if (cpu.getFlashProgrammerManager().getTargetSupported()) {
			performOperation(cpu, "Erase");
		}
		else {
			// syncExec runs the box on the UI thread and blocks this thread until the runnable has
			// run.
			PlatformUI.getWorkbench().getDisplay().syncExec( new Runnable() {
				@Override
				public void run() {
					MessageBoxes.createConsoleOutputMsgBox("Erase operation is not supported on this core.", SWT.ICON_ERROR);
				}
			});
		}
	}
	
	/**
	 * Perform flash operation on specified device
	 * @param cpu device
	 * @param ops Flash operation
	 * @return true if the operation succeeded
	 */
	public boolean performOperation(final IDspTask cpu, String ops) {
		// ops is passed as the operation name, such as "Erase".
		boolean ret = cpu.getFlashProgrammerManager().performOperation(ops);
		if(!ret){
			// For example "Flash operation Erase failed on core <full path> ."
			final String errMsg = "Flash operation " + ops + " failed on core " + cpu.getFullPathName() + " .";
			PlatformUI.getWorkbench().getDisplay().syncExec( new Runnable() {
				@Override
				public void run() {
					MessageBoxes.createConsoleOutputMsgBox(errMsg, SWT.ICON_ERROR);
				}
			});
		}
		// A failure is both shown to the user and returned as false; no exception is thrown.
		return ret;
	}
	
	
}
