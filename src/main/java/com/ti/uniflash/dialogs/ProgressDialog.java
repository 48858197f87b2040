package com.ti.uniflash.dialogs;

import com.ti.uniflash.targetCommunication.IProgressUpdateListener;
import com.ti.uniflash.views.UniflashDebugConsole;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Orchestrates a progress dialog for an operation.
 * Also handles the Cancel button semantics.
 */
public class ProgressDialog 
{
		public static boolean consoleOutputFlag = true;

		public static void turnOffConsoleOutputForTheNextProgressDialog()
		{
			consoleOutputFlag = false;
		}

	    private int fLoadPercentage = 0;
	    private Runnable operationProc;
	    private String mainTaskName;
	    private String subTaskName;
	    private IProgressProvider progressProvider;
	    private ICancelHandler   cancelHandler;
	    
	    public ProgressDialog(
	    		String                task, 
	    		String                subTask, 
	    		Runnable              operation, 
	    		IProgressProvider     provider, 
	    		ICancelHandler        handler) throws InterruptedException, Exception {
	    	this.operationProc = operation;
	    	this.mainTaskName  = task;
	    	this.subTaskName   = subTask;
	    	this.progressProvider = provider;
	    	this.cancelHandler    = handler;
	    	
	    	operationWithProgress();
	    }
	    
	    private void attachProgressUpdateListener(IProgressUpdateListener progressTaskListener) {
	    	progressProvider.addProgressUpdateListener(progressTaskListener);
	    }
	    private void removeProgressUpdateListener(IProgressUpdateListener progressTaskListener) {
	    	progressProvider.removeProgressUpdateListener(progressTaskListener);
	    }
	    
	    private void cancelHandler(IProgressMonitor monitor) throws InterruptedException {
            if (monitor.isCanceled()) {
            	if (cancelHandler != null) {
            		cancelHandler.setCancelAndWait();
            	}
	            throw new InterruptedException("Process<" + mainTaskName + "> canceled.");
	        }        	
	    }
	    
	    
	    private void operationWithProgress() throws InterruptedException, InvocationTargetException {

	    	fLoadPercentage = 0;
			
		    IProgressUpdateListener progressTaskListener = new IProgressUpdateListener()
	        {
	            @Override
	            public void onProgressUpdated(int percentage, String subtask) {
	            	fLoadPercentage = percentage;
	            	if (subtask != null) {
	            		subTaskName = subtask;
	            	}
	            }
	        };

	        attachProgressUpdateListener(progressTaskListener);
	        
	        ProgressMonitorDialog pmd = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
	        IRunnableWithProgress operationWithProgress = new IRunnableWithProgress() {
	        	public void run(final IProgressMonitor monitor)
	        			throws InterruptedException {
	        		if (consoleOutputFlag) {
	        			UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Begin " + mainTaskName + " operation.");
	        		}

	        		Thread operationThread = new Thread(operationProc);
	        		operationThread.start();

	        		int lastLoadPercentage = 0;
	        		
	        		while (fLoadPercentage >= 0) {
	        			if (! operationThread.isAlive()) {
	        			    monitor.done();
	        				break;
	        			}
	        			
	        			cancelHandler(monitor);
		        			
	        			if (lastLoadPercentage != fLoadPercentage) {
	        				lastLoadPercentage = fLoadPercentage;
	        				monitor.beginTask(mainTaskName, 100);
	        				int curPercentageDone = 0;
	        				while (curPercentageDone < 100) {
			                	cancelHandler(monitor);
	        					
	        					if (! operationThread.isAlive()) {
	        						curPercentageDone = 100;
	        						continue;
	        					}

	        					if (fLoadPercentage == -1) {
	        						monitor.done();
	        						break;
	        					}
	        					
        						int workedPercentage = fLoadPercentage - curPercentageDone;
	        					if (workedPercentage < 0) {
        							workedPercentage = 0;
        						}
			                	monitor.worked(workedPercentage);
			                	monitor.subTask(subTaskName + " " + curPercentageDone + "%");
			                	curPercentageDone += workedPercentage;
			                	Thread.sleep(50);
	        				}
	        			}
	        			else {
		                	Thread.sleep(10);        				
	        			}
	        		}

	        		operationThread.join();
	        		monitor.done();
	        		if (consoleOutputFlag) {
	        			UniflashDebugConsole.getInstance().getNewMessageConsoleStream().println("Operation " + mainTaskName + " returned. ");
	        		}
	        	}
	        };
		    
	    	try {
	    		pmd.run(true, true, operationWithProgress);
	    	} finally {
	    		removeProgressUpdateListener(progressTaskListener);
	    		consoleOutputFlag = true;
	    	}
	    }
}
