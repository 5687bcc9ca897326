// Stand-in for the chart library core: a data source built from table columns, with its column mappings.
package ilog.views.chart.data;

public abstract class IlvAbstractTableDataSource extends IlvAbstractDataSource {
    /** The table the data sets read their columns from. */
    public abstract ilog.views.chart.datax.flat.table.IlvFlatTableModel getFlatTableModel();

    /** Which columns give x, the labels, and the y values of the data sets. */
    public static class Mapping implements java.io.Serializable {
        private String xColumn, labelsColumn;
        private String[] yColumns;
        public Mapping(String xColumn, String labelsColumn, String[] yColumns) {
            this.xColumn = xColumn; this.labelsColumn = labelsColumn; this.yColumns = yColumns.clone();
        }
        public String getXColumn() { return xColumn; }
        public String getLabelsColumn() { return labelsColumn; }
        public String[] getYColumns() { return yColumns.clone(); }
        public void setXColumn(String column) { xColumn = column; }
        public void setLabelsColumn(String column) { labelsColumn = column; }
        public void setYColumns(String[] columns) { yColumns = columns.clone(); }
        public boolean equals(Object o) {
            if (!(o instanceof Mapping)) return false;
            Mapping m = (Mapping) o;
            return java.util.Objects.equals(xColumn, m.xColumn) && java.util.Objects.equals(labelsColumn, m.labelsColumn)
                && java.util.Arrays.equals(yColumns, m.yColumns);
        }
        public int hashCode() { return java.util.Arrays.hashCode(yColumns); }
    }
}
