package ilog.views.chart.faces.dhtml.component;

import ilog.views.chart.IlvChart;
import ilog.views.chart.faces.dhtml.renderkit.IlvChartRenderer;
import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.internalutil.IlvPortletUtil;
import ilog.views.faces.internalutil.IlvPortletUtil.REQUEST;

import java.beans.Beans;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Chart DHTML application component.
 * 
 */
public class IlvChartDHTMLView
		extends IlvChartDHTMLViewComponent {

	private String styleSheets;
	private String styleSheet;
	/**
	 * Interval in milliseconds; 0 is the default.
	 */
	private int updateInterval = 0;
	private String component;
	private IlvChart chart;
	private boolean keepVisibleWindow;
	private String beforeSessionExpirationHandler;
	

	public String getFamily() {
		return IlvChartDHTMLView.class.getName();
	}

	/**
	 * Gets the component type.
	 * 
	 * @return the component type.
	 */
	public static String getComponentType() {
		return IlvChartDHTMLView.class.getName();
	}

	/**
	 * Default constructor.
	 */
	public IlvChartDHTMLView() {
		// Sets the default client state before the renderer type is assigned.
		setDefaultChartVisibleWindow();
		setRendererType(IlvChartRenderer.getRendererType());
	}

	/**
	 * Gets the value of property <code>chart</code>. The chart is taken from
	 * the <code>chart</code> value binding, the local value, or the session.
	 * 
	 * @return the value of property <code>chart</code>.
	 */
	public IlvChart getChart() {
		
		FacesContext ctx = FacesContext.getCurrentInstance();
		ValueBinding binding = getValueBinding("chart");
		// A "chart" value binding takes priority even when it yields null; the local field and the
		// session are then not consulted.
		if (binding != null) {
            IlvChart c= (IlvChart) binding.getValue(ctx);
            return c;
        }
		if (chart != null) {
			return chart;
		} else {
			// At design time no chart is looked up in the session.
			
			if(!Beans.isDesignTime()) {
				// The session key is "ILOGCharts_" plus the JavaScript reference of this
				// component, scoped by page id.
				IlvChart storedChart = (IlvChart) IlvFacesPageIdUtil.getSessionAttributeWithPageId("ILOGCharts_"
				        + IlvDHTMLUtil.getJSRef(this));
				return storedChart;
			} else
				return null;
		}
	}
	public void setDefaultChartVisibleWindow() {
		setClientState("CURRENT_VISIBLE_WINDOW");
	}

	public void setChart(IlvChart chart) {
		this.chart = chart;
	}

	
	public void maybeStoreChartInSession() {
		try {
			// Resolves the chart through getChart and caches the result in the local field.
			chart = getChart();
			// store the chart object in the session
			String sessionKey;
			Object oldChart;
			Object curChart;

			// In a portlet, the portlet context and session are also published under namespaced
			// "ILOGCharts_" keys.
			if (IlvPortletUtil.isPortletEnabled()) {
				FacesContext context = FacesContext.getCurrentInstance();
				// portlet specific
				String portletContext = IlvDHTMLUtil.encodeNamespace(context, "portletContext");
				IlvFacesUtil.setSessionAttribute("ILOGCharts_" + portletContext, 
						context.getExternalContext().getContext());
				String portletSession = IlvDHTMLUtil.encodeNamespace(context, "portletSession");
				IlvFacesUtil.setSessionAttribute("ILOGCharts_" + portletSession, 
						REQUEST.getPortletSession(context.getExternalContext().
								getRequest(), true));
			}
			
			if (chart != null) {
				FacesContext ctx = FacesContext.getCurrentInstance();
				if (ctx != null) {

					sessionKey = "ILOGCharts_" + IlvDHTMLUtil.getJSRef(this);
					oldChart = IlvFacesPageIdUtil.getSessionAttributeWithPageId(sessionKey);
					// The chart is stored only when it differs from the stored one; its "_data"
					// entry is then cleared so stale data is not reused.
					if (chart != null && !chart.equals(oldChart)) {
						curChart = chart;
						IlvFacesPageIdUtil.setSessionAttributeWithPageId(sessionKey, curChart);
						IlvFacesPageIdUtil.setSessionAttributeWithPageId(sessionKey
								+ "_data", null);
					} 
				} else {
					// Lands in the catch below, so a missing FacesContext just skips storing.
					throw new NullPointerException();
				}
			} 
		} catch (Exception e) {
			// failures to store the chart are ignored
		}
	}

	/**
	 * 
	 * @param sheets
	 *            A whitespace separated list of stylesheet urls.
	 */
	public void setStyleSheets(String sheets) {
		styleSheets = sheets;
	}

	/**
	 * 
	 * @param sheet
	 *            The url of the external stylesheet. The url may be relative.
	 */
	public void setStyleSheet(String sheet) {
		styleSheet = sheet;
	}

	/**
	 * 
	 * @return the whitespace separated list of stylesheet urls or
	 *         <code>null</code>
	 */
	public String getStyleSheets() {
		return (String) IlvFacesUtil.getPropertyValue(this, "styleSheets", this.styleSheets);
	}

	/**
	 * 
	 * @return the url of the external stylesheet or <code>null</code>
	 */
	public String getStyleSheet() {
		return (String) IlvFacesUtil.getPropertyValue(this, "styleSheet", this.styleSheet);
	}

	/**
	 * Gets the refreshing delay between two updates of the client chart.
	 * 
	 * @return updating delay of the client chart in milliseconds
	 */
	public int getUpdateInterval() {
		return ((Integer) IlvFacesUtil.getPrimitivePropertyValue(this, "updateInterval", new Integer(
				updateInterval))).intValue();
	}

	/**
	 * Sets the refreshing delay between two updates of the client chart.
	 * 
	 * @param updateInterval
	 *            updating delay of the client chart in milliseconds
	 */
	public void setUpdateInterval(int updateInterval) {
		this.updateInterval = updateInterval;
		IlvFacesUtil.setPrimitiveLocalValueSet(this, "updateInterval");
	}
	/**
	 * Sets the id of a component to decorate.
	 * 
	 * @param component the id of a component to decorate.
	 */
	public void setComponent(String component) {
		this.component = component;
	}
	/**
	 * Returns the id of a component to decorate.
	 * 
	 * @return the id of a component to decorate.
	 */
	public String getComponent() {
		return (String) IlvFacesUtil.getPropertyValue(this, "component", this.component);
	}
	
     /**
      * Returns the keepVisibleWindow property, which decides whether the
      * visible window of the chart is kept when the page is changed.
      */
     public boolean isKeepVisibleWindow()
     {
        return ((Boolean) IlvFacesUtil.getPrimitivePropertyValue(this, "keepVisibleWindow", keepVisibleWindow)).booleanValue();
     }


    /**
     * Sets whether the visible window of the chart is kept when the page
     * is changed.
     */
    public void setKeepVisibleWindow(boolean keep)
     
    {
        this.keepVisibleWindow = keep;
        IlvFacesUtil.setPrimitiveLocalValueSet(this, "keepVisibleWindow");
    }
    
    /*
     * Return the BeforeSessionExpirationHandler.
     * Return a javascript function.
     */
	public String getBeforeSessionExpirationHandler() {
		return (String) IlvFacesUtil.getPropertyValue(this, "beforeSessionExpirationHandler", beforeSessionExpirationHandler);
	}
	
	/**
	 * Sets the beforeSessionExpirationHandler property with a javascript
	 * function called before the session expires.
	 * 
	 * @param func
	 *            the javascript function
	 */
	public void setBeforeSessionExpirationHandler(String func) {
		beforeSessionExpirationHandler = func;
	}
	
    /**
     * this is a Jsf method. 
     * When the method is called you can get the new values of the attributes.
     */
    public void updateModel(FacesContext context)
    {
        super.updateModel(context);
        
        IlvFacesUtil.updateModelFromValue(context, this, "styleSheets", styleSheets);
        IlvFacesUtil.updateModelFromValue(context, this, "styleSheet", styleSheet);
        IlvFacesUtil.updateModelFromPrimitiveValue(context, this, "updateInterval", new Integer(updateInterval));
        IlvFacesUtil.updateModelFromValue(context, this, "component", component);
        IlvFacesUtil.updateModelFromPrimitiveValue(context, this, "keepVisibleWindow", keepVisibleWindow);
        IlvFacesUtil.updateModelFromValue(context, this, "beforeSessionExpirationHandler", beforeSessionExpirationHandler);    
    }

    /**
     * Used to save the values in order to reinsert them after the rendering step.
     */
    public Object saveState(FacesContext context)
    {
        // Slot order must match restoreState: 0 super, 1 styleSheets, 2 styleSheet, 3
        // updateInterval, 4 component, 5 keepVisibleWindow, 6 beforeSessionExpirationHandler. The
        // chart itself is not saved.
        Object[] values = new Object[7];
        values[0] = super.saveState(context);
               
        values[1] = styleSheets;
        values[2] = styleSheet;
        values[3] = new Integer(updateInterval);
        values[4] = component;
        values[5] = keepVisibleWindow;
        values[6] = beforeSessionExpirationHandler;
                
        
        return values;
    }

  /**
   * Used to update the values of the component.
   */
    public void restoreState(FacesContext context, Object state)
    {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        
        styleSheets = (String)values[1];
        styleSheet  = (String)values[2];
        // Fields are assigned directly, so primitives restored here are not marked as locally set.
        updateInterval = ((Integer)values[3]).intValue();
        component = (String)values[4];
        keepVisibleWindow = ((Boolean) values[5]).booleanValue();
        beforeSessionExpirationHandler = (String)values[6];
    }
}
