package ilog.views.chart.faces.dhtml.component;

import ilog.views.chart.faces.IlvChartConstants;
import ilog.views.chart.faces.dhtml.renderkit.IlvChartOverviewRenderer;
import ilog.views.faces.IlvFacesConstants;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.component.IlvBasicViewHelper;
import ilog.views.faces.dhtml.IlvDHTMLConstants;

import java.awt.Color;

import javax.faces.context.FacesContext;

/**
 * Chart DHTML Overview component.
 * 
 */
public class IlvChartDHTMLOverview extends IlvBasicViewHelper 
	implements IlvChartConstants, IlvDHTMLConstants {
	
	private String message;
	private boolean autoRefresh;
	/**
	 * Defaults come from field initializers, so an unset property still reads a value; line width
	 * starts at 2.
	 */
	private Color lineColor = IlvFacesConstants.DEFAULT_LINE_COLOR;
	private int lineWidth = 2;
	private String waitingImage;
	private boolean resizable;

    /**
     * Resizable default value set to false.
     */
    public static final Boolean RESIZABLE_DEFAULT_VALUE=Boolean.FALSE;

	/**
	 * Creates a <code>IlvChartDHTMLOverview</code> object.
	 */
	public IlvChartDHTMLOverview() {
		setRendererType(IlvChartOverviewRenderer.getRendererType());
	}

	/**
	 * Gets the component type.
	 * 
	 * @return the component type.
	 */
	public static String getComponentType() {
		return IlvChartDHTMLOverview.class.getName();
	}

	/**
	 * Gets the component family.
	 * 
	 * @return the component family.
	 */
	public String getFamily() {
		return IlvChartDHTMLOverview.class.getName();
	}

	/**
	 * Gets the line width of the overview.
	 * 
	 * @return the line width
	 */
	public int getLineWidth() {
		// A value binding wins; otherwise the local int is used, boxed for the lookup.
		return ((Integer) IlvFacesUtil.getPrimitivePropertyValue(this, "lineWidth", new Integer(
				lineWidth))).intValue();
	}

	/**
	 * Sets the line width of the overview.
	 * 
	 * @param width
	 *            the line width.
	 */
	public void setLineWidth(int width) {
		lineWidth = width;
		// Primitive setters also mark the property as locally set, since a primitive field cannot
		// hold null to show it is unset.
		IlvFacesUtil.setPrimitiveLocalValueSet(this,"lineWidth");
	}

	/**
	 * Gets the line color of the overview border.
	 * 
	 * @return the line color
	 */
	public Color getLineColor() {
		return (Color) IlvFacesUtil.getPropertyValue(this, "lineColor", lineColor);
	}

	/**
	 * Sets the line color of the overview border.
	 * 
	 * @param color
	 *            the line color
	 */
	public void setLineColor(Color color) {
		lineColor = color;
	}

	/**
	 * Returns whether or not the overview automatically refreshes itself
	 * 
	 */
	public boolean isAutoRefresh() {
		return ((Boolean) IlvFacesUtil.getPrimitivePropertyValue(this, "autoRefresh", autoRefresh))
				.booleanValue();
	}

	/**
	 * Sets if the auto refresh is enabled
	 * 
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		IlvFacesUtil.setPrimitiveLocalValueSet(this,"autoRefresh");
	}

	/**
	 * Gets the message shown when the data of the overview is loading
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return (String) IlvFacesUtil.getPropertyValue(this, "message", message);
	}

	/**
	 * Sets the message shown when the data of the overview is loading
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Gets the image shown when the data of the overview is loading
	 * 
	 * @return the image url
	 */
	public String getWaitingImage() {
		return (String) IlvFacesUtil.getPropertyValue(this, "waitingImage", waitingImage);
	}

	/**
	 * Sets the image shown when the data of the overview is loading
	 * 
	 * @param imageURL
	 *            the image url
	 */
	public void setWaitingImage(String imageURL) {
		waitingImage = imageURL;
	}
	
     /**
     * Returns the resizable property. If the overview is resizable the surface is elastic.
     */
    public boolean isResizable()
    {
       return ((Boolean) IlvFacesUtil.getPrimitivePropertyValue(this, "resizable", resizable)).booleanValue();
    }


    /**
     * Sets the resizable property.
     */
    public void setResizable(boolean resizable)
    { 
        this.resizable = resizable;
        IlvFacesUtil.setPrimitiveLocalValueSet(this,"resizable");
    }
    
    /**
     * this is a Jsf method. 
     * When the method is called you can get the new values of the attributes.
     */
    public void updateModel(FacesContext context)
    { 
        super.updateModel(context);
        IlvFacesUtil.updateModelFromValue(context, this, "waitingImage", waitingImage);
        IlvFacesUtil.updateModelFromPrimitiveValue(context, this, "autoRefresh", autoRefresh);
        IlvFacesUtil.updateModelFromValue(context, this, "lineColor", lineColor);
        IlvFacesUtil.updateModelFromPrimitiveValue(context, this, "lineWidth", new Integer(lineWidth));
        IlvFacesUtil.updateModelFromValue(context, this, "message", message);
        IlvFacesUtil.updateModelFromPrimitiveValue(context, this, "resizable", resizable);
    }
    
    /**
     * Used to save the values in order to reinsert them after the rendering step.
     */
    public Object saveState(FacesContext context)
    { 
        // Slot order must match restoreState: 0 super, 1 waitingImage, 2 lineColor, 3 lineWidth, 4
        // autoRefresh, 5 message, 6 resizable.
        Object[] values = new Object[7];
        values[0] = super.saveState(context);
        values[1] = waitingImage;
        values[2] = lineColor;
        values[3] = new Integer(lineWidth);
        // Booleans are autoboxed into the array.
        values[4] = autoRefresh;
        values[5] = message;
        values[6]=resizable;
        return values;
    }

    /**
     *Used to update the values of the component.
     */
    public void restoreState(FacesContext context, Object state)
    {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        setWaitingImage((String) values[1]);
        setLineColor((Color) values[2]);
        // Going through the primitive setters marks these properties as locally set again after a
        // restore.
        setLineWidth(((Integer) values[3]).intValue());
        setAutoRefresh(((Boolean) values[4]).booleanValue());
        setMessage((String) values[5]);
        // Assigned directly, so resizable is not marked as locally set by the restore, unlike
        // lineWidth and autoRefresh.
        resizable=(Boolean) values[6];
    }
}
