// Stand-in for the listener of a tree-table data source: TreeTableDataSourceListener.
package ilog.views.chart.event;

public interface TreeTableDataSourceListener extends java.util.EventListener {
    void dataSourceChanged(TreeTableDataSourceEvent e);
}
