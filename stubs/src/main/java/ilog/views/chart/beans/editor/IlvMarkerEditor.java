// Stand-in for the chart library core: IlvMarkerEditor (plain body).
package ilog.views.chart.beans.editor;

public class IlvMarkerEditor {
}
