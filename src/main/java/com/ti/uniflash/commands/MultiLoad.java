/*
 * Runs one operation over several program files on a single named core, showing progress. execute
 * only opens MultiLoadDialog, while multiOpWithProgress resolves the core, connects to it,
 * switches its flash programmer manager into multi-load mode and runs the FlashOps callback once
 * per file inside a forked, cancelable progress dialog. Its finally block then leaves multi-load
 * mode and disconnects. Failures are reported on the debug console or in an error message box.
 */
package com.ti.uniflash.commands;

import com.ti.debug.engine.IDspTask;
import com.ti.uniflash.dialogs.MessageBoxes;
import com.ti.uniflash.dialogs.MultiLoadDialog;
import com.ti.uniflash.targetCommunication.DSPTaskConnector;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;
import com.ti.uniflash.utilities.Logger;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class MultiLoad extends ActiveSessionDependentCommand implements IHandler {
    /**
     * Callback applied to each file: exec does the work for one file on the resolved core, and
     * getDesc supplies the operation name used in the progress title.
     */
    public static interface FlashOps {
        public void exec(IDspTask correspondingCpu, String filename) throws Exception;

        public String getDesc();
    }

    public MultiLoad() {}

    public static final String commandName = "Programs";

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        MultiLoadDialog dialog = new MultiLoadDialog(Display.getCurrent().getActiveShell());
        dialog.open();
        return null;
    }

    /**
     * Being static synchronized, concurrent callers queue on the class lock, which is held until
     * the whole progress run finishes.
     */
    public static synchronized void multiOpWithProgress(final String correspondingCpuName, final String[] filenames,
            final FlashOps op) {
        // null: core not found
        final IDspTask cpu = DebugServerConfigurer.getInstance().getCpuByName(correspondingCpuName);
        // Returning here happens before any connection, so there is nothing to undo.
        if (cpu == null) {
            UniflashDebugConsole.getInstance().getNewErrorConsoleStream()
                    .println("Error: Core " + correspondingCpuName + " not found.");
            return;
        }

        ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
        IRunnableWithProgress flashOperation = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // Total work is fixed at 100 units, split evenly across the files below.
                monitor.beginTask(op.getDesc() + " on: " + correspondingCpuName + " ...", 100);
                String err = null;
                UniflashDebugConsole.getInstance().getNewMessageConsoleStream()
                        .println("Start operations on multiple programs on the target core...");
                // A null array gives zero iterations, and the run still reports that it finished.
                for (int i = 0; filenames != null && i < filenames.length; ++i) {
                    // Progress is credited before each file is processed and is rounded. For
                    // example, 3 files give 33 units each, a total of 99, and 7 files give 14
                    // each, a total of 98.
                    monitor.worked((int) Math.round(100.0 / filenames.length));
                    monitor.subTask("Processing #" + i + " : " + filenames[i]);
                    try {
                        // Checking existence first turns a missing file into the same error path
                        // as a failing exec.
                        verifyFileExistence(filenames[i]);
                        op.exec(cpu, filenames[i]);
                    } catch (Exception e) {
                        err = "Error occured during flashing file: " + filenames[i];
                        UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println(err);
                        // Throwing stops the remaining files; the exception leaves
                        // progressMonitor.run and is handled by the catch below.
                        throw new InterruptedException(err);
                    }
                    // Cancellation is checked only after a file completes, so the file in progress
                    // is never cut short.
                    if (monitor.isCanceled()) {
                        throw new InterruptedException();
                    }
                }
                monitor.done();
                UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Programs operation finished.");
            }
        };

        try {
            DSPTaskConnector.getInstance().connectToTarget(cpu);
            cpu.getFlashProgrammerManager().multiLoadMode(true);
            // With fork set to true the runnable runs on a separate thread, while this call waits
            // until it ends, so the finally block runs only after all files are done.
            progressMonitor.run(true, true, flashOperation);
        } catch (Exception e) {
            String errMsg = "MultiLoad operation failed: " + e.getMessage();
            MessageBoxes.createConsoleOutputMsgBox(errMsg, SWT.ICON_ERROR);
            Logger.PRINTSTACK(e);
        } finally {
            // This cleanup also runs when connecting or enabling multi-load mode threw.
            cpu.getFlashProgrammerManager().multiLoadMode(false);
            DSPTaskConnector.getInstance().disconnectFromTarget(cpu);
        }
    }

    /**
     * A missing path raises FileNotFoundException, which the per-file loop reports as a flashing
     * error.
     */
    private static void verifyFileExistence(String filename) throws FileNotFoundException {
        File f = new File(filename);
        if (!f.exists()) {
            throw new FileNotFoundException(filename);
        }
    }

}
