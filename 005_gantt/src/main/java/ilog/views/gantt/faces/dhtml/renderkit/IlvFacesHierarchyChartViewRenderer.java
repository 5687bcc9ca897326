/*
 * Abstract base renderer for the hierarchy chart view: it creates the client proxy, writes and
 * reads its properties, and keeps the server-side chart in step with the view's data attribute.
 * emitJSCreation registers the chart in the session under "ILOGGanttChart" plus the JS reference,
 * scoped by page id. emitJSSetProperties calls syncChartData, which compares the view's data with
 * the copy kept under that key plus "_data" and, when they differ, loads it into the chart through
 * applyData. Every change to the chart's project or model runs through
 * IlvServletThreadUtil.invokeAndWait. Visible interval dates go to the browser as comma-separated
 * fields built by formatDate and come back through DateDecoder in the same layout.
 */
package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.component.IlvBasicView;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLDecoder;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLViewRenderer;
import ilog.views.faces.dhtml.renderkit.IlvDependencyManager;
import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;
import ilog.views.faces.internalutil.IlvPortletUtil;
import ilog.views.faces.internalutil.IlvPortletUtil.REQUEST;
import ilog.views.faces.internalutil.IlvResourceUtil;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.faces.component.IlvFacesHierarchyChartView;
import ilog.views.gantt.faces.component.data.IlvFacesGanttDataSource;
import ilog.views.gantt.faces.component.internal.IlvFacesHierarchyChartCleaner;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;
import ilog.views.gantt.faces.dhtml.renderkit.internal.IlvFacesGanttScriptDescriptor;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.project.IlvGanttDataSource;
import ilog.views.gantt.project.IlvGanttXMLDataSource;
import ilog.views.gantt.servlet.internal.IlvGanttServletUtil;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.servlet.IlvServletRunnable;
import ilog.views.util.servlet.IlvServletThreadUtil;
import ilog.views.util.styling.IlvStylingException;
import ilog.views.util.time.IlvCalendarFactory;

import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.servlet.ServletException;

/**
 * The DHTML renderer for the Faces DHTML hierarchy chart view.
 */
public abstract class IlvFacesHierarchyChartViewRenderer
        extends IlvDHTMLViewRenderer
        implements IlvFacesDHTMLGanttConstants {

    public IlvScriptDescriptor getScriptDescriptor() {
        return IlvFacesGanttScriptDescriptor.instance;
    }

    /**
     * Emits the Javascript to create the component.
     * 
     * @param context
     *            An instance of the JavaServer Faces context.
     * @param component
     *            The component associated with this renderer.
     * @throws IOException
     *             Thrown when the JavaScript cannot be emitted.
     */
    protected void emitJSCreation(FacesContext context, UIComponent component)
            throws IOException {
        // When the chart object differs from the one in the session, registerChart also resets the
        // "_data" slot to null, so the next syncChartData call treats the view's data as new.
        registerChart(context, component);
        // Write the proxy creation
        IlvDHTMLResponseWriter writer =
                new IlvDHTMLResponseWriter(context, component);
        Date vStartDate =
                (Date) component.getAttributes().get("startVisibleInterval");
        Date vEndDate =
                (Date) component.getAttributes().get("endVisibleInterval");
        // The flag tells the client whether both bounds were given; formatDate turns a null date
        // into an empty string, so a missing bound still fills its argument position.
        boolean withVisibleInterval = vStartDate != null && vEndDate != null;
        // Arguments are positional: reference node, width, height, divider location, start, end,
        // flag. The width, height and dividerLocation attributes are converted with toString, so
        // they must be set.
        writer.writeJSProxyCreation("IlvHierarchyChartViewProxy",
                new String[] {
                        getReferenceNodeRef(context, component),
                        component.getAttributes().get("width").toString(),
                        component.getAttributes().get("height").toString(),
                        component.getAttributes().get("dividerLocation").toString(),
                        formatDate(vStartDate), formatDate(vEndDate),
                        withVisibleInterval + ""
                });
    }

    /**
     * Emits the proxy properties to set at runtime.
     * 
     * @param context
     *            An instance of the JavaServer Faces context.
     * @param component
     *            The component associated with this renderer.
     * @throws IOException
     *             Thrown when the properties cannot be written.
     */
    @Override
    protected void emitJSSetProperties(FacesContext context,
            UIComponent component) throws IOException {
        IlvDHTMLResponseWriter writer =
                new IlvDHTMLResponseWriter(context, component);
        
        // The sync runs before any property is written because its result decides below whether
        // dataSourceId and project are sent to the client.
        boolean synched = syncChartData(context, component);
        final IlvFacesHierarchyChartView cmp =
            (IlvFacesHierarchyChartView) component;
        
        boolean editable = cmp.isEditable();
        // The server-side chart's editing permission is set from the view's editable flag on every
        // render.
        IlvGanttServletUtil.setEditingAllowed(cmp.getChart(), editable);
        
        super.emitJSSetProperties(context, component);

        if (IlvPortletUtil.isPortletEnabled()) {
            writer.writeJSStringProperty("namespace",
                    IlvDHTMLUtil.encodeNamespace(context, ""));
        }
        writer.writeJSDependencyProperty("tableInteractor");
        writer.writeJSDependencyProperty("sheetInteractor");
        writer.writeJSPrimitiveProperty("zoomFactor",
                IlvFacesHierarchyChartView.ZOOM_FACTOR_DEFAULT_VALUE);

        // When the chart has already been loaded on the server, the client gets neither
        // dataSourceId nor project; they are sent only when the sync did not load the data, for
        // instance when the data string is taken as a data source id or an exception occurred.
        if (!synched) {
            writer.writeJSSessionAttributeStringProperty("dataSourceId");
            writer.writeJSStringProperty("project");
        }

        writer.writeJSStringProperty("styleSheets");
        writer.writeJSStringProperty("styleSheet");

        writer.writeJSProperty("sheetHScrollable");
        writer.writeJSProperty("sheetVScrollable");
        writer.writeJSProperty("splitterArrowsVisible");
    }

    
    /**
     * Loads the view's data into the chart according to its type and returns true when the chart
     * then holds it. Strings ending in ".igpr" are opened as a project, ".xml" or ".sdxl" are read
     * into a new default model, and any other string becomes the view's dataSourceId. A plain
     * IlvGanttDataSource is read into a new model; an IlvGanttModel or the model of an
     * IlvFacesGanttDataSource is set directly. Any other type returns false and stores nothing.
     * Exceptions propagate to syncChartData.
     */
    private boolean applyData(final FacesContext  context,
                              final IlvFacesHierarchyChartView  view,
                              final Object value) throws Exception{
        boolean synched = false;
        final IlvHierarchyChart chart = view.getChart();
        if (value instanceof String) {
            // The data is specified as a string
            final String cmpData = (String) value;
            
                // For example "plan.igpr" takes the project branch, "tasks.sdxl" the XML branch,
                // and "mySource" the data source id branch.
                if (cmpData.endsWith(".igpr")) {
                    // The data is a project
                    URL proj =
                            new URL(IlvResourceUtil.getAbsoluteURL((String) value));
                    if (proj != null) {
                        URL projProp = chart.getProject();
                        // The project is reloaded only when the chart has none or a different URL.
                        // The result is synched in both cases, but the session copy is only
                        // updated after a reload.
                        if (projProp == null
                                || (projProp != null && !projProp.equals(proj))) {
                            final URL projectUrl = proj;
                            // The styling exception from setProject is wrapped in a
                            // ServletException because run may only throw IOException or
                            // ServletException.
                            IlvServletThreadUtil.invokeAndWait(new IlvServletRunnable() {
    
                                public void run() throws IOException, ServletException {
                                    try {
                                        chart.setProject(projectUrl);
                                    } catch (IlvStylingException ex) {
                                        throw new ServletException(ex);
                                    }
                                }
                            });
                            storeSessionData(view, value);
                        }
                        synched = true;
                    }
                } else if (cmpData.endsWith(".xml") || cmpData.endsWith(".sdxl")) {
                    // The data is an XML file
                    URL dataURL =
                            new URL(IlvResourceUtil.getAbsoluteURL((String) value));
                    if (dataURL != null) {
                        IlvDefaultGanttModel ch_model =
                                new IlvDefaultGanttModel();
                        IlvGanttXMLDataSource dataSource =
                                new IlvGanttXMLDataSource();
                        dataSource.setDataURL(dataURL);
                        // The XML file is read completely on the calling thread; only the model
                        // swap is handed to invokeAndWait.
                        dataSource.read(ch_model);
                        final IlvGanttModel model = ch_model;
                        IlvServletThreadUtil.invokeAndWait(new IlvServletRunnable() {
    
                            public void run() throws IOException, ServletException {
                                chart.setGanttModel(model);
                            }
                        });
                        storeSessionData(view, value);
                        synched = true;
                    }
                } else {
                    // The string is kept as a data source id, and synched stays false so that
                    // emitJSSetProperties sends dataSourceId and project to the client.
                    view.setDataSourceId(cmpData);
                    storeSessionData(view, value);
                    synched = false;
                }
                
        } else if (value instanceof IlvGanttDataSource) {
            IlvDefaultGanttModel dsModel = new IlvDefaultGanttModel();
            ((IlvGanttDataSource) value).read(dsModel);
            final IlvGanttModel model = dsModel;
            IlvServletThreadUtil.invokeAndWait(new IlvServletRunnable() {
                public void run() throws IOException, ServletException {
                    chart.setGanttModel(model);
                }
            });
            storeSessionData(view, value);
            synched = true;
        } else if (value instanceof IlvGanttModel) {
            // The data is a chart model
            IlvGanttModel cmpModel = chart.getGanttModel();
            final IlvGanttModel newModel = (IlvGanttModel) value;
            // The model is replaced only when it differs by equals from the chart's current one;
            // an equal model still counts as synched.
            if (cmpModel == null
                    || (cmpModel != null && !cmpModel.equals(newModel))) {
                IlvServletThreadUtil.invokeAndWait(new IlvServletRunnable() {
                    public void run() throws IOException, ServletException {
                        chart.setGanttModel(newModel);
                    }
                });
                storeSessionData(view, value);
            }
            synched = true;
        } else if (value instanceof IlvFacesGanttDataSource) {
            // The data is a data source
            IlvGanttModel cmpModel = chart.getGanttModel();
            final IlvGanttModel newModel =
                    ((IlvFacesGanttDataSource) value).getValue();
            // Same rule as for a plain model, applied to the model held by the Faces data source.
            if (cmpModel == null
                    || (cmpModel != null && !cmpModel.equals(newModel))) {
                IlvServletThreadUtil.invokeAndWait(new IlvServletRunnable() {
                    public void run() throws IOException, ServletException {
                        chart.setGanttModel(newModel);
                    }
                });
                storeSessionData(view, value);
            }
            synched = true;
        }
        return synched;
    }
    
    /**
     * Store data in session
     * @param component the view
     * @param data the data to store
     */
    private void storeSessionData(UIComponent component, Object data) {
        // The key matches the "_data" slot that registerChart creates and resets;
        // IlvFacesPageIdUtil scopes it to the current page.
        String jsRef = "ILOGGanttChart" + IlvDHTMLUtil.getJSRef(component);
        IlvFacesPageIdUtil.setSessionAttributeWithPageId(
                jsRef + "_data", data);
    }

    /**
     * Load data from session
     * @param component the view
     * @return the data loaded from session or null if none
     */
    private Object loadSessionData(UIComponent component) {
        String jsRef = "ILOGGanttChart" + IlvDHTMLUtil.getJSRef(component);
        return IlvFacesPageIdUtil.getSessionAttributeWithPageId(jsRef
                + "_data");
    }
    /**
     * Synchronize the chart model with the data of the view
     * @param context the FacesContext
     * @param component the view
     * @return true if hierarchy chart model is synchronized with data
     */
    private boolean syncChartData(FacesContext context, UIComponent component) {
        boolean synched = false;
        final IlvFacesHierarchyChartView view = (IlvFacesHierarchyChartView) component;
        Object data = ((IlvBasicView) view).getData();
        
        Object cmpData = loadSessionData(view);
        try {
            // Four cases. With no data, the chart model is cleared and the slot emptied only if
            // something was stored, and the result is false. With data but nothing stored, or data
            // that differs by equals from the stored copy, applyData runs. With equal data, the
            // chart is left untouched and the result is true.
            if (data == null) {
                // The attribute data has not been set: clear the chart model
                // if data was previously stored.
                if (cmpData != null) {
                    IlvServletThreadUtil.invokeAndWait(new IlvServletRunnable() {
                        public void run() {
                            view.getChart().setGanttModel(null);
                        }
                        
                    });
                    storeSessionData(view, null);
                }
            } else if (cmpData == null){
                // No session data is present, so we need to update the data and the session
                synched = applyData(context, view, data);
            } else if (data.equals(cmpData)){
                // We already have the correct data
                synched = true;
            } else {
                // The data has been modified, so we need to update the data and the session
                synched = applyData(context, view, data);
            }
        } catch (Exception e) {
            // Errors are only reported
            e.printStackTrace();
        }
        // If applyData threw, synched is still false here, so the client is sent dataSourceId and
        // project.
        return synched;
    }

    /**
     * Resolves the main dependency.
     * 
     * @param component
     *            The component associated to this renderer.
     * @param manager
     *            This object is used to track resolved dependencies.
     */
    @Override
    protected void resolveDependencies(UIComponent component,
            IlvDependencyManager manager) {
        // Each dependency is resolved twice: once through the value-binding variant of its id
        // attribute and once from the plain id attribute value.
        super.resolveDependencies(component, manager);
        resolveVBDependency(component, "tableInteractor", "tableInteractorId",
                manager);
        resolveDependency(component, "tableInteractor", (String) component.getAttributes()
                .get("tableInteractorId"), manager);
        resolveVBDependency(component, "sheetInteractor", "sheetInteractorId",
                manager);
        resolveDependency(component, "sheetInteractor", (String) component.getAttributes()
                .get("sheetInteractorId"), manager);
        resolveVBDependency(component, "dataSource", "dataSourceId", manager);
        resolveDependency(component, "dataSource", (String) component.getAttributes()
                .get("dataSourceId"), manager);
    }

    /**
     * Renders the facets.
     * 
     * @param context
     *            An instance of the JavaServer Faces context.
     * @param component
     *            The component associated with this renderer.
     * @throws IOException
     *             An input/output error has occurred.
     */
    @Override
    public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException {
        super.encodeBegin(context, component);
        // The selection manager facets are rendered right after the base opening markup, table
        // first and then sheet.
        UIComponent selectionManager = component.getFacet("tableSelectionManager");
        if (selectionManager != null) {
            encodeRecursive(context, selectionManager);
        }
        selectionManager = component.getFacet("sheetSelectionManager");
        if (selectionManager != null) {
            encodeRecursive(context, selectionManager);
        }
    }

    @Override
    public void decode(FacesContext context, UIComponent component) {
        super.decode(context, component);
        IlvDHTMLDecoder decoder =
                new IlvDHTMLDecoder(getParameterMap(context, component),
                        component);
        // One DateDecoder serves both bounds because it keeps no state between calls.
        DateDecoder dateDecoder = new DateDecoder();
        decoder.decodeGenericProperty("startVisibleInterval", dateDecoder);
        decoder.decodeGenericProperty("endVisibleInterval", dateDecoder);
        decoder.decodeDependencyProperty("tableInteractorId");
        decoder.decodeDependencyProperty("sheetInteractorId");
        decoder.decodeDoubleProperty("zoomFactor");        
        decoder.decodeDependencyProperty("dataSourceId");
        
        // When the client sends a new dataSourceId and the view already has data, the data
        // attribute is replaced by that id. The next syncChartData then sees a string that differs
        // from the stored copy, and applyData records it as the data source id.
        if (decoder.getUpdateData("dataSourceId") != null && 
                component.getAttributes().get("data") != null){
            component.getAttributes().put("data", component.getAttributes().get("dataSourceId"));
        }

        decoder.decodeIntegerProperty("dividerLocation");
        decoder.decodeStringProperty("project");
        
        // A project sent by the client likewise replaces existing data, so the next render loads
        // it through the ".igpr" branch when the string ends that way.
        if (decoder.getUpdateData("project") != null && component.getAttributes().get("data") != null){
            component.getAttributes().put("data", component.getAttributes().get("project"));
        }
        
        decoder.decodeStringProperty("styleSheets");
        decoder.decodeStringProperty("styleSheet");
        decoder.decodeBooleanProperty("sheetHScrollable");
        decoder.decodeBooleanProperty("sheetVScrollable");
        decoder.decodeBooleanProperty("splitterArrowsVisible");
    }

    /**
     * Builds the JavaScript Date argument list "year,month,day,hour,minute,second" in the default
     * time zone. The month is the 0-based Calendar value, as the JavaScript constructor expects,
     * and no field is padded: month index 2, day 2, 14:05:09 give "...,2,2,14,5,9". A null date
     * gives "".
     */
    private String formatDate(Date date) {
        String jsDate = "";
        if (date != null) {
            // This calendar uses the default time zone
            Calendar cal =
                    IlvCalendarFactory.createInstance(TimeZone.getDefault(),
                            IlvLocaleUtil.getCurrentULocale());
            cal.clear();
            cal.setTime(date);
            // The format here is not easy for user parsing but easy for client parsing
            // We use Javascript format from Date JSArgList constructor
            jsDate += cal.get(Calendar.YEAR) + ",";
            jsDate += cal.get(Calendar.MONTH) + ",";
            jsDate += cal.get(Calendar.DAY_OF_MONTH) + ",";
            jsDate += cal.get(Calendar.HOUR_OF_DAY) + ",";
            jsDate += cal.get(Calendar.MINUTE) + ",";
            jsDate += cal.get(Calendar.SECOND) + "";
        }
        return jsDate;
    }

    /**
     * In portlet mode, the portlet context and session are stored under namespaced
     * "ILOGGanttChart" keys. The chart attribute must be non-null because equals is called on it.
     * Only when it differs from the stored chart are the chart, a new cleaner for it and an empty
     * "_data" slot written, which forces the data to be reapplied.
     */
    private void registerChart(FacesContext context, UIComponent component) {
        IlvHierarchyChart chart =
                (IlvHierarchyChart) component.getAttributes().get("chart");
        // Store the portlet context and session in the session when running in a portlet
        if (IlvPortletUtil.isPortletEnabled()) {
            IlvFacesUtil.setSessionAttribute(
                    "ILOGGanttChart"
                            + IlvDHTMLUtil.encodeNamespace(context, "portletContext"),
                    context.getExternalContext().getContext());

            IlvFacesUtil.setSessionAttribute(
                    "ILOGGanttChart"
                            + IlvDHTMLUtil.encodeNamespace(context, "portletSession"),
                    REQUEST.getPortletSession(context.getExternalContext().getRequest(),
                            true));
        }
        // Store the chart so that it can be found in the request
        String jsRef = "ILOGGanttChart" + IlvDHTMLUtil.getJSRef(component);
        // Register the chart again only if it has changed
        if (!chart.equals((IlvHierarchyChart) IlvFacesPageIdUtil.getSessionAttributeWithPageId(jsRef))) {
            IlvFacesPageIdUtil.setSessionAttributeWithPageId(jsRef, chart);
            IlvFacesPageIdUtil.setSessionAttributeWithPageId(
                    jsRef + "_clean", new IlvFacesHierarchyChartCleaner(chart));
            // Create the slots for the chart data source
            IlvFacesPageIdUtil.setSessionAttributeWithPageId(
                    jsRef + "_data", null);
        }
    }

    /**
     * Reverses formatDate: six comma-separated integers in the same order, with a 0-based month,
     * are set on a cleared calendar in the default time zone. The result is exact to the second
     * with zero milliseconds; for example "...,2,2,14,5,9" gives day 2 of the third month at
     * 14:05:09. Fewer than six fields cause an ArrayIndexOutOfBoundsException, and a non-numeric
     * field causes a NumberFormatException.
     */
    private static class DateDecoder
            implements IlvDHTMLDecoder.ObjectDecoder {
        public Object getDecodedObject(String s) {
            // This date object is always in the default time zone
            Calendar cal =
                    IlvCalendarFactory.createInstance(TimeZone.getDefault(),
                            IlvLocaleUtil.getCurrentULocale());
            cal.clear();
            String[] fields = s.split(",");
            cal.set(Calendar.YEAR, Integer.parseInt(fields[0]));
            cal.set(Calendar.MONTH, Integer.parseInt(fields[1]));
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fields[2]));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fields[3]));
            cal.set(Calendar.MINUTE, Integer.parseInt(fields[4]));
            cal.set(Calendar.SECOND, Integer.parseInt(fields[5]));
            return cal.getTime();
        }

        /**
         * Lets the decoder create a typed Date array of the requested size.
         */
        public Object createArray(int size) {
            return new Date[size];
        }
    }
}
