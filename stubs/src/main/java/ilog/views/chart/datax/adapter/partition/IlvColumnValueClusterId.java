// Stand-in for the chart library core: a group identifier tied to a model and a column.
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

public abstract class IlvColumnValueClusterId implements IlvClusterId {
    private final IlvObjectModelWithColumns model;
    private final IlvDataColumnInfo column;
    protected IlvColumnValueClusterId(IlvObjectModelWithColumns model, IlvDataColumnInfo column) {
        this.model = model;
        this.column = column;
    }
    public IlvObjectModelWithColumns getModel() { return model; }
    public IlvDataColumnInfo getColumn() { return column; }
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        IlvColumnValueClusterId c = (IlvColumnValueClusterId) o;
        return c.model == model && c.column == column;
    }
    public int hashCode() { return System.identityHashCode(model) + 31 * System.identityHashCode(column); }
}
