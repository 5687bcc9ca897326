// Stand-in for the chart library core: an entry of a chart legend.
package ilog.views.chart;

public class IlvLegendItem {
    private String label;
    public IlvLegendItem() {}
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
