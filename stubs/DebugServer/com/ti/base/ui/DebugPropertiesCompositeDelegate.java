/* Stand-in for the vendor's debug properties widgets (TI CCS base UI), written from UniFlash's callers only. */
package com.ti.base.ui;

import com.ti.debug.engine.cce.DebugProperties;
import com.ti.debug.properties.IButton;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IGroup;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds one control per debug property (check box, text, combo, push button) and writes the user's edits into the
 * property, which reports them through its change events. A push button reports its script as the new value.
 */
public class DebugPropertiesCompositeDelegate {

	public interface IPropertyChangeListener {
		void onPropertyChanged(IProperty property, Object newValue);
	}

	private static final String PROPERTY_ID = "propertyId";

	private final List<IPropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

	public DebugPropertiesCompositeDelegate(Composite parent, IDebugProperties props, IProperties children) {
		Composite page = page(parent);
		for (int i = 0; i < children.getCount(); i++)
			create(page, (DebugProperties.Property) children.getProperty(i));
	}

	public DebugPropertiesCompositeDelegate(Composite parent, IDebugProperties props, IProperty single) {
		create(page(parent), (DebugProperties.Property) single);
	}

	private static Composite page(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(2, false));
		page.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return page;
	}

	private void create(Composite parent, final DebugProperties.Property property) {
		Control control;
		if (property instanceof IGroup || property instanceof INode) {
			Group group = new Group(parent, SWT.NONE);
			group.setText(property.getName());
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
			IProperties children = ((DebugProperties.Property) property).getChildren();
			for (int i = 0; i < children.getCount(); i++)
				create(group, (DebugProperties.Property) children.getProperty(i));
			return;
		} else if (property instanceof IButton) {
			Button button = new Button(parent, SWT.PUSH);
			button.setText(property.getName());
			button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
			button.addListener(SWT.Selection, e -> fire(property, property.getValue()));
			control = button;
		} else if (property instanceof DebugProperties.BooleanProperty) {
			Button check = new Button(parent, SWT.CHECK);
			check.setText(property.getName());
			check.setSelection(Boolean.parseBoolean(property.getValue()));
			check.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
			check.addListener(SWT.Selection, e -> edit(property, Boolean.toString(check.getSelection())));
			control = check;
		} else if (property instanceof DebugProperties.ChoiceProperty) {
			new Label(parent, SWT.NONE).setText(property.getName());
			Combo combo = new Combo(parent, SWT.READ_ONLY);
			combo.setItems(((DebugProperties.ChoiceProperty) property).getChoices().toArray(new String[0]));
			combo.setText(property.getValue());
			combo.addListener(SWT.Selection, e -> edit(property, combo.getText()));
			control = combo;
		} else {
			new Label(parent, SWT.NONE).setText(property.getName());
			Text text = new Text(parent, SWT.BORDER);
			text.setText(property.getValue());
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			text.addListener(SWT.Modify, e -> edit(property, text.getText()));
			control = text;
		}
		control.setData(PROPERTY_ID, property.getIden());
		control.setEnabled(property.isEnabled());
	}

	private void edit(DebugProperties.Property property, String value) {
		property.setValue(value);
		fire(property, value);
	}

	private void fire(IProperty property, Object newValue) {
		for (IPropertyChangeListener l : listeners)
			l.onPropertyChanged(property, newValue);
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	/** The control made for that property below root, or null. */
	public static Control findSWTControlOfProperty(Composite root, String propertyId) {
		for (Control child : root.getChildren()) {
			if (propertyId.equals(child.getData(PROPERTY_ID)))
				return child;
			if (child instanceof Composite) {
				Control found = findSWTControlOfProperty((Composite) child, propertyId);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
