/*
 * Lets a caller block until the debug engine delivers an expression evaluation result. onEvent
 * stores the result and signals under this object's monitor, and waitUntil waits on that same
 * monitor, throwing if no result arrived in time; getData is meant to be read after waitUntil
 * returns normally.
 */
package com.ti.uniflash.utilities;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

class ExprEvalListener implements IObjectEventListener<IExpressionEvaluationData>
{	
	private boolean eventReceived = false;
	private IExpressionEvaluationData data;
		
	public void onEvent(IExpressionEvaluationData result)
	{
		this.data = result;
		eventReceived();
	}
	
	public IExpressionEvaluationData getData() {
		return data;
	}
	
	protected synchronized void eventReceived()
	{
		eventReceived = true;
	    notify();
	}
	
	public void waitUntil(long timeout) throws Exception
	{
		try
		{			
	      synchronized(this) {
	    	  // Checking the flag first covers a result that arrived before waitUntil was called,
	    	  // which would otherwise leave the caller waiting for a notify that already happened.
	    	  if (!eventReceived)
	          {
	        	// A timeout of -1 waits with no limit; any other value is a limit in milliseconds.
	        	if (-1 == timeout) {
	        		 wait();
	        	} else {
	        		 wait(timeout);
	        	}
	          }         
	       }
	    }
	    catch (InterruptedException e)
	    {
	    	throw new Exception("ExprEvalListener.waitUntil() Interrupted by another thread");
	    }
		
		if (!eventReceived)
		{
			throw new Exception("ExprEvalListener.waitUntil() Timed out after " + timeout + "ms");
		}
	}
	
	public void waitUntil() throws Exception 
	{
		waitUntil(5000); // wait for a maximum of 5 sec.
	}
}
