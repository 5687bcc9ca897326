/*
 * Turns flat table and list models into chart data sets. Following what the tests check, the first
 * column gives the point labels, a following Integer column gives the x values, and each later
 * typed column becomes one data set named after it. Text and other values are turned into doubles
 * by convertToDouble. A filter criterion limits the rows used, and a column of no declared type is
 * skipped.
 */
package ilog.views.chart.data;

import static org.junit.Assert.assertEquals;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;
import org.junit.Test;

/** A table of a label column and number columns becomes one data set per number column after the first. */
public class IlvTreeTableDataSourceTest {

    @Test
    public void labelAndNumberColumnsBecomeDataSets() {
        // site gives the labels, week the x values, and hours and cost one data set each.
        IlvDefaultFlatTableModel table = new IlvDefaultFlatTableModel(new IlvDataColumnInfo[]{
                new IlvDefaultDataColumnInfo("site", String.class),
                new IlvDefaultDataColumnInfo("week", Integer.class),
                new IlvDefaultDataColumnInfo("hours", Double.class),
                new IlvDefaultDataColumnInfo("cost", Double.class)},
            new Object[][]{{"north", 1, 8.0, 120.0}, {"south", 2, 6.5, 90.0}});
        IlvTreeTableDataSource source = new IlvTreeTableDataSource(table);

        // Of the four columns, only hours and cost become data sets.
        assertEquals(2, source.getDataSetCount());
        IlvDataSet hours = source.getDataSet(0), cost = source.getDataSet(1);
        assertEquals("hours", hours.getName());
        assertEquals("cost", cost.getName());
        assertEquals(2, hours.getDataCount());
        // x comes from the week column: row 1 has week 2, so 2.0.
        assertEquals(2.0, hours.getXData(1), 0);
        assertEquals(6.5, hours.getYData(1), 0);
        assertEquals(120.0, cost.getYData(0), 0);
        // Every data set takes its labels from the first column, so cost's row 1 label is "south".
        assertEquals("south", cost.getDataLabel(1));
    }

    @Test
    public void textIsPackedIntoADoubleFromItsFirstSevenBytes() {
        // Without a model there are no data sets.
        IlvTreeTableDataSource source = new IlvTreeTableDataSource();
        assertEquals(0, source.getDataSetCount());
        // A single character packs to its character code, so "A" gives 65.0.
        assertEquals(65.0, source.convertToDouble("A"), 0);
        // Only the first seven bytes count, so a differing eighth character gives the same double.
        assertEquals(source.convertToDouble("ABCDEFG"), source.convertToDouble("ABCDEFGH"), 0);
        assertEquals(1.0, source.convertToDouble(Boolean.TRUE), 0);
        // JUnit compares doubles with Double.compare before the delta, so NaN equals NaN here.
        assertEquals(Double.NaN, source.convertToDouble(null), 0);
    }

    /** A filter keeps the rows it accepts: cost > 10 keeps two of three. */
    @Test
    public void filterKeepsTheRowsItAccepts() {
        ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel list = new ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel(
            new IlvDataColumnInfo[]{new IlvDefaultDataColumnInfo("site", String.class), new IlvDefaultDataColumnInfo("cost", Double.class)});
        list.addObject(new Object[]{"north", 5.0});
        list.addObject(new Object[]{"south", 20.0});
        list.addObject(new Object[]{"east", 30.0});
        IlvTreeTableDataSource source = new IlvTreeTableDataSource(list);
        // The filter receives each row as its Object[]; index 1 is cost, so north at 5.0 is
        // dropped while south and east are kept, in list order.
        source.setFilterCriterion(row -> ((Double) ((Object[]) row)[1]) > 10);
        IlvDataSet cost = source.getDataSet(0);
        assertEquals(2, cost.getDataCount());
        // After filtering, index 0 is south, the first row kept.
        assertEquals(20.0, cost.getYData(0), 0);
        assertEquals("east", cost.getDataLabel(1));
    }

    /** A column of no declared type is left out of the data sets. */
    @Test
    public void aColumnWithoutTypeIsNotAValueColumn() {
        IlvDefaultFlatTableModel table = new IlvDefaultFlatTableModel(new IlvDataColumnInfo[]{
                new IlvDefaultDataColumnInfo("note", null),
                new IlvDefaultDataColumnInfo("week", Integer.class),
                new IlvDefaultDataColumnInfo("hours", Double.class)},
            new Object[][]{{"x", 1, 8.0}, {"y", 2, 6.5}});
        IlvTreeTableDataSource source = new IlvTreeTableDataSource(table);
        // The untyped note column is skipped, and hours is the only data set.
        assertEquals(1, source.getDataSetCount());
        assertEquals("hours", source.getDataSet(0).getName());
        assertEquals(6.5, source.getDataSet(0).getYData(1), 0);
    }
}
