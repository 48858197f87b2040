/* Stand-in for the vendor's debug server (TI CCS debug properties), written from UniFlash's callers only. */
package com.ti.debug.engine.cce;

import com.ti.debug.engine.events.types.StringEvent;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IButton;
import com.ti.debug.properties.IChoiceListProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IGroup;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;
import com.ti.debug.properties.IStringProperty;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The debug properties of one core, read from a property file of the target database: one line per node, indented
 * under its parent, "kind id[?enabling boolean id] label [= default | choices | script]".
 */
public class DebugProperties implements IDebugProperties {

	/** Any node or property of the tree. */
	public static class Property implements IProperty {
		final DebugProperties owner;
		final String iden, name, defaultValue, enabledBy;
		String value;
		final PropertyList children = new PropertyList();

		Property(DebugProperties owner, String iden, String name, String defaultValue, String enabledBy) {
			this.owner = owner;
			this.iden = iden;
			this.name = name;
			this.defaultValue = defaultValue;
			this.enabledBy = enabledBy;
			this.value = defaultValue;
		}

		public String getIden() {
			return iden;
		}

		public String getName() {
			return name;
		}

		public IProperties getChildren() {
			return children;
		}

		public String getValue() {
			return value;
		}

		/** Whether the property can be edited now. */
		public boolean isEnabled() {
			return enabledBy == null || Boolean.parseBoolean(owner.find(enabledBy).value);
		}

		/** Sets the value and reports the change. */
		public void setValue(String newValue) {
			if (newValue.equals(value))
				return;
			value = newValue;
			owner.valueChanged.fire(iden);
			for (Property p : owner.all)
				if (iden.equals(p.enabledBy))
					owner.disableStatusChanged.fire(p.iden);
		}

		@Override
		public String toString() {
			return iden + "=" + value;
		}
	}

	public static class Node extends Property implements INode {
		Node(DebugProperties o, String id, String name) {
			super(o, id, name, null, null);
		}
	}

	public static class Group extends Property implements IGroup {
		Group(DebugProperties o, String id, String name) {
			super(o, id, name, null, null);
		}
	}

	public static class BooleanProperty extends Property implements IBooleanProperty {
		BooleanProperty(DebugProperties o, String id, String name, String value, String enabledBy) {
			super(o, id, name, value, enabledBy);
		}

		public void setCurValue(boolean newValue) {
			setValue(Boolean.toString(newValue));
		}
	}

	public static class StringProperty extends Property implements IStringProperty {
		StringProperty(DebugProperties o, String id, String name, String value, String enabledBy) {
			super(o, id, name, value, enabledBy);
		}

		public void setCurValue(String newValue) {
			setValue(newValue);
		}
	}

	/** A string property limited to its choices. */
	public static class ChoiceProperty extends StringProperty implements IChoiceListProperty {
		final List<String> choices;

		ChoiceProperty(DebugProperties o, String id, String name, List<String> choices, String enabledBy) {
			super(o, id, name, choices.get(0), enabledBy);
			this.choices = choices;
		}

		public List<String> getChoices() {
			return choices;
		}

		@Override
		public void setValue(String newValue) {
			if (!choices.contains(newValue))
				throw new IllegalArgumentException(newValue + " is not a choice of " + iden);
			super.setValue(newValue);
		}
	}

	/** A push button; its value is the script it runs. */
	public static class Button extends Property implements IButton {
		Button(DebugProperties o, String id, String name, String script, String enabledBy) {
			super(o, id, name, script, enabledBy);
		}
	}

	static class PropertyList implements IProperties {
		final List<Property> list = new ArrayList<>();

		public int getCount() {
			return list.size();
		}

		public IProperty getProperty(int i) {
			return list.get(i);
		}
	}

	private final PropertyList roots = new PropertyList();
	private final List<Property> all = new ArrayList<>();
	private final StringEvent valueChanged = new StringEvent();
	private final StringEvent disableStatusChanged = new StringEvent();

	/** Reads the property file; nodes marked "@serial" are kept only on a serial connection. */
	DebugProperties(Path file, boolean serialConnection) throws IOException {
		List<Property> parents = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.trim().startsWith("#"))
				continue;
			int depth = (line.length() - line.stripLeading().length()) / 2;
			String[] head = line.trim().split(" ", 3);
			String label = head[2], value = null;
			int eq = label.indexOf(" = ");
			if (eq >= 0) {
				value = label.substring(eq + 3);
				label = label.substring(0, eq);
			}
			boolean keep = !label.endsWith(" @serial") || serialConnection;
			label = label.replace(" @serial", "");
			String[] idAndCondition = head[1].split("\\?");
			Property p = create(head[0], idAndCondition[0], label, value,
					idAndCondition.length > 1 ? idAndCondition[1] : null);
			while (parents.size() > depth)
				parents.remove(parents.size() - 1);
			if (keep && (depth == 0 || parents.get(depth - 1) != null)) {
				(depth == 0 ? roots : parents.get(depth - 1).children).list.add(p);
				all.add(p);
				parents.add(p);
			} else {
				parents.add(null);
			}
		}
	}

	private Property create(String kind, String id, String label, String value, String enabledBy) {
		switch (kind) {
		case "node":
			return new Node(this, id, label);
		case "group":
			return new Group(this, id, label);
		case "bool":
			return new BooleanProperty(this, id, label, value, enabledBy);
		case "text":
			return new StringProperty(this, id, label, value, enabledBy);
		case "choice":
			return new ChoiceProperty(this, id, label, Arrays.asList(value.split("\\|")), enabledBy);
		case "button":
			return new Button(this, id, label, value, enabledBy);
		default:
			throw new IllegalArgumentException("Unknown property kind " + kind);
		}
	}

	Property find(String id) {
		for (Property p : all)
			if (p.iden.equals(id))
				return p;
		return null;
	}

	public IProperties getRootMenuElements() {
		return roots;
	}

	public IProperty getProperty(String id) {
		return find(id);
	}

	/** The current values, as "id=value" lines. */
	public String saveSettings() {
		java.util.Properties values = new java.util.Properties();
		for (Property p : all)
			if (p.value != null && !(p instanceof Button))
				values.setProperty(p.iden, p.value);
		StringWriter out = new StringWriter();
		try {
			values.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	public void loadSettings(String settings) {
		java.util.Properties values = new java.util.Properties();
		try {
			values.load(new StringReader(settings));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		for (String id : values.stringPropertyNames()) {
			Property p = find(id);
			if (p != null)
				p.setValue(values.getProperty(id));
		}
	}

	public void restoreDefault() {
		for (Property p : all)
			if (p.defaultValue != null)
				p.setValue(p.defaultValue);
	}

	public StringEvent onDisableStatusChanged() {
		return disableStatusChanged;
	}

	public StringEvent onPropertyValueChanged() {
		return valueChanged;
	}
}
