package com.ti.uniflash.cc3xx.controlflow;

import com.ti.simplelink.uart.SimpleLinkDevice;
import com.ti.uniflash.cc3xx.configuration.ConfigurationFilesParser;
import com.ti.uniflash.cc3xx.configuration.ConfigurationObject;
import com.ti.uniflash.cc3xx.states.InternalStates;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Runs the operations of the CC31xx session on the device at the session's serial port. Each operation runs in
 * the background, reports its progress and messages to the handlers the setup page installs, stops between
 * steps when it is cancelled, and notifies this object's monitor when it ends.
 */
public enum UserOperationsHandler {
	/**
	 * The single instance is the monitor that both operation's finally block and the cancel waker
	 * notify.
	 */
	INSTANCE;

	/** A step of an operation. */
	private interface Operation {
		void run(SimpleLinkDevice device) throws Exception;
	}

	/**
	 * volatile because the caller, the running operation and the waker thread read and write these
	 * flags.
	 */
	private volatile boolean cancel;
	private volatile boolean running;
	private IMessagesHandler messagesHandler;
	private IProgressHandler progressHandler;
	private IFileInfoQueryHandler fileInfoQueryHandler;
	private IFileInfoUpdateHandler fileInfoUpdateHandler;

	public void setupCallbacks() {
		cancel = false;
	}

	/** Asks the running operation to stop; the monitor is notified once no operation runs. */
	public void setCancelFlag() {
		cancel = true;
		Thread waker = new Thread(() -> {
			try {
				// do-while: even with nothing running, the waker sleeps 100 ms once before it
				// notifies.
				do {
					Thread.sleep(100);
				} while (running);
			} catch (InterruptedException e) {
				// notify now
			}
			synchronized (INSTANCE) {
				INSTANCE.notifyAll();
			}
		});
		// Daemon, so a waker that is still polling doesn't keep the JVM from exiting.
		waker.setDaemon(true);
		waker.start();
	}

	public boolean isRunning() {
		return running;
	}

	public void setMessagesHandler(IMessagesHandler handler) {
		messagesHandler = handler;
	}

	public void setProgressHandler(IProgressHandler handler) {
		progressHandler = handler;
	}

	public void setFileInfoQueryHandler(IFileInfoQueryHandler handler) {
		fileInfoQueryHandler = handler;
	}

	public void setFileInfoUpdateHandler(IFileInfoUpdateHandler handler) {
		fileInfoUpdateHandler = handler;
	}

	/**
	 * Cancellation is cooperative: it takes effect only where a step calls this, between files or
	 * in a transfer's progress callback.
	 */
	private void checkCancel() throws InterruptedException {
		if (cancel)
			throw new InterruptedException("Operation cancelled.");
	}

	/** Runs the operation; with a device, connected to the session's serial port until it ends. */
	private void operation(String name, boolean withDevice, Operation op) {
		// running is set first so a waker started now waits for this operation; a cancel left from
		// before is discarded.
		running = true;
		cancel = false;
		SimpleLinkDevice device = null;
		try {
			// Fails before any progress or connection; the failure is reported as an error in a
			// message box.
			if (!InternalStates.INSTANCE.isActive() || InternalStates.INSTANCE.getPropStore() == null)
				throw new IllegalStateException("No CC31xx session is open.");
			// Progress 0 at the start, 100 on success, and -1 always last, whether the operation
			// succeeded, failed or was cancelled.
			progressHandler.process(0, name);
			if (withDevice) {
				String port = fileInfoQueryHandler.process("port");
				messagesHandler.process(-1, "Connecting to the device on " + port, false);
				device = SimpleLinkDevice.open(port);
			}
			op.run(device);
			progressHandler.process(100, name);
		} catch (InterruptedException e) {
			messagesHandler.process(1, name + " cancelled.", false);
		} catch (Exception e) {
			messagesHandler.process(2, name + " failed: " + e.getMessage(), true);
		} finally {
			// The device stays null for operations without a device and when open failed;
			// otherwise it is closed on every path.
			if (device != null)
				device.close();
			progressHandler.process(-1, name);
			// Flags are reset before notifying, so a thread woken on the monitor sees running
			// false.
			running = false;
			cancel = false;
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/** Reports a transfer's progress and stops it when the operation is cancelled. */
	private SimpleLinkDevice.Progress progress(String subtask) {
		// Percent done, e.g. 25000 of 100000 bytes reports 25; max(total, 1) avoids dividing by
		// zero on an empty transfer.
		return (bytes, total) -> {
			// Throwing here is how a cancel stops a transfer already under way; operation reports
			// it as cancelled.
			checkCancel();
			progressHandler.process(bytes * 100 / Math.max(total, 1), subtask);
		};
	}

	public void format(final int capacityKiB) {
		operation("Format", true, device -> {
			device.format(capacityKiB);
			messagesHandler.process(0, "Device formatted, " + capacityKiB + " KB.", false);
		});
	}

	/** Writes every file of the session whose properties say so, in order. */
	public void program() {
		// Files go in the parser's order; a file whose update property isn't "true" (null
		// included) is skipped.
		operation("Program", true, device -> {
			int written = 0;
			for (ConfigurationObject co : ConfigurationFilesParser.instance().getConfigObjs()) {
				// Checked once per file, so a cancel between files stops before the next one
				// starts.
				checkCancel();
				String file = co.getFilename();
				if (!Boolean.parseBoolean(fileInfoQueryHandler.process(file + ":update")))
					continue;
				String local = fileInfoQueryHandler.process(file + ":localFile");
				// Throwing ends the whole operation as failed; files written before it stay on the
				// device.
				if (local == null || local.isEmpty())
					throw new Exception("No local file is given for " + file + ".");
				byte[] content = Files.readAllBytes(new File(local).toPath());
				messagesHandler.process(-1, "Writing " + file + " from " + local, false);
				// maxSize must parse as an int, else NumberFormatException fails the operation;
				// failSafe is false unless the property reads "true".
				device.writeFile(file, content, Integer.parseInt(fileInfoQueryHandler.process(file + ":maxSize")),
						Boolean.parseBoolean(fileInfoQueryHandler.process(file + ":failSafe")), progress("Writing " + file));
				messagesHandler.process(0, "Programmed " + file + " (" + content.length + " bytes).", false);
				written++;
			}
			messagesHandler.process(0, "Program finished: " + written + " files written.", false);
		});
	}

	public void servicePackUpdate(final String bundlePath) {
		operation("Service Pack Update", true, device -> {
			File bundle = new File(bundlePath);
			byte[] content = Files.readAllBytes(bundle.toPath());
			// The device gets the bundle's file name, not its full path, along with the content.
			device.applyServicePack(bundle.getName(), content, progress("Applying " + bundle.getName()));
			messagesHandler.process(0, "Service pack " + bundle.getName() + " applied.", false);
		});
	}

	public void getVersion() {
		// The version text also goes to a message box, since the message is modal.
		operation("Get Version", true, device -> messagesHandler.process(0, device.getVersion(), true));
	}

	/** Adds a file, with the defaults of a user file, to the session's list. */
	public void addFileToList(final String filename) {
		// Runs without a device: only the session's list changes. A comma is refused because the
		// list is stored comma-joined.
		operation("Add File", false, device -> {
			List<String> files = ConfigurationFilesParser.instance().getUserFiles();
			if (!filename.startsWith("/") || filename.contains(",")
					|| ConfigurationFilesParser.instance().getConfigObjs().stream().anyMatch(co -> co.getFilename().equals(filename)))
				throw new Exception(filename + " can't be added: give a new name starting with /.");
			files.add(filename);
			// The list is stored as one value, e.g. /user/a.bin and /user/b.bin become
			// "/user/a.bin,/user/b.bin".
			fileInfoUpdateHandler.process(ConfigurationFilesParser.USER_FILES, String.join(",", files));
			messagesHandler.process(0, "Added " + filename + " to the session.", false);
		});
	}

	/** Removes a file the user added from the session's list, with its properties. */
	public void removeFileFromList(final String filename) throws Exception {
		// Checked before operation(), so a system file throws to the caller instead of going to
		// the message handler.
		final ConfigurationObject co = ConfigurationFilesParser.instance().findConfigObj(filename);
		if (co.isSystemFile())
			throw new Exception(filename + " is a system file: it can't be removed.");
		operation("Remove File", false, device -> {
			List<String> files = ConfigurationFilesParser.instance().getUserFiles();
			files.remove(filename);
			fileInfoUpdateHandler.process(ConfigurationFilesParser.USER_FILES, String.join(",", files));
			// Each of the file's properties is given null under its "name:property" key.
			for (String property : co.getProperties())
				fileInfoUpdateHandler.process(filename + ":" + property, null);
			messagesHandler.process(0, "Removed " + filename + " from the session.", false);
		});
	}
}
