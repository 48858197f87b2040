/*
 * Applies the user's load-verification preference to CPU debug properties. A lazily created single
 * instance listens to the preference store. Whenever the fastVerification key changes, it writes
 * the matching VerifyAfterProgramLoad value to every CPU that DebugServerConfigurer lists. It also
 * sets the auto-run-on-restart flag on a given properties object. Both property setters throw when
 * the property is not of the expected type.
 */
package com.ti.uniflash.utilities;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.cce.CCEPropertiesEngine;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IProperty;
import com.ti.debug.properties.IStringProperty;
import com.ti.uniflash.Activator;
import com.ti.uniflash.PreferencePage1;
import com.ti.uniflash.targetCommunication.DebugServerConfigurer;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class DebugPropertiesSetter
{
	/**
	 * Created on the first getInstance call; the constructor's preference listener is registered
	 * only then.
	 */
	private static DebugPropertiesSetter instance = null;
	
	private static String FullVerification = "Full verification";
	private static String FastVerification = "Fast verification";
	@SuppressWarnings("unused")
	private static String NoVerification = "No verification";
	
	private DebugPropertiesSetter()
	{
		// reapply the load verification to all cpus when the fast verification setting is modified
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Changes to any other preference key are ignored.
				if (event.getProperty().compareTo(PreferencePage1.fastVerification) == 0) {
					setPreferedLoadVerificationToAll();
				}
			}            
		});
	}
	
	public static DebugPropertiesSetter getInstance()
	{
		if(instance == null)
		{
			instance = new DebugPropertiesSetter();
		}
		
		return instance;
	}
	
	/**
	 * Returns true if the user has set full verification to be the default value
	 * in the preferences page
	 * @return true as described in brief
	 */
	public boolean useFullVerification()
	{
		// Full verification is chosen whenever the fastVerification preference is false, including
		// when it was never set and the store returns its false default.
		return !Activator.getDefault().getPreferenceStore().getBoolean(PreferencePage1.fastVerification);
	}
	
	/**
	 *	Set the prefered user value  
	 */
	public void setPreferedLoadVerificationToAll()
	{
		// The CPU list is fetched again on each pass; a failure on one CPU is logged and the loop
		// moves on to the next.
		for(int i = 0; i < DebugServerConfigurer.getInstance().getCpus().size(); i++)
		{
			IDspTask cpu = DebugServerConfigurer.getInstance().getCpus().get(i);
			
			try {
				setPreferedLoadVerification(cpu);
			} catch (Exception e) {
				Logger.PRINTSTACK(e);
			}
		}
	}
	
	public void setPreferedLoadVerification(IDspTask cpu) throws Exception
	{				
		// Properties are looked up by the CPU's full path name and target type, through a new
		// CCEPropertiesEngine instance on each call.
		IDebugProperties dbgProps = CCEPropertiesEngine.createInstance().getDebugProperties(cpu.getFullPathName(), cpu.getTargetType());

		setPreferedLoadVerification(dbgProps);
	}
	
	public void setPreferedLoadVerification(IDebugProperties dbgProps) throws Exception
	{		
		if(useFullVerification())
		{
			// Set the full verification property
			setLoadVerification(dbgProps, FullVerification);
		}
		else
		{
			// Set the fast verification property
			setLoadVerification(dbgProps, FastVerification);
		}
	}
	
	public void setLoadVerification(IDebugProperties dbgProps, String val) throws Exception
	{
		// A null result or any property that is not a string property fails the instanceof test,
		// and the method throws.
		IProperty prop = dbgProps.getProperty("VerifyAfterProgramLoad");
		IStringProperty sprop = null;
				
		if(prop instanceof IStringProperty)
		{
			sprop = (IStringProperty)prop;
			sprop.setCurValue(val);
		}
		else
		{
			throw new Exception("Failed to set verification options");
		}
	}
	
	public void setAutoRunOnRestart(IDebugProperties dbgProps, boolean checked) throws Exception
	{
		// Same pattern as setLoadVerification, but the property must be a boolean property.
		IProperty prop = dbgProps.getProperty("AutoRunToLabelOnRestart");
		
		if(prop instanceof IBooleanProperty)
		{
			IBooleanProperty bProp = (IBooleanProperty)prop;
			bProp.setCurValue(checked);
		}
		else
		{
			throw new Exception("Failed to set setAutoRunOnRestart options");
		}
	}
}
