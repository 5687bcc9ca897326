package ilog.views.chart.faces.dhtml.component;

import ilog.views.chart.faces.component.IlvChartView;
import ilog.views.chart.faces.dhtml.IlvFacesChartImageMapGenerator;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.dhtml.component.IlvDHTMLHelper;
import ilog.views.faces.dhtml.component.IlvDHTMLHelperImpl;

import java.awt.Color;

import javax.faces.context.FacesContext;

/**
 * Base class for components that display the chart in DHTML, such as the
 * IlvChartDHTMLView component.
 * 
 */
public abstract class IlvChartDHTMLViewComponent extends IlvChartView
        implements IlvDHTMLHelper {

    /**
     * Created during field initialization, before the subclass constructor body runs; an override
     * of createDHTMLHelper must not rely on subclass fields.
     */
    private IlvDHTMLHelper dhtmlHelper = createDHTMLHelper();

    /**
     * Override to supply a different helper; it receives this component.
     */
    protected IlvDHTMLHelper createDHTMLHelper() {
        return new IlvDHTMLHelperImpl(this);
    }

    private Color backgroundColor = null;
    private boolean generateImageMap = false;
    private boolean imageMapVisible = false;
    private String onImageLoaded;
    private String onCapabilitiesLoaded;
    private String errorMessage;
    private IlvFacesChartImageMapGenerator imageMapGenerator;
    private String imageMapGeneratorClass;
    private boolean resizable;
    /**
     * Default value for resizable attribute set to false.
     */
    public static final Boolean RESIZABLE_DEFAULT_VALUE=Boolean.FALSE;
    private boolean accessible;
    private String hotkeys;
    /**
     * Default value for accessible attribute set to false.
     */
    public static final Boolean ACCESSIBLE_DEFAULT_VALUE=Boolean.FALSE;

    /**
     * Sets whether or not an image map should be generated. An image map is a
     * set of regions of a rendered image. Each of these regions is associated
     * to either a URL or JavaScript code.
     * 
     * @param generateImageMap
     */
    public void setGenerateImageMap(boolean generateImageMap) {
        this.generateImageMap = generateImageMap;
        IlvFacesUtil.setPrimitiveLocalValueSet(this, "generateImageMap");
    }

    /**
     * Gets whether or not an image map should be generated. An image map is a
     * set of regions of a rendered image. Each of these regions is associated
     * to either a URL or JavaScript code.
     * 
     * @return true if an image map should be generated
     */
    public boolean isGenerateImageMap() {
        return ((Boolean) IlvFacesUtil.getPrimitivePropertyValue(this, "generateImageMap",
                generateImageMap)).booleanValue();
    }

    /**
     * Sets the background color of the chart.
     * 
     * @param backgroundColor the background color
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Gets the background color of the chart.
     * 
     * @return the background color
     */
    public Color getBackgroundColor() {
        return (Color) IlvFacesUtil.getPropertyValue(this, "backgroundColor", backgroundColor);
    }

    /**
     * Returns whether the image map is made visible
     */
    public boolean isImageMapVisible() {
        return ((Boolean) IlvFacesUtil.getPrimitivePropertyValue(this, "imageMapVisible",
                imageMapVisible)).booleanValue();
    }

    /**
     * Displays or hides the image map.
     * 
     * @param modeVisible <code>true</code> to display the image map,
     *        <code>false</code> otherwise.
     */
    public void setImageMapVisible(boolean modeVisible) {
        this.imageMapVisible = modeVisible;
        IlvFacesUtil.setPrimitiveLocalValueSet(this, "imageMapVisible");
    }

    /**
     * Retrieves the image map generator.
     * 
     * @return the generator
     */
    public IlvFacesChartImageMapGenerator getImageMapGenerator() {
        return (IlvFacesChartImageMapGenerator) IlvFacesUtil.getPropertyValue(this,
                "imageMapGenerator", imageMapGenerator);
    }

    /**
     * Sets the image map generator used to generate the image map.
     * 
     * @param imageMapGenerator
     */
    public void setImageMapGenerator(IlvFacesChartImageMapGenerator imageMapGenerator) {
        this.imageMapGenerator = imageMapGenerator;
    }

    /**
     * Retrieves the image map generator class name.
     * 
     * @return the generator class name
     */
    public String getImageMapGeneratorClass() {
        return (String) IlvFacesUtil.getPropertyValue(this, "imageMapGeneratorClass",
                imageMapGeneratorClass);
    }

    /**
     * Sets the image map generator class name. The class must extend from
     * {@link IlvFacesChartImageMapGenerator}
     * 
     * @param imageMapGeneratorClassName
     *            the name of an image map generator class
     */
    public void setImageMapGeneratorClass(String imageMapGeneratorClassName) {
        this.imageMapGeneratorClass = imageMapGeneratorClassName;
    }

    /**
     * Get the JavaScript code that will be evaluated when the capabilities are loaded from the server.
     * 
     * @return the JavaScript code as a String
     * 
     */
    public String getOnCapabilitiesLoaded() {
        return (String) IlvFacesUtil.getPropertyValue(this, "onCapabilitiesLoaded", onCapabilitiesLoaded);
    }

    /**
     * Get the JavaScript code that will be evaluated after the image is loaded from the server.
     * 
     * @return the JavaScript code as a String
     * 
     */
    public String getOnImageLoaded() {
        return (String) IlvFacesUtil.getPropertyValue(this, "onImageLoaded", onImageLoaded);
    }

    /**
     * Sets the JavaScript code that will be evaluated when the capabilities are loaded from the server.
     * 
     * @param code the JavaScript code
     * 
     */
    public void setOnCapabilitiesLoaded(String code) {
        onCapabilitiesLoaded = code;
    }

    /**
     * Sets the JavaScript code that will be evaluated after the image is loaded from the server.
     * 
     * @param code the JavaScript code
     * 
     */
    public void setOnImageLoaded(String code) {
        onImageLoaded = code;
    }

    /**
     * Image format, servlet and waiting image are held by the helper, not by fields of this class.
     */
    public String getImageFormat() {
        return dhtmlHelper.getImageFormat();
    }

    public String getServlet() {
        return dhtmlHelper.getServlet();
    }

    public String getServletClass() {
        return dhtmlHelper.getServletClass();
    }

    public String getServletURL() {
        return dhtmlHelper.getServletURL();
    }

    public String getWaitingImage() {
        return dhtmlHelper.getWaitingImage();
    }

    public void setImageFormat(String imageFormat) {
        dhtmlHelper.setImageFormat(imageFormat);
    }

    /**
     * Setting the servlet is the same as setting the value, which updates both the helper and the
     * superclass.
     */
    public void setServlet(String servlet) {
        setValue(servlet);
    }

    public void setServletClass(String servletClass) {
        dhtmlHelper.setServletClass(servletClass);
    }

    public void setServletURL(String servletURL) {
        dhtmlHelper.setServletURL(servletURL);
    }

    /**
     * The helper is updated before the superclass value.
     */
    public void setValue(Object v) {
        dhtmlHelper.setValue(v);
        super.setValue(v);
    }

    public void setWaitingImage(String imageURL) {
        dhtmlHelper.setWaitingImage(imageURL);
    }

    /**
     * Returns the error message if an error happens
     * 
     * @return the error message
     */
    public String getErrorMessage() {
        return (String) IlvFacesUtil.getPropertyValue(this, "errorMessage", errorMessage);
    }

    /**
     * Sets the error message
     * 
     * @param message
     *            the error message
     */
    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    /**
     * Returns the resizable property. If the chart is resizable the surface is elastic.
     */
    public boolean isResizable()
    {
       return ((Boolean) IlvFacesUtil.getPrimitivePropertyValue(this, "resizable", resizable)).booleanValue();
    }

    /**
     * When resizable property is set to true, the surface is elastic.
     */
    public void setResizable(boolean resizable) 
    { 
        this.resizable = resizable;
        IlvFacesUtil.setPrimitiveLocalValueSet(this, "resizable");
    }
    
    /**
     * Returns the accessible property. The default value is false.
     * Set this property to true if you intend the chart component
     * to be accessed via screen reader.
     */
    public boolean isAccessible()
    {
       return ((Boolean) IlvFacesUtil.getPrimitivePropertyValue(this, "accessible", accessible)).booleanValue();
    }

    /**
     * This property allows the chart to generate an accessible version of itself.
     */
    public void setAccessible(boolean accessible) 
    { 
        this.accessible = accessible;
        IlvFacesUtil.setPrimitiveLocalValueSet(this, "accessible");
    }

	/**
	 * @return the hot keys
	 */
	public String getHotkeys() {
		// Uses the value binding for hotkeys when one is set, otherwise the field.
		return (String) IlvFacesUtil.getPropertyValue(this, "hotkeys", hotkeys);
	}

	/**
	 * @param hotkeys the hot keys
	 */
	public void setHotkeys(String hotkeys) {
		this.hotkeys = hotkeys;
	}

	public void updateModel(FacesContext context) {

		super.updateModel(context);
		// The helper updates its own properties after the superclass.
		dhtmlHelper.updateModel(context);

		IlvFacesUtil.updateModelFromValue(context, this, "backgroundColor",
				backgroundColor);
		IlvFacesUtil.updateModelFromPrimitiveValue(context, this,
				"generateImageMap", generateImageMap);
		IlvFacesUtil.updateModelFromPrimitiveValue(context, this,
				"imageMapVisible", imageMapVisible);
		IlvFacesUtil.updateModelFromValue(context, this,
				"onCapabilitiesLoaded", onCapabilitiesLoaded);
		IlvFacesUtil.updateModelFromValue(context, this, "onImageLoaded",
				onImageLoaded);
		IlvFacesUtil.updateModelFromValue(context, this, "errorMessage",
				errorMessage);
		IlvFacesUtil
				.updateModelFromPrimitiveValue(context, this, "resizable", resizable);
		IlvFacesUtil.updateModelFromPrimitiveValue(context, this, "accessible",
				accessible);
		IlvFacesUtil.updateModelFromValue(context, this, "hotkeys", hotkeys);
		IlvFacesUtil.updateModelFromValue(context, this, "imageMapGenerator",
				imageMapGenerator);
		IlvFacesUtil.updateModelFromValue(context, this,
				"imageMapGeneratorClass", imageMapGeneratorClass);
	}

	public Object saveState(FacesContext context) {
		// Slot order must match restoreState: 0 super, 1 helper state, then the local properties
		// through 12 hotkeys.
		Object[] var = new Object[13];
		var[0] = super.saveState(context);
		// The helper state is nested as a single slot and handed back to the helper on restore.
		var[1] = dhtmlHelper.saveState(context);
		var[2] = backgroundColor;
		var[3] = generateImageMap;
		var[4] = imageMapVisible;
		var[5] = onCapabilitiesLoaded;
		var[6] = onImageLoaded;
		var[7] = errorMessage;
		var[8] = resizable;
		var[9] = imageMapGenerator;
		var[10] = imageMapGeneratorClass;
		var[11] = accessible;
		var[12] = hotkeys;
		return (var);
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] var = (Object[]) state;
		super.restoreState(context, var[0]);
		dhtmlHelper.restoreState(context, var[1]);
		setBackgroundColor((Color) var[2]);
		// These go through setters and are marked locally set; from slot 8 on, fields are assigned
		// directly and are not.
		setGenerateImageMap(((Boolean) var[3]).booleanValue());
		setImageMapVisible(((Boolean) var[4]).booleanValue());
		setOnCapabilitiesLoaded((String) var[5]);
		setOnImageLoaded((String) var[6]);
		setErrorMessage((String) var[7]);
		resizable = ((Boolean) var[8]).booleanValue();
		imageMapGenerator = (IlvFacesChartImageMapGenerator) var[9];
		imageMapGeneratorClass = (String) var[10];
		accessible = ((Boolean) var[11]).booleanValue();
		hotkeys = (String) var[12];
	}
}
