// Stand-in for the change of the models of a tree-table data source: TreeTableDataSourceEvent.
package ilog.views.chart.event;

import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;

public class TreeTableDataSourceEvent extends java.util.EventObject {
    private final int changeMask;
    private final IlvFlatTableModel oldTable, newTable;
    private final IlvFlatListModel oldFlat, newFlat;
    private final IlvTreeListModel oldTree, newTree;
    public TreeTableDataSourceEvent(Object source, int changeMask,
                                    IlvFlatTableModel oldTable, IlvFlatTableModel newTable,
                                    IlvFlatListModel oldFlat, IlvFlatListModel newFlat,
                                    IlvTreeListModel oldTree, IlvTreeListModel newTree) {
        super(source);
        this.changeMask = changeMask;
        this.oldTable = oldTable; this.newTable = newTable;
        this.oldFlat = oldFlat; this.newFlat = newFlat;
        this.oldTree = oldTree; this.newTree = newTree;
    }
    public int getChangeMask() { return changeMask; }
    public IlvFlatTableModel getOldFlatTableModel() { return oldTable; }
    public IlvFlatTableModel getNewFlatTableModel() { return newTable; }
    public IlvFlatListModel getOldFlatModel() { return oldFlat; }
    public IlvFlatListModel getNewFlatModel() { return newFlat; }
    public IlvTreeListModel getOldTreeModel() { return oldTree; }
    public IlvTreeListModel getNewTreeModel() { return newTree; }
}
