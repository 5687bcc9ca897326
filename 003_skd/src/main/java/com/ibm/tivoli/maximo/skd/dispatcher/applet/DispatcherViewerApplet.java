/*
 * Hosts a Gantt-based dispatching view inside a web page and keeps it in step with server-side
 * schedule data and a page-side map. Startup reads page parameters, fetches per-user UI and locale
 * info, and builds the toolbar and chart through FWMActionsFacade and ChartFacade; start() then
 * triggers the first model load. Each load goes through retrieveProjectDataModel, which runs the
 * fetch in a privileged block, and full loads end in onModelUpdate, which waits for the map, swaps
 * the chart model, re-registers the time scroll listener and may push the model to the map. Page
 * script drives later work through public methods such as updateModel, updateProjId, jsCallback
 * and handleAppletEvent, with the REFRESH_MAP option deciding whether map routes are cleared and
 * redrawn. In standalone mode a dummy page object and generated models replace the browser and
 * server.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.applet.SerializedDataManager;
import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners.FWMTimeScrollListener;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer.FWMBIDIAwareTableHeaderRenderer;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.test.DummyJSObject;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.test.DummyModelGenerator;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;
import com.ibm.tivoli.maximo.skd.ilog.lic.ILOGRegisterApp;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.util.base64.Base64DecodeStream;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import netscape.javascript.JSObject;

import psdi.util.MXSession;

public class DispatcherViewerApplet extends JApplet {
    /**
     * Option key read by mustRefresh; true means map routes are cleared before the load and the
     * new model is pushed to the map afterwards.
     */
    private static final String REFRESH_MAP = "refreshMap";

	/**
	 * Filled once by initApplet from the server; stays null if that fetch fails, in which case
	 * getSKDUserLocaleData returns null.
	 */
	private ISKDUIInfo skdUIInfo = null;

	FWMActionsFacade actionsFacade;

    /**
     * Replaced by the SERVLETURL page parameter in initApplet; uiinfoManager builds its request
     * URL from this value.
     */
    private String serverServletUrl = "http://localhost:7001/maximo/skd";

    /**
     * Project whose model is loaded; replaced by SKDPROJECTID and by updateProjId, and compared
     * with oldProjectId to decide whether shift info is refreshed.
     */
    private String projectId = "1";

    Container container;

	/**
	 * Set by checkStandAlone from the STANDALONE parameter or by initStandAloneApplet; switches to
	 * a dummy page object and generated models.
	 */
	boolean standAlone = false;

	ChartFacade chartFacade;

	String uiSessionId;

	/**
	 * Shared by all instances; counts standalone loads so the second one uses a different dummy
	 * model.
	 */
	static int count = 0;

	/**
	 * Cleared after the first update that refreshes the map.
	 */
	boolean firstDataLoad = true;

	public static final int DEFAULT_BUFSIZE = 8192;

    /**
     * Runs the view outside a browser in its own frame.
     */
    public static void main(String[] args) {
        DispatcherViewerApplet viewer = new DispatcherViewerApplet(); 
        viewer.initStandAloneApplet();
    }

    /**
     * If this look and feel cannot be loaded, the stack trace is printed and the current look and
     * feel stays in place.
     */
    public void setLookAndFeel() {
        String defaultLookAndFeelClassName = "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel";
        
        try {
            UIManager.setLookAndFeel(defaultLookAndFeelClassName);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will attempt to wait for the map to load
     * It will wait for 30 seconds and give the user a
     * chance to cancel out of the sequence. 
     * 
     */
    public boolean waitOnMap() {
		// Polls once a second for up to 30 seconds, blocking the calling thread; an interrupted
		// sleep does not count down the timeout.
		if (!actionsFacade.isInitialized()) {
			int timeout = 30;

			while (!actionsFacade.isInitialized() && timeout > 0) {
				try {
					Thread.sleep(1000);
				    timeout -= 1;
				    System.out.println("waiting for the map to load..,"
				            + " disp=" + SwingUtilities.isEventDispatchThread());
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// After the full wait the user is asked whether to keep waiting; Yes recurses into a
			// fresh 30 second wait, and any other answer, including closing the dialog, returns
			// false so onModelUpdate drops the update.
			if (timeout == 0) {
				System.out.println("timeout waiting for the map!");
				
				//ask the user if we want to continue waiting
				String msg = FWMUtility.getUtility().getMessage("continuewaitingmap");
				String title = FWMUtility.getUtility().getMessage(
						"retrymap");
				
				int response = IlvSwingUtil.showOptionDialog(getContentPane(), msg, 
						title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
						null, null, null, null, null);
				
				if (response != JOptionPane.YES_OPTION) {
					return false;
				}
				
				//we said yes to waiting...
				return waitOnMap();
				
			}
		}
		
		return true;
	}
    
    /**
     * Standalone detection must come first because initApplet picks the page object from it, and
     * the content pane gets its border layout before initApplet adds the toolbar and chart.
     */
    public void init() {
        super.init();
        checkStandAlone();
        getRootPane().setBorder(BorderFactory.createLineBorder(new Color(0xAA, 0xAA, 0xAA)));
        this.container = getContentPane();
        container.setLayout(new BorderLayout());
        setLookAndFeel();		
        initApplet();
    }
    
    /**
     * Reloads the model without clearing or redrawing map routes.
     */
    public void updateModelAppletOnly() {
    	JSONObject json = new JSONObject();
    	json.put(REFRESH_MAP, false);
    	updateModel(json);
    }
    
    /**
     * Full reload that also clears map routes and pushes the new model to the map.
     */
    public void updateModel() {
    	JSONObject json = new JSONObject();
    	json.put(REFRESH_MAP, true);
    	updateModel(json);
    }
    
    /**
     * On a parse failure the options stay empty, so the reload runs without touching the map; for
     * example '{"refreshMap":true}' behaves like updateModel.
     */
    public void updateModelWithOptions(String jsonOptions) {
    	JSONObject json = new JSONObject();

    	try {
			 json = (JSONObject) JSONObject.parse(jsonOptions);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	updateModel(json);
    }
    
    /**
     * Routes are cleared before the fetch and redrawn in onModelUpdate once the model arrives; the
     * null resource arguments make this a full-project load.
     */
    private void updateModel(JSONObject updateOptions) {
        try {
        	ChartFacade.getToolbar().startProgressBar();
        	
        	if (mustRefresh(updateOptions)) {
        		actionsFacade.clearRoutes();
        	}
        	
            retrieveProjectDataModel(projectId, updateOptions, null, null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * True only when the key exists and holds Boolean true; a missing key counts as no refresh.
	 */
	private boolean mustRefresh(JSONObject updateOptions) {
		return (updateOptions.containsKey(REFRESH_MAP) && ((Boolean)updateOptions.get(REFRESH_MAP)));
	}
    
    /**
     * Any STANDALONE parameter that is present, even an empty one, turns standalone mode on;
     * lookup errors are ignored.
     */
    private void checkStandAlone() {
	    try {
	        if(getParameter("STANDALONE") != null) {
	        	System.out.println("STANDALONE MODE");
	        	standAlone = true;
	        }
	    }
	    catch(Exception e) {}
    }

    /**
     * Uses the last-modified time of this class's own class file as a build stamp; a time of 0
     * means unknown and nothing is printed, and any error is swallowed.
     */
    private void printVersion(boolean debug) {
    	if (debug){
	        try {
	            ClassLoader loader = getClass().getClassLoader();
	            String name = getClass().getName().replace('.', '/') + ".class";
	            URL url = loader != null ? loader.getResource(name)
	                    : ClassLoader.getSystemResource(name);
	            URLConnection conn = url.openConnection();
	            long lastModified = conn.getLastModified();
	            Date buildTime = (lastModified != 0) ? new Date(lastModified) 
	                    : null;
	    
	            if (buildTime != null) {
	                System.out.println("Build Date/Time: " + buildTime.toString());
	            }
	        }
	        catch (Throwable t) {
	            
	        } 
	        System.out.println("init() called");
    	}
    }
    
    /**
     * Parameters and the user's locale are applied before the facades are built, so components
     * they create pick up that locale as their default; orientation is enforced on the toolbar and
     * chart before they are added to the container.
     */
    private void initApplet() {
    	FWMUtility.setApplet(this);
    	printVersion(true);
        ILOGRegisterApp.register();
        FWMUtility fwmu = FWMUtility.getUtility();
        String host = "localhost";
        String namespace = "mxn.dispatcher";
        try {
        	// All parameters are read in one try block, so an exception from any lookup skips the
        	// rest and keeps the defaults set above; a missing parameter simply yields null.
        	uiSessionId = getParameter("UISESSION");
            namespace = getParameter("JSNAMESPACE");
            host =  getParameter("HOST");
            serverServletUrl =  getParameter("SERVLETURL");
            projectId = getParameter("SKDPROJECTID");
            String langCode = getParameter("LANGCODE");
            String isBidiOn = getParameter("ISBIDION");
            fwmu.setBIDIEnabled(isBidiOn);
        	fwmu.setGUIMirrored(langCode);
            String debug = getParameter("DEBUG");
            // An absent or empty DEBUG parameter means false; otherwise Boolean.parseBoolean
            // applies, so anything but "true" in any case is false.
            fwmu.setDebugMode( (debug == null || debug.length() == 0 )  ? false : Boolean.parseBoolean(debug) );
            String userData = getParameter("USERDATA");
            if (userData != null) {
            	// USERDATA holds a base64-encoded serialized Properties object, handed to both
            	// utility classes as user overrides; a decode failure gives null.
            	Properties userProps = (Properties) decodeBase64(userData);
            	fwmu.setUserOverrideProperties(userProps);
            	SKDUtility.getSKDUtility().setUserOverrideProperties(userProps);
            }
            // apply HTTP_ONLY cookie workaround
            fwmu.enableHttpOnlyWorkaroundIfNeeded(this);
        } catch (Exception e) { System.err.println("No jsnamespace parameter set"); }
        
        fwmu.logDebugMessage("namespace " + namespace); 
        
        JSObject window = null;

		// Standalone runs use a dummy page object; otherwise the browser window object is obtained
		// for calls into page script.
		if (standAlone) {
			window = new DummyJSObject();
		} else {
			window = JSObject.getWindow(this);
		}

		try {
        	// A failure here is printed and skdUIInfo stays null, so the default locale and time
        	// zone remain.
        	skdUIInfo = retrieveSKDUIInfo(); 
        	fwmu.logDebugMessage("skdUI " + skdUIInfo); 
        	fwmu.setSKDUserLocaleData(); 
        	if (skdUIInfo != null) {
	        	SKDUserLocaleData skduldata = skdUIInfo.getSKDUserLocaleData();
				if (skduldata != null) {
					String tId = skduldata.getUserTimeZoneId();
					fwmu.setDefaultUserTimeZone(tId);
					//overwrite client browser locale
					//set Defaults
					JComponent.setDefaultLocale(skduldata.getUserLocale());
					setLocale(skduldata.getUserLocale());
					if (fwmu.isDebugMode()) {
						fwmu
								.logDebugMessage("initProjectDataModel:User locale = "
										+ skduldata.getUserLocale()
												.getDisplayName());
						fwmu
								.logDebugMessage("initProjectDataModel:User timezone = "
										+ tId);
					}
				}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        try {
        	// The actions facade talks to the page through the window object under the given
        	// script namespace, and the chart facade is built on top of it.
        	actionsFacade = new FWMActionsFacade(window, namespace);
        	chartFacade = new ChartFacade(actionsFacade);

        	FWMUtility.getUtility().enforceOrientation(ChartFacade.getToolbar());
        	FWMUtility.getUtility().enforceOrientation(ChartFacade.getChart());
        	// BIDI-aware table header and column layout
        	JTable table = ChartFacade.getChart().getTable();
        	// Wraps the table's current default header renderer, which is passed into the new
        	// renderer rather than discarded.
        	table.getTableHeader().setDefaultRenderer(
        			new FWMBIDIAwareTableHeaderRenderer(
        					table.getTableHeader().getDefaultRenderer()));
        	FWMUtility.getUtility().enforceBIDIColumnLayout(table);

        	container.add(ChartFacade.getToolbar(),BorderLayout.NORTH);
            container.add(ChartFacade.getChart(),BorderLayout.CENTER);
            
            if (fwmu.isDebugMode()) {
            	fwmu.logDebugMessage("Container orientation: " + FWMUtility.getUtility().isGUIMirrored());
            }
            
            // Validates after both components are added so the layout is computed before
            // setResourceWidth runs.
            container.validate();

            chartFacade.setResourceWidth();
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }
	
    /**
     * Hides the page's progress indicator, then runs the first full load directly on the calling
     * thread rather than in a new thread.
     */
    public void start() {
        super.start();
    	JSObject window = JSObject.getWindow(this);
    	window.eval("hideProgressInd()");
    	
    	ChartFacade.getToolbar().startProgressBar();
        StartRunnable sr = new StartRunnable(this.projectId, this);
        sr.run();
    }
    
    /**
     * Same full load as start, but on a new background thread so the caller does not block.
     */
    public void startFullRefreshTask() {
    	ChartFacade.getToolbar().startProgressBar();
        StartRunnable sr = new  StartRunnable(this.projectId, this);
        Thread th = new Thread(sr);
        th.start();
    }
    

   
    /**
     * run ignores its own projectId copy and calls updateModel, which uses the applet's current
     * project.
     */
    class StartRunnable implements Runnable {
        String projectId = null;
        
        DispatcherViewerApplet disp = null;
        
        StartRunnable(String projectId, DispatcherViewerApplet disp) {
            this.projectId = projectId;
            this.disp = disp;
        }
        
        public void run() {
            try {
                disp.updateModel();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Runs the fetch inside AccessController.doPrivileged so permission checks stop at this code
     * even when the call comes from page script; exceptions inside the action become a null
     * result.
     */
    public IlvGanttModel retrieveProjectDataModel(String projectId, 
    		JSONObject refreshOptions, String resObj, String resKey) throws Exception {
        return (IlvGanttModel) AccessController.doPrivileged(
                new RetrieveProjectDataModelAction(projectId, refreshOptions, resObj, resKey 
                ));
    }

    ///////////////////////////////////////////////////////////////
    // Following methods may be used to simplify the applet
    // debugging. It may be invoked when java is installed as an 
    // application.
    ///////////////////////////////////////////////////////////////
    
    private void initStandAloneApplet() {
	    // Builds a frame in place of the browser; standAlone is set before initApplet so it uses
	    // the dummy page object.
	    JFrame frame = new JFrame("Test Calendar View");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.standAlone = true;
		container = frame.getContentPane();
		container.setLayout(new BorderLayout());

		initApplet();

		frame.setSize(1280,300);
		frame.setVisible(true);
		updateModel();
    }
    
    /**
     * Walks all activities from the root in preorder and returns the first match's color as
     * uppercase hex, or an empty string when no ID matches. getRGB packs alpha into the top byte,
     * so opaque red 0xFFFF0000 gives "ffff0000", substring(2) drops the alpha to "ff0000", and the
     * result is "FF0000".
     */
    public String getColorForActivity(String activityId) {
        String color = "";
        IlvGanttModel theModel = ChartFacade.getChart()
        	.getGanttModel();
        
        Iterator i = theModel
            .activityPreorderIterator(theModel.getRootActivity());
        while (i.hasNext()) {
            MXActivity activity = (MXActivity) i.next();
            if (activity.getID().equals(activityId)) {
                Color tempcolor = (Color) activity
                    .getProperty("ACTIVITY_RENDER_COLOR");
                color = Integer.toHexString(tempcolor.getRGB()).substring(2)
                    .toUpperCase();
                break;
            }
        }
        
        return color;
    }
    
    /**
     * Project of the previous model update; null until the first one, so the first update always
     * refreshes shift info. It is also sent to the loader as args.oldProjectId.
     */
    private String oldProjectId = null;

    /**
     * Kept so the previous listener can be removed before a new one is added, leaving at most one
     * of these on the Gantt sheet.
     */
    private FWMTimeScrollListener timeScrollListener = null;

    /**
     * Callback executed when model retrieval is finished
     */
    public void onModelUpdate(IlvGanttModel model, JSONObject refreshOptions) {
    	// If the map never becomes ready and the user stops waiting, the update is dropped and the
    	// chart keeps its old model.
    	if (waitOnMap()) {
    		ChartFacade.getToolbar().stopProgressBar();

    		// Shift info is reloaded only when the project changed since the last update,
    		// including the first update when oldProjectId is null.
    		if (projectId != null && !projectId.equals(oldProjectId)){
    			System.out.println("Update shift info");
    			// Update shift info too.
    			chartFacade.replaceModel(model, true);
    		} else {
    			System.out.println("DO not update shift info");
    			// do not update shift info
    			chartFacade.replaceModel(model, false);
    		}

    		oldProjectId = projectId;
    		if (timeScrollListener != null) {
    			ChartFacade.getChart().getGanttSheet().removeTimeScrollListener(timeScrollListener);
    		}
    		timeScrollListener = new FWMTimeScrollListener(actionsFacade, ChartFacade.getChart());
    		ChartFacade.getChart().getGanttSheet().addTimeScrollListener(timeScrollListener);

    		// Only refreshing updates send the model to the map; applet-only updates leave map
    		// routes untouched.
    		if (mustRefresh(refreshOptions)){
    			actionsFacade.updateMap(model, refreshOptions);
    			if (firstDataLoad){
    				firstDataLoad = false;
    			} 
    		}
    	}
    }
    
    /**
     * Same lookup and hex formatting as getColorForActivity, over resources in preorder, reading
     * the same ACTIVITY_RENDER_COLOR property.
     */
    public String getColorForResource(String resId) {
        String color = "";
        IlvGanttModel theModel = ChartFacade.getChart()
        	.getGanttModel();
        
        Iterator i = theModel
            .resourcePreorderIterator(theModel.getRootResource());
        while (i.hasNext()) {
            MXResource res = (MXResource) i.next();
            if (res.getID().equals(resId)) {
                Color tempcolor = (Color) res
                    .getProperty("ACTIVITY_RENDER_COLOR");
                color = Integer.toHexString(tempcolor.getRGB()).substring(2)
                    .toUpperCase();
                break;
            }
        }
        
        return color;
    }
    
    /**
     * Fetches models from the server for retrieveProjectDataModelRemote.
     */
    FWMModelLoader modelLoader = new FWMModelLoader();
    
    /**
     * Loads a model for the whole project, or for one resource when resObj and resKey are given.
     * Full loads are applied to the chart here through onModelUpdate; resource loads are only
     * returned for the caller to merge.
     */
    public IlvGanttModel retrieveProjectDataModelRemote(String projectId, JSONObject refreshOptions, String resObj, String resKey)
		throws Exception {

		// The first call gets simple model 1, the second (count 1) simple model 2, and later calls
		// model 1 again; the model is applied with a map refresh and null is returned.
		if (this.standAlone) {
			System.out.println("loading fake model");
			IlvDefaultGanttModel model = new DummyModelGenerator()
					.getSimpleModel1();
			if (count == 1) {
				model = new DummyModelGenerator().getSimpleModel2();
			}

			count++;
			JSONObject json = new JSONObject();
	    	json.put(REFRESH_MAP, true);
			onModelUpdate(model, json);
			return null;
		} 
		
		FWMModelLoaderArgs args = new FWMModelLoaderArgs();
		args.projectId = projectId;
		args.resObj = resObj;
		args.resKey = resKey;
		// The loader also receives the previous project, which onModelUpdate records after each
		// update.
		args.oldProjectId = oldProjectId;
		
		IlvDefaultGanttModel model = null;
		
		try {
			model = modelLoader.fetchAndWait(args);
		}
		catch(Exception e) {
			// On failure the actions facade is told to trigger server messages and an empty
			// MXGanttModel takes the place of the missing one.
			System.err.println("Error while loading model: " + e.getMessage());
			// flush the server messages
			actionsFacade.triggerServerMessages();
			model = new MXGanttModel();
		}

		if (model != null) {
			if (resObj == null) {
				// Calling run on the Thread object executes the update on the current thread; no
				// new thread starts, so the update is done before the progress bar stops.
				new Thread(new doModelUpdate(this, model, refreshOptions)).run();
				ChartFacade.getToolbar().stopProgressBar();
			}
		}

		return model;
	}

    /**
     * Carries a loaded model and its options to onModelUpdate.
     */
    private static class doModelUpdate implements Runnable {
		IlvDefaultGanttModel model = null;
		DispatcherViewerApplet applet = null; 
		JSONObject refreshOptions = new JSONObject();

		public doModelUpdate(DispatcherViewerApplet applet, IlvDefaultGanttModel model, JSONObject refreshOptions) {
			this.model = model;
			this.applet = applet;
			this.refreshOptions = refreshOptions;
			System.out.println(" doModelUpdate " + refreshOptions);
		}

		public void run() {
			applet.onModelUpdate(model, refreshOptions);
		}
	}


    /**
     * Privileged wrapper around retrieveProjectDataModelRemote; any exception is printed and
     * turned into a null result.
     */
    class RetrieveProjectDataModelAction implements PrivilegedAction {
        String projectId = null;
        
        JSONObject refreshOptions = new JSONObject();
        String resObj = null;
        String resKey = null;
        
        public RetrieveProjectDataModelAction(String projectId, JSONObject refreshOptions, String resObj, String resKey) {
            this.projectId = projectId;
            this.resObj = resObj;
            System.out.println("RetrieveProjectDataModelAction " + refreshOptions);
            this.refreshOptions = refreshOptions;
            this.resKey = resKey;
        }
        
        public Object run() {
            try {
                return retrieveProjectDataModelRemote(projectId, refreshOptions, resObj, resKey);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            
        }
    }

    /**
     * Called from page script to mark the map side as ready through the actions facade.
     */
    public void setJSCommunicationReady() {
		this.actionsFacade.setMapReady();
	}

    /**
     * Always reports true.
     */
    public boolean isLoaded() {
    	return true;
    }
    
    /**
     * Does nothing when no project is set or the ID is unchanged; otherwise clears routes,
     * switches project and runs a full refreshing reload, which also reloads shift info because
     * the ID now differs from oldProjectId.
     */
    public void updateProjId(String projId) {
    	if (projectId != null && !projectId.equals(projId)) {
    		ChartFacade.getToolbar().startProgressBar();
    		this.actionsFacade.clearRoutes();
    		this.projectId = projId;
    		updateModel();
    	}
    }
    
	/**
	 * Calls the actions facade method named by the script with the parsed JSON and uses its
	 * Integer result to choose the follow-up: 0 full refresh, 1 reload of the resources listed in
	 * the params, 2 reload without map refresh; other values do nothing. A missing method, bad
	 * JSON, null or non-Integer result is logged, not thrown.
	 */
	public void jsCallback(String methodName, String params) {
		try {
			FWMUtility.getUtility().logDebugMessage(
					"calling back from JS " + params);

			JSONObject paramsJson = (JSONObject) JSONObject.parse(params);
			Method m = this.actionsFacade.getClass().getMethod(methodName,
					new Class[] { JSONObject.class });
			Integer ret = (Integer) m.invoke(this.actionsFacade,
					new Object[] { paramsJson });

			switch (ret.intValue()) {
			case 0:
				this.updateModel();
				break;
			case 1:
				this.updateModelForResource(paramsJson);
				break;
			case 2:
				this.updateModelAppletOnly();
				break;
			}
		} catch (Exception e) {
			FWMUtility.getUtility().logMessage(
					"Failed to parse jsCallback for method '" + methodName
							+ "' with param '" + params + "'", e);
		}
	}

	/**
	 * Null until the UI info has been fetched, or if that fetch failed.
	 */
	public SKDUserLocaleData getSKDUserLocaleData() {
		if (skdUIInfo == null) {
			return null;
		}

		return skdUIInfo.getSKDUserLocaleData();
	}

	public ISKDUIInfo getSKDUIInfo() {
		return skdUIInfo;
	}
	
    /**
     * Standalone mode uses a fixed name; otherwise the APPNAME parameter, null if absent. The name
     * keys the UI info fetch.
     */
    public String getAppName() {
    	if (this.standAlone) {
    		return "dispatch";
    	} else {
    		return getParameter("APPNAME");
    	}
    }
    
    /**
     * Like retrieveProjectDataModel, wraps the fetch in doPrivileged; failures come back as null.
     */
    public ISKDUIInfo retrieveSKDUIInfo() throws Exception {
		return (ISKDUIInfo) AccessController
				.doPrivileged(new RetrieveSKDUIInfoAction());
	}
    
    class RetrieveSKDUIInfoAction implements PrivilegedAction {

		public Object run() {
			try {
				return retrieveSKDUIInfoRemote();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

	}
    
	/**
	 * Data manager for UI info, keyed by app name.
	 */
	private final SerializedDataManager<String, ISKDUIInfo> uiinfoManager = 
		new FWMDataManager<String, ISKDUIInfo>() {
		
		public boolean isCompressed() {return skdu.isUsingCompressedData();}

		// For app name "dispatch" this gives the servlet URL followed by "/uiinfo/dispatch"; the
		// servlet URL is read through the dispatcher applet held by FWMUtility.
		protected String createUrl(String appName) {
			return FWMUtility
					.getUtility()
					.getDispatcherApplet()
					.getServerServletUrl()
					+ "/uiinfo" + "/" + appName;
		}

		// Looks up the remote service under "SCHEDULER" and asks it for this user's UI info; args
		// is only logged, and the app name is read again from the applet.
		protected ISKDUIInfo getRemoteObjectInstance(MXSession session,
				String args) throws Exception {
			this.log("Fetching User Info for APP: " + args);
			SKDAppServiceRemote skdService = (SKDAppServiceRemote) session
					.lookup("SCHEDULER");
			return skdService.getSKDUIInfo(session.getUserInfo(), 
					DispatcherViewerApplet.this.getAppName());
		}
	};
	
    /**
     * Also hands the result to FWMUtility as user info, even when it is null.
     */
    public ISKDUIInfo retrieveSKDUIInfoRemote() throws Exception {
    	ISKDUIInfo skdUIInfo = uiinfoManager.fetchAndWait(getAppName()); 
    	FWMUtility.getUtility().setUserInfo(skdUIInfo);
    	return skdUIInfo;
	}

    
    /**
     * Routes are cleared first, then refreshed from the given model.
     */
    public void forceMapRedraw(IlvGanttModel ganttModel) {
    	actionsFacade.clearRoutes();
    	actionsFacade.refreshRoutes(ganttModel);
    }

    /**
     * Reads numbered pairs RESOBJ_0/RESKEY_0, RESOBJ_1/RESKEY_1 and so on, stopping at the first
     * missing RESOBJ_n, and skips pairs that FWMUtility.isNull flags. For example, pairs 0 and 1
     * with no RESOBJ_2 give two fetches, each merged with updateResources, then one chart
     * validation and one map redraw.
     */
    public void updateModelForResource(JSONObject paramsJson) {
    	try {
    		ChartFacade.getToolbar().startProgressBar();
    		int returnObjIndex = 0;

    		String resObj = (String)paramsJson.get("RESOBJ_"+returnObjIndex);

    		while(resObj != null){
    		    String resKey = (String)paramsJson.get("RESKEY_"+returnObjIndex);
				if(!FWMUtility.isNull(resObj) && !FWMUtility.isNull(resKey)){
		    		JSONObject json = new JSONObject();
		        	json.put(REFRESH_MAP, true);
					IlvGanttModel model = retrieveProjectDataModel(projectId, json, resObj, resKey);
					chartFacade.updateResources(model);
				}

				returnObjIndex++;
				resObj = (String)paramsJson.get("RESOBJ_"+returnObjIndex);
			}

			ChartFacade.getToolbar().stopProgressBar();
			ChartFacade.getChart().validate();
			forceMapRedraw(ChartFacade.getChart().getGanttModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getServerServletUrl() {
		return serverServletUrl;
	}

	public void setServerServletUrl(String serverServletUrl) {
		this.serverServletUrl = serverServletUrl;
	}

	public String getUISessionId() {
		return this.uiSessionId;
	}
	
	public void highlightactivity(String activityid) {
		ChartFacade.highlightActivity(activityid);
	}
	
	/** The classes the page's encoded data may hold: strings, numbers, dates and the collections (Properties, Maps) of them. */
	private static final ObjectInputFilter PAGE_DATA_FILTER = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*");
	
	/**
	 * Used for recreating base64-ed java objects (such as Properties or Maps). This is useful when the objects 
	 * are too large for passing as URI parameters.
	 */
	protected <T> T decodeBase64(String in) {
		// The string's bytes are base64-decoded and deserialized under PAGE_DATA_FILTER; any
		// failure, including a filter rejection, is logged and null returned, as for null input.
		// The cast to T is unchecked, so a wrong type fails only where the caller casts or assigns
		// it.
		if ( in != null ) {
			try {
				ObjectInputStream is = new ObjectInputStream(new Base64DecodeStream(new ByteArrayInputStream(in.getBytes())));
				is.setObjectInputFilter(PAGE_DATA_FILTER);
				@SuppressWarnings("unchecked")
				T data = (T)is.readObject();
				is.close();
				return data;
			} catch ( Exception e ) {
				FWMUtility.getUtility().logDebugMessage("Unable to read object data: " + in, e);
			}
		}

		return null;
	}
	
	/**
	 * Receives each event posted by handleAppletEvent; getAppletEventBus exposes it to
	 * subscribers.
	 */
	private SimpleMessageBus appletEventBus = new SimpleMessageBus();
	
	public SimpleMessageBus getAppletEventBus() { return this.appletEventBus; }
	
	/**
	 * When decode is set and the data is not blank, it is deserialized like decodeBase64 under the
	 * same filter; otherwise the raw string, possibly null or blank, is posted. A decode failure
	 * is printed and the event is still posted with null data.
	 */
	public void handleAppletEvent(String eventName, String eventData, boolean decode) {
	
		FWMUtility.getUtility().logDebugMessage("Applet Event: " + eventName);
		
		Object data = null;
		
		if ( decode && eventData != null && eventData.trim().length() > 0) {
			
			try {
				Base64DecodeStream dstream = new Base64DecodeStream(
						new ByteArrayInputStream(eventData.getBytes()));
				ObjectInputStream ois = new ObjectInputStream(dstream);
				ois.setObjectInputFilter(PAGE_DATA_FILTER);
				
				data = ois.readObject();
				ois.close();
			} catch ( UnsupportedEncodingException e ) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			data = eventData;
		}
		
		appletEventBus.postMessage(eventName, data);
	}
}
