// Stand-in for the text drawing of a label (draws nothing itself): IlvLabelRenderer.
package ilog.views.chart;

public class IlvLabelRenderer {
    public IlvLabelRenderer() {}
}
