/*
 * Walks an activity tree depth first and updates percent complete. Leaves go through the item
 * method. Each parent goes through the summary method only after all of its children, so it sees
 * their new values. Every changed node is flagged _UNCOMMITTED and passed to the change handler.
 * The processed and changed counts grow across calls and are never reset.
 */
package com.ibm.tivoli.maximo.skd.model;

import com.ibm.tivoli.maximo.skd.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import psdi.util.MXException;

public class PercentCompleteCalculator
{	
	IMXActivityModelProcessor processor;
	IPercentCompleteMethod method;
	IPercentCompleteSummaryMethod summaryMethod;
	IMXGanttModelChangedHandler changeHandler;
	
	int processed = 0;
	int changed = 0;
	
	int logging = 1; // 0 disable logging, 1 = minimal, 2 = verbose, debug and children
	
	public PercentCompleteCalculator(IMXActivityModelProcessor processor, IPercentCompleteMethod method, IPercentCompleteSummaryMethod summaryMethod, IMXGanttModelChangedHandler changeHandler)
	{
		this.processor = processor;
		this.method = method;
		this.summaryMethod = summaryMethod;
		this.changeHandler = changeHandler;
		this.processed = 0;
		this.changed = 0;
	}
	
	public void updatePercentComplete(List<IMXActivity> activities) throws MXException
	{
		// An MXException from any activity ends the loop, and the counts keep their partial
		// totals.
		for (IMXActivity a : activities)
		{
			updatePercentComplete(a);
		}
	}
	
	public void updatePercentComplete(IMXActivity parent) throws MXException
	{
		// A node counts as a leaf by the processor's child count, not by what its iterator yields.
		int size = processor.getChildActivityCount(parent);
		if (size == 0)
    	{
			if (logging>1)
				Log.debug("Processing Child: {}", parent);
			
    		this.processed++;
    	    		
    		// With a null item method, leaves are counted as processed but never change.
    		if (method!=null && method.updatePercentCompleteItem(parent))
    		{
    			if (changeHandler!=null)
    			{
    				changeHandler.handleModifiedActivity(parent);
    			}
    			changed ++;
    			parent.setProperty("_UNCOMMITTED", Boolean.valueOf(true));
    			
    			if (logging>0)
    				Log.debug("Updated Child: {}", parent);
    		}
    	 }
    	 else
    	 {
    		 if (logging>1)
    			 Log.debug("Processing {} children  for parent {}", size, parent);
    		  		 
    		 List<IMXActivity> children = new ArrayList<IMXActivity>(size);
    	        	   
    	     Iterator<IMXActivity> mxIter = processor.childActivityIterator(parent);  
    	     IMXActivity mxa = null;
    	     
    	     // A null iterator leaves the list empty, yet the summary method is still called with
    	     // it.
    	     if (mxIter!=null)
    	     {
    	    	 while (mxIter.hasNext())
    	    	 {
    	    		 mxa = mxIter.next();
    		    	 updatePercentComplete(mxa);
       		    	 children.add(mxa);
    	    	 }
    	     }
    	     
    	     // Each node, leaf or parent, adds one: a parent with two leaves gives processed = 3.
    	     this.processed++;
    	     
    	     if (summaryMethod!=null && summaryMethod.updatePercentCompleteSummary(parent,children))
      		 {
      			changed ++;
      			parent.setProperty("_UNCOMMITTED", Boolean.valueOf(true));
      			if (changeHandler!=null)
      			{
    				changeHandler.handleModifiedActivity(parent);
    			}
      			if (logging>0)
      				Log.debug("Updated Parent % Complate {}", parent);
      		 }
    	  }    
	}
	
	public int getProcessed()
	{
		return this.processed;
	}
	public int getChanged()
	{
		return this.changed;
	}
}
