// Stand-in for the Gantt faces components: a faces view of a hierarchy chart; keeps its chart and settings and saves them with the view state.
package ilog.views.gantt.faces.component;

import ilog.views.faces.component.IlvBasicView;
import ilog.views.gantt.IlvHierarchyChart;
import javax.faces.context.FacesContext;

public abstract class IlvFacesHierarchyChartView extends IlvBasicView {
    public static final double ZOOM_FACTOR_DEFAULT_VALUE = 2.0;

    private transient IlvHierarchyChart chart;
    private boolean editable = true;
    private String dataSourceId;
    private String project;
    private String styleSheets;
    private double zoomFactor = ZOOM_FACTOR_DEFAULT_VALUE;
    private int dividerLocation = 200;

    protected IlvFacesHierarchyChartView() { }

    /** Makes the chart this view shows when none was given. */
    protected abstract IlvHierarchyChart createChart();

    public IlvHierarchyChart getChart() {
        if (chart == null) {
            chart = createChart();
        }
        return chart;
    }

    public void setChart(IlvHierarchyChart chart) { this.chart = chart; }

    public boolean isEditable() { return editable; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public String getDataSourceId() { return dataSourceId; }

    public void setDataSourceId(String id) { dataSourceId = id; }

    public String getProject() { return project; }

    public void setProject(String project) { this.project = project; }

    public String getStyleSheets() { return styleSheets; }

    public void setStyleSheets(String styleSheets) { this.styleSheets = styleSheets; }

    public double getZoomFactor() { return zoomFactor; }

    public void setZoomFactor(double zoomFactor) { this.zoomFactor = zoomFactor; }

    public int getDividerLocation() { return dividerLocation; }

    public void setDividerLocation(int location) { dividerLocation = location; }

    @Override public Object saveState(FacesContext context) {
        return new Object[] { super.saveState(context), editable, dataSourceId, project, styleSheets, zoomFactor, dividerLocation };
    }

    @Override public void restoreState(FacesContext context, Object state) {
        Object[] v = (Object[]) state;
        super.restoreState(context, v[0]);
        editable = (Boolean) v[1];
        dataSourceId = (String) v[2];
        project = (String) v[3];
        styleSheets = (String) v[4];
        zoomFactor = (Double) v[5];
        dividerLocation = (Integer) v[6];
    }
}
