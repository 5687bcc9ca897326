/*
 * Builds one tabbed pane of resource views and keeps the selected tab in step with the Gantt
 * configuration. Each added view gets a tab, recorded both by tab index and by view id. A change
 * listener stores the new index in the configuration, deactivates the previous view and activates
 * the new one, and applySelectedTab restores the stored index later. TAB_NOTIFY_BLINK messages
 * start or stop a timer task that toggles a tab's text colour every 500 ms on the Swing event
 * thread.
 */
package com.ibm.tivoli.maximo.skd.applet.resview;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.widget.Tooltips;
import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ResourceViewContainer implements SimpleMessageBus.MessageHandler {

	/**
	 * This is the message id the container registers for. handleMessage reads args[0] as the view
	 * id String and args[1] as a Boolean that starts or stops blinking.
	 */
	public static final String TAB_NOTIFY_BLINK = "TAB_NOTIFY_BLINK";
	
	public static final String CONFIGPROPERTY_RESVIEW_SELECTEDTABINDEX = "RESVIEW_SELECTEDTABINDEX";

	private JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Keyed by the tab index returned when the view was added. idToIndexMap gives the same index
	 * from the view id.
	 */
	private HashMap<Integer, ResourceView> resourceViews = new HashMap<Integer, ResourceView>();
	private HashMap<String,Integer> idToIndexMap = new HashMap<String,Integer>();

	/**
	 * Index of the view last activated. It starts at 0 to match the first view, which
	 * addResourceViewComponent activates directly.
	 */
	private int prevSelectedIndex = 0;
	
	public ResourceViewContainer() {
		tabbedPane.addChangeListener(new TabChangeListener());
		Tooltips.sharedInstance().configureTooltip(tabbedPane);
		
		SKDUtility.getSKDUtility().enforceOrientation(tabbedPane);
		
		SimpleMessageBus.getInstance().registerListener(TAB_NOTIFY_BLINK, this,true);
	}
    
    public void addResourceViewComponent(String title, Component component, Icon icon, String toolTip, ResourceView resourceView)
    {

        // The pane selects the first tab added and fires TabChangeListener before the maps below
        // are filled, so the listener finds no view to activate. The explicit activate for size 1
        // covers that case.
        tabbedPane.add(component);
        int indexOfComponent = tabbedPane.indexOfComponent(component);
        
        tabbedPane.setTitleAt(indexOfComponent, title);
        tabbedPane.setIconAt(indexOfComponent, icon);
        tabbedPane.setToolTipTextAt(indexOfComponent, toolTip);

        resourceViews.put(new Integer(indexOfComponent), resourceView);
        idToIndexMap.put(resourceView.getViewId(), indexOfComponent);
        
        if (resourceViews.size() == 1) {
        	resourceView.activate();
        }
    }
    
	public void attachModel(AppletGanttModel model) {
    }
	
	public void applySelectedTab() {
		
		GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
        GanttConfigChanges configChanges = configManager.getGanttConfigChanges();
        // negative means no tab index was stored in the config
        int selectedTabIndex = -2;
        if (configChanges != null) {
        	Integer selTabIndex = (Integer)configChanges.getPropertyValue(CONFIGPROPERTY_RESVIEW_SELECTEDTABINDEX);
        	if (selTabIndex != null) {
        		selectedTabIndex = selTabIndex;
        		// A stored index at or beyond the tab count leaves the selection unchanged, and
        		// the fallback below is skipped because the index is non-negative. For example, a
        		// stored 3 with two tabs keeps the current selection.
        		if (tabbedPane.getTabCount() > selectedTabIndex)
        			tabbedPane.setSelectedIndex(selectedTabIndex);
        	}
            // Any Throwable is ignored here, including the NullPointerException raised when no
            // view is mapped at the selected index.
            try {
				getSelectedResourceView().setDividerLocation(configChanges.getVSplitPaneDividerLocation());
			} catch (Throwable e) {
				//ok
			}
        }
        
        if (selectedTabIndex < 0 && tabbedPane.getTabCount() > 0) {
        	selectedTabIndex = 0;
        	tabbedPane.setSelectedIndex(selectedTabIndex);
        }
	}
    
	class TabChangeListener implements ChangeListener {
        
        public void stateChanged(ChangeEvent e) {
            JTabbedPane pane = (JTabbedPane)e.getSource();
            int selectedIndex = pane.getSelectedIndex();
            // -1 means nothing is selected; returning leaves prevSelectedIndex and the active view
            // unchanged.
            if (selectedIndex < 0) {
                return;
            }
            GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
            GanttConfigChanges configChanges = configManager.getGanttConfigChanges();
            if (configChanges != null) {
            	configManager.getGanttConfigChanges().setPropertyValue(CONFIGPROPERTY_RESVIEW_SELECTEDTABINDEX, new Integer(selectedIndex));
                configManager.applyChanges();
            }
            
            // The old view is looked up and deactivated before prevSelectedIndex is overwritten,
            // so it is found by its old index.
            ResourceView prevResView = resourceViews.get(new Integer(prevSelectedIndex));
            if (prevResView != null) {
                prevResView.deactivate();
            }
            
            prevSelectedIndex = selectedIndex;
            
            ResourceView curResView = resourceViews.get(new Integer(selectedIndex));
            if (curResView != null) {
                curResView.activate();
            }
        }
    }
    
    /**
     * With one tab, the bare view component is returned so no tab strip shows; with none, the
     * empty pane is returned.
     */
    public Component getResourceViewContainerComponent() {

        if (tabbedPane.getTabCount() > 1) {
            return tabbedPane;
        } else if (tabbedPane.getTabCount() == 1) {
            return tabbedPane.getComponentAt(0);
        }
        return tabbedPane;
    }
    
    public int getSelectedIndex() {
    	int selectedIndex = tabbedPane.getSelectedIndex();
    	// -1 is mapped to 0, so getSelectedResourceView returns the first view, or null if none is
    	// mapped there.
    	if (selectedIndex < 0)
    		return 0;
    	else
    		return selectedIndex;
    }
    
    public ResourceView getSelectedResourceView() {
    	int selectedIndex = getSelectedIndex();
    	return resourceViews.get(new Integer(selectedIndex));
    }
    
    /**
     * One Timer thread runs every blink task, and tasks holds at most one task per tab index.
     */
    Timer timer = new Timer();
    HashMap<Integer,TimerTask> tasks = new HashMap<Integer,TimerTask>();
    /**
     * The constructor paints the colour at once and flips blinkOn to false. Timer runs then
     * alternate: default colour at 500 ms, blink colour at 1000 ms, and so on.
     */
    public class BlinkTabTask extends TimerTask {
    	
    	private int tab;
    	private Color blinkColor;
    	private boolean blinkOn = false;
    	private boolean cancelled = false;
    	
    	public BlinkTabTask(int tab, Color blinkColor) {
    		this.tab = tab;
    		this.blinkColor = blinkColor;
    		this.blinkOn = true;
    		updateUI();
		}
    	
		public void run() {
			 // The timer thread must not touch Swing components, so each toggle is queued on the
			 // event dispatch thread.
			 SwingUtilities.invokeLater(new java.lang.Runnable() {
		            public void run() {
		            	updateUI();
		            }
		        });
		}
		
		// runs once more after cancelling so the tab colour is reset
		public boolean cancel() {
			boolean val = super.cancel();
			// This is set before the final run so that the queued updateUI takes the reset branch
			// whatever blinkOn holds.
			cancelled = true;
			run();
			return val;
		}
		
		protected void updateUI() {
			if (!cancelled && blinkOn) 
				tabbedPane.setForegroundAt(tab, blinkColor);
			else
				tabbedPane.setForegroundAt(tab, null);
			
			blinkOn = !blinkOn;
		}    	
    }

	public void handleMessage(String msgId, Object... args) {
		if (TAB_NOTIFY_BLINK.equals(msgId)) {
			String viewId = (String)args[0];
			Boolean enabled = (Boolean)args[1];
			Integer tabIndex = idToIndexMap.get(viewId);
			
			// View ids never added through addResourceViewComponent are ignored.
			if (tabIndex == null)
				return;
			
			// Enabling the same view twice cancels the earlier task before scheduling a new one,
			// so at most one task blinks each tab.
			if (enabled) {
				TimerTask old = tasks.remove(tabIndex);
				if (old != null)
					old.cancel();
				BlinkTabTask task = new BlinkTabTask(tabIndex, SKDUtility.getSKDUtility().getColorProperty("gantt.tabnotify.text.color", Color.GREEN));
				tasks.put(tabIndex, task);
				timer.scheduleAtFixedRate(task, 500, 500);
			}
			else {
				// The cancelled task queues its own reset, and the colour is also cleared directly
				// below.
				TimerTask t = tasks.get(tabIndex);
				if (t != null)
					t.cancel();
				tabbedPane.setForegroundAt(tabIndex, null);
				tasks.remove(tabIndex);
			}
		}
		
	}
	
	public void enableResourceView(String viewName, boolean flag) {
		// Unknown view ids are ignored; otherwise the tab found through idToIndexMap is enabled or
		// disabled.
		if(idToIndexMap==null||idToIndexMap.isEmpty()||idToIndexMap.get(viewName)==null)
			return;
		int index=idToIndexMap.get(viewName).intValue();
		if(tabbedPane.getTabCount()>0&&tabbedPane.getComponentAt(index)!=null){
			tabbedPane.setEnabledAt(index, flag);
		}
	}
}
