/* Stand-in for the vendor's debug server (TI CCS debug engine), written from UniFlash's callers only. */
package com.ti.debug.engine.cce;

import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.ccstudio.system.setup.TargetDatabase;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IDspBoard;
import com.ti.debug.engine.IDspBoards;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspTasks;
import com.ti.debug.engine.IProgressTask;
import com.ti.debug.engine.dialogs.IBaseDialog;
import com.ti.debug.engine.dialogs.IMessageDialog;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IProgressTaskData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.ObjectEvent;
import com.ti.debug.engine.events.types.SimpleEvent;
import com.ti.debug.engine.events.types.StringEvent;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The debug server session: configure() reads a target configuration written by {@link SystemSetupWriter} and builds
 * one board with the cores the target database gives the device; the cores are simulated ({@link SimulatedCore}).
 */
public class CCEDebugEngine implements IApplication, IDspBoards, IDspBoard {

	private static CCEDebugEngine instance;

	private final ObjectEvent<IEventData<IProgressTask>> taskStart = new ObjectEvent<>();
	private final StringEvent info = new StringEvent(), warning = new StringEvent(), error = new StringEvent(),
			fatal = new StringEvent();
	private final ObjectEvent<IBaseDialog> messageDialog = new ObjectEvent<>();
	private volatile List<SimulatedCore> cores = new ArrayList<>();
	private volatile boolean configured;
	private String logFile;
	private boolean logging;

	public static IApplication instance() {
		if (instance == null)
			instance = new CCEDebugEngine();
		return instance;
	}

	/** The running engine, for the other parts of the stand-in. */
	static CCEDebugEngine engine() {
		return (CCEDebugEngine) instance();
	}

	/** A task with a percentage: started at 0, ended with -1. */
	class ProgressTask implements IProgressTask {
		private final ObjectEvent<IEventData<IProgressTaskData>> update = new ObjectEvent<>();

		ProgressTask() {
			taskStart.fire(() -> this);
		}

		public boolean getHasPercentComplete() {
			return true;
		}

		public ObjectEvent<IEventData<IProgressTaskData>> onUpdate() {
			return update;
		}

		void progress(int percent) {
			update.fire(() -> () -> percent);
		}
	}

	/** A message box with buttons; the answer is only logged. */
	class MessageDialog implements IMessageDialog {
		private final String title, message;
		private final String[] buttons;
		private final SimpleEvent dismissed = new SimpleEvent();
		private boolean displayed;

		MessageDialog(String title, String message, String... buttons) {
			this.title = title;
			this.message = message;
			this.buttons = buttons;
		}

		public synchronized boolean setDisplayed() {
			boolean first = !displayed;
			displayed = true;
			return first;
		}

		public SimpleEvent onDismissed() {
			return dismissed;
		}

		public void dismiss() {
			log("Dialog \"" + title + "\" closed");
		}

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public IconType getIcon() {
			return IconType.ICON_STOP;
		}

		public int getNumButtons() {
			return buttons.length;
		}

		public String getButtonLabel(int i) {
			return buttons[i];
		}

		public int getDefaultButton() {
			return 0;
		}

		public void setButtonResponse(int i) {
			log("Dialog \"" + title + "\" answered " + buttons[i]);
		}
	}

	public ObjectEvent<IEventData<IProgressTask>> onTaskStart() {
		return taskStart;
	}

	public StringEvent onInfo() {
		return info;
	}

	public StringEvent onWarning() {
		return warning;
	}

	public StringEvent onError() {
		return error;
	}

	public StringEvent onFatal() {
		return fatal;
	}

	public ObjectEvent<IBaseDialog> onMessageDialog() {
		return messageDialog;
	}

	public boolean isConfigured() {
		return configured;
	}

	public ICancelable configure(String ccxmlPath, IObjectEventListener<InitializationException> done) {
		ProgressTask task = new ProgressTask();
		InitializationException failure = null;
		try {
			Properties configuration = new Properties();
			try (InputStream in = new FileInputStream(ccxmlPath)) {
				configuration.load(in);
			}
			task.progress(30);
			TargetDatabase db = new TargetDatabase(TargetDatabase.defaultFolder());
			TargetDatabase.Target target = db.find(String.valueOf(configuration.getProperty("device")));
			SystemSetupWriter.SetupItem connection = db.findConnection(String.valueOf(configuration.getProperty("connection")));
			if (target == null || connection == null)
				throw new IOException("no known connection and device in it");
			List<SimulatedCore> built = new ArrayList<>();
			for (TargetDatabase.CoreDefinition core : target.cores)
				built.add(new SimulatedCore(this, db, core, connection, target.partnum));
			task.progress(100);
			cores = built;
			configured = true;
			info("Configured " + target.name + " over " + connection.name + " from " + ccxmlPath);
		} catch (Exception e) {
			failure = new InitializationException("Cannot configure " + ccxmlPath + ": " + e.getMessage());
			log("ERROR: " + failure.getMessage());
		}
		task.progress(-1);
		done.onEvent(failure);
		return new ICancelable() {
		};
	}

	public void deConfigure(ISimpleEventListener done) {
		cores = new ArrayList<>();
		configured = false;
		info("Configuration closed");
		done.onEvent();
	}

	public IDspBoards getDspBoards() {
		return this;
	}

	/** One board holding every core of the configuration. */
	public int getCount() {
		return configured ? 1 : 0;
	}

	public IDspBoard getItem(int i) {
		return this;
	}

	public IDspTasks getDspTasks() {
		return new IDspTasks() {
			public int getCount() {
				return cores.size();
			}

			public IDspTask getItem(int i) {
				return cores.get(i);
			}
		};
	}

	SimulatedCore findCore(String fullPath) {
		for (SimulatedCore core : cores)
			if (core.getFullPathName().equals(fullPath))
				return core;
		throw new IllegalStateException("No core " + fullPath + " in the current configuration");
	}

	void info(String message) {
		log("INFO: " + message);
		info.fire(message);
	}

	void error(String message) {
		log("ERROR: " + message);
		error.fire(message);
	}

	/** Reports a failure in a message box too. */
	void errorDialog(String title, String message) {
		error(message);
		messageDialog.fire(new MessageDialog(title, message, "&OK"));
	}

	/** DEBUG_LogEnable and DEBUG_LogRedirect. */
	synchronized void setLogging(boolean on) {
		if (!on)
			log("Logging stopped");
		logging = on && logFile != null;
		if (on)
			log("Logging started");
	}

	synchronized void setLogFile(String path) {
		logFile = path;
	}

	synchronized void log(String line) {
		if (!logging)
			return;
		try (Writer out = new FileWriter(logFile, true)) {
			out.write(LocalTime.now() + " " + line + System.lineSeparator());
		} catch (IOException e) {
			logging = false;
			error.fire("Cannot write the log file " + logFile + ": " + e.getMessage());
		}
	}
}
