// Stand-in for the chart library core: column look-ups by identity and by name.
package ilog.views.chart.datax;

public final class IlvColumnUtilities {
    private IlvColumnUtilities() {}
    public static int getColumnIndex(IlvModelWithColumns model, IlvDataColumnInfo column) {
        for (int i = 0, n = model.getColumnCount(); i < n; i++)
            if (model.getColumn(i) == column) return i;
        return -1;
    }
    public static IlvDataColumnInfo getColumnByName(IlvModelWithColumns model, String name) {
        for (int i = 0, n = model.getColumnCount(); i < n; i++)
            if (model.getColumn(i).getName().equals(name)) return model.getColumn(i);
        return null;
    }
}
