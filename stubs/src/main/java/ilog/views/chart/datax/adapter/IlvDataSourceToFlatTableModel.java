// Stand-in for the chart library core: IlvDataSourceToFlatTableModel (plain body).
package ilog.views.chart.datax.adapter;

public class IlvDataSourceToFlatTableModel {
}
