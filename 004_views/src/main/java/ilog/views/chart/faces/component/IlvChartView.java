package ilog.views.chart.faces.component;

import ilog.views.chart.faces.IlvChartConstants;
import ilog.views.chart.faces.component.data.IlvFacesDataSource;
import ilog.views.chart.faces.dhtml.interactor.IlvChartObjectSelectedFinder;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.component.IlvBasicView;
import ilog.views.faces.dhtml.interactor.IlvObjectSelectedFinder;
import ilog.views.faces.interactor.IlvFacesInteractor;

import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * JSF chart view component. The component contains
 * a chart view on which a data source (say <code>IlvFacesDataSource</code>)
 * component can be connected.
 * <p>
 * Supported attributes:
 * <ul>
 * <li><i>id</i>
 * <li><i>interactor</i>: The interactor to which this chart will be
 * connected.
 * <li><i>dataSource</i>: The data source to be associated with this view.
 * <li><i>type</i>: the type of this chart.
 * <li><i>project</i>: the configuration file that defines the initial
 * state of the view.
 * <li><i>XZoomFactor</i>, <i>YZoomFactor</i>: the zoom factors of this chart.
 * </ul>
 */
public class IlvChartView
    extends IlvBasicView
    implements IlvChartConstants {

    /**
     * Returns the component family.
     * @return The component family.
     */
    public String getFamily() {
        // The family and the component type are both the fully qualified class name, so a subclass
        // still reports this class unless it overrides these methods.
        return IlvChartView.class.getName();
    }

    /**
     * Returns the component type.
     * @return The component type.
     */
    public static String getComponentType() {
        // Static, so it can be read without an instance. It must return the same value as
        // getFamily.
        return IlvChartView.class.getName();
    }

    /**
     * Sets the interactor ID.
     * @param interactorId The interactor ID.
     * @see #getInteractor()
     * @see #setInteractor(IlvFacesInteractor)
     * @see #getInteractorId()
     */
    public void setInteractorId(String interactorId) {
        // Only the local field is set. getInteractorId can still return a value taken from
        // INTERACTOR_ID through IlvFacesUtil.getPropertyValue, with this field as the fallback.
        this.interactorId = interactorId;
    }

    /**
     * Returns the interactor ID.
     * @return The interactor ID.
     * @see #getInteractor()
     * @see #setInteractor(IlvFacesInteractor)
     * @see #setInteractorId(String)
     */
    public String getInteractorId() {
        // The value comes from IlvFacesUtil.getPropertyValue, with the local field passed as the
        // fallback.
        return (String)IlvFacesUtil.getPropertyValue(this, INTERACTOR_ID,
                                                     interactorId);
    }

    /**
     * Sets the interactor.
     * @param interactor The interactor.
     * @see #getInteractor()
     * @see #setInteractorId(String)
     * @see #getInteractorId()
     */
    public void setInteractor(IlvFacesInteractor interactor) {
        // Setting an interactor also records its absolute id. Setting null leaves the previously
        // stored id as it was.
        this.interactor = interactor;
        if (interactor != null)
            setInteractorId(IlvFacesUtil.buildAbsoluteId((UIComponent)interactor));
    }

    /**
     * Returns the interactor.
     * @return The interactor.
     * @see #setInteractor(IlvFacesInteractor)
     * @see #setInteractorId(String)
     * @see #getInteractorId()
     */
    public IlvFacesInteractor getInteractor() {
        // Only the id is saved in saveState, so after a restore this field is empty unless
        // INTERACTOR resolves through IlvFacesUtil.getPropertyValue.
        return (IlvFacesInteractor)IlvFacesUtil.getPropertyValue(this,
                                                                 INTERACTOR,
                                                                 interactor);
    }

    /**
     * Sets the data source of this chart.
     * @param dataSource The data source.
     * @see #setDataSourceId(String)
     * @see #getDataSource()
     * @see #getDataSourceId()
     */
    public void setDataSource(IlvFacesDataSource dataSource) {
        this.dataSource = dataSource;
        if (dataSource != null) {
            // Here the plain component id is stored, whereas setInteractor stores an absolute id.
            setDataSourceId(((UIComponentBase)dataSource).getId());
        }
    }

    /**
     * Returns the data source of this chart.
     * @return The data source of this chart.
     * @see #setDataSource(IlvFacesDataSource)
     * @see #setDataSourceId(String)
     * @see #getDataSourceId()
     */
    public IlvFacesDataSource getDataSource() {
        return (IlvFacesDataSource)IlvFacesUtil.getPropertyValue(this,
                                                                 DATA_SOURCE,
                                                                 dataSource);
    }

    /**
     * Sets the type of this chart.
     * @param type The type of this (graphic) chart.
     * @see #getType()
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the type of this chart.
     * @return The type of this (graphic) chart.
     * @see #setType(String)
     */
    public String getType() {
        return (String)IlvFacesUtil.getPropertyValue(this, TYPE, type);
    }

    public double getXZoomFactor() {
        // Default is 2 when no INTERACTOR value is found for X_ZOOM_FACTOR. The primitive is boxed
        // so IlvFacesUtil can fall back to it.
        return ((Double)IlvFacesUtil.getPrimitivePropertyValue(this, X_ZOOM_FACTOR, new Double(xZoomFactor))).doubleValue();
    }

    public double getYZoomFactor() {
        return ((Double)IlvFacesUtil.getPrimitivePropertyValue(this, Y_ZOOM_FACTOR, new Double(yZoomFactor))).doubleValue();
    }

    /**
     * Marks the local value as set, because a primitive double cannot use null to mean unset.
     */
    public void setXZoomFactor(double xZoomFactor) {
        this.xZoomFactor = xZoomFactor;
        IlvFacesUtil.setPrimitiveLocalValueSet(this, X_ZOOM_FACTOR);
    }

    public void setYZoomFactor(double yZoomFactor) {
        this.yZoomFactor = yZoomFactor;
        IlvFacesUtil.setPrimitiveLocalValueSet(this, Y_ZOOM_FACTOR);
    }

    /**
     * Sets the data source ID.
     * @param dataSourceId The data source ID.
     * @see #getDataSourceId()
     * @see #getDataSource()
     * @see #setDataSource(IlvFacesDataSource)
     */
    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    /**
     * Returns the data source ID.
     * @return The data source ID.
     * @see #setDataSourceId(String)
     * @see #getDataSource()
     * @see #setDataSource(IlvFacesDataSource)
     */
    public String getDataSourceId() {
        return (String)IlvFacesUtil.getPropertyValue(this, DATA_SOURCE_ID,
                                                     dataSourceId);
    }

    /**
     * Reads the field directly, unlike the other getters, so no INTERACTOR-style property lookup
     * applies to it.
     */
    public String getClientState() {
        return clientState;
    }

    public void setClientState(String clientState) {
        this.clientState = clientState;
    }

    /**
     * Returns the configuration file for the chart that this component
     * represents.
     * @return The configuration file for the chart.
     * @see #setProject(String)
     */
    public String getProject() {
        // The key "project" is a plain literal with no constant in IlvChartConstants, so it must
        // stay in step with the one in updateModel.
        return (String)IlvFacesUtil.getPropertyValue(this, "project", project);
    }

    /**
     * Sets the configuration file for the chart that this component
     * represents.
     * @param project The configuration file to read in.
     * @see #getProject()
     */
    public void setProject(String project) {
        this.project = project;
    }

    // returns the object finder used by default for this view
    public IlvObjectSelectedFinder getDefaultObjectFinder() {
        return new IlvChartObjectSelectedFinder();
    }

    /**
     * Runs after the superclass update and pushes each local field back to its INTERACTOR,
     * DATA_SOURCE, TYPE or zoom property key. The interactor and data source objects are not
     * pushed, only their ids.
     */
    public void updateModel(FacesContext context) {
        super.updateModel(context);
        IlvFacesUtil.updateModelFromValue(context, this,
                                          INTERACTOR_ID, interactorId);
        IlvFacesUtil.updateModelFromValue(context, this,
                                          DATA_SOURCE_ID, dataSourceId);
        IlvFacesUtil.updateModelFromPrimitiveValue(context, this,
                                                   X_ZOOM_FACTOR,
                                                   new Double(xZoomFactor));
        IlvFacesUtil.updateModelFromPrimitiveValue(context, this,
                                                   Y_ZOOM_FACTOR,
                                                   new Double(yZoomFactor));
        IlvFacesUtil.updateModelFromValue(context, this, TYPE, type);
        IlvFacesUtil.updateModelFromValue(context, this, "project", project);
    }

    /**
     * The array slots are positional and must match restoreState exactly: 0 super, 1 interactorId,
     * 2 clientState, 3 dataSourceId, 4 and 5 the zoom factors as Double, 6 type, 7 project. Adding
     * a field means growing the array and changing both methods.
     */
    public Object saveState(FacesContext context) {
        Object values[] = new Object[8];
        values[0] = super.saveState(context);
        values[1] = interactorId;
        values[2] = getClientState();
        values[3] = dataSourceId;
        values[4] = new Double(xZoomFactor);
        values[5] = new Double(yZoomFactor);
        values[6] = type;
        values[7] = project;
        return values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        super.restoreState(context, values[0]);
        setInteractorId((String)values[1]);
        setClientState((String)values[2]);
        setDataSourceId((String)values[3]);
        // Assigned directly so that restoring does not mark the zoom factors as set locally.
        xZoomFactor = ((Double)values[4]).doubleValue();
        yZoomFactor = ((Double)values[5]).doubleValue();
        setType((String)values[6]);
        // Assigned directly rather than through setProject, though the effect is the same.
        project = (String)values[7];
    }

    private String interactorId;
    private IlvFacesInteractor interactor;
    private String clientState;
    private String type;
    private String dataSourceId;
    private IlvFacesDataSource dataSource;
    private double xZoomFactor = 2;
    private double yZoomFactor = 2;
    private String project;
}
