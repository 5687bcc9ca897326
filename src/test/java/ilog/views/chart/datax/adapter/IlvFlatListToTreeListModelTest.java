/*
 * Checks the adapter that turns a flat list into a tree grouped by date fields. A date partitioner
 * factory, built from calendar fields or from a pattern, decides the levels, one cluster node per
 * distinct value at each level, with the rows as leaves. The tree follows changes to the list
 * after it is built.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.Assert.assertEquals;

import com.ibm.icu.util.ULocale;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.adapter.partition.IlvDatePartitionerFactory;
import ilog.views.chart.datax.adapter.partition.IlvPartitionerFactory;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Test;

/** The adapter groups a flat list by date fields and follows additions and removals. */
public class IlvFlatListToTreeListModelTest {

    /**
     * JUnit creates a new instance per test, so each test gets its own column infos.
     */
    private final IlvDataColumnInfo due = new IlvDefaultDataColumnInfo("due", java.util.Date.class);
    private final IlvDataColumnInfo name = new IlvDefaultDataColumnInfo("name", String.class);

    private static Object[] row(String name, int year, int month) {
        // Every row falls on day 15, and the month is a zero-based Calendar constant, so only year
        // and month vary.
        return new Object[]{name, new GregorianCalendar(year, month, 15).getTime()};
    }

    private static List<String> labels(IlvFlatListToTreeListModel tree, Object node) {
        List<String> out = new ArrayList<String>();
        // Cluster nodes are labelled by toString, and leaves by column 0 of their row, which is
        // the name.
        for (Object c : tree.getChildren(node)) out.add(c instanceof IlvClusterNode ? c.toString() : (String) tree.getValueAt(c, 0));
        return out;
    }

    @Test
    public void rowsAreGroupedByYearThenMonthAndChangesAreFollowed() {
        IlvDefaultFlatListModel list = new IlvDefaultFlatListModel(new IlvDataColumnInfo[]{name, due});
        list.addObject(row("pump", 2025, Calendar.MARCH));
        list.addObject(row("valve", 2024, Calendar.JULY));
        Object[] late = row("fan", 2025, Calendar.JANUARY);
        list.addObject(late);
        IlvPartitionerFactory dates = new IlvDatePartitionerFactory(due,
            new int[]{Calendar.YEAR, Calendar.MONTH}, ULocale.ENGLISH);
        IlvFlatListToTreeListModel tree = new IlvFlatListToTreeListModel(list, dates, null, 1);

        Object root = tree.getRoot();
        // Years come out sorted, although 2025 was added first.
        assertEquals("[2024, 2025]", labels(tree, root).toString());
        Object y2025 = tree.getChildren(root).get(1);
        // Months are sorted and named in short English form, taken from ULocale.ENGLISH.
        assertEquals("[Jan, Mar]", labels(tree, y2025).toString());
        assertEquals("[fan]", labels(tree, tree.getChildren(y2025).get(0)).toString());

        list.addObject(row("gear", 2023, Calendar.MAY));
        // A row added after the tree was built shows at once, with 2023 placed first.
        assertEquals("[2023, 2024, 2025]", labels(tree, root).toString());
        list.removeObject(late);
        // With 2023 added, 2025 is now at index 2; fan was the only January row, so removing the
        // same array instance drops the Jan cluster.
        assertEquals("[Mar]", labels(tree, tree.getChildren(root).get(2)).toString());
        tree.dispose();
    }

    /** A pattern groups by each of its fields once, however many letters the field has. */
    @Test
    public void aPatternGroupsByYearThenMonth() {
        IlvDefaultFlatListModel list = new IlvDefaultFlatListModel(new IlvDataColumnInfo[]{name, due});
        list.addObject(row("pump", 2025, Calendar.MARCH));
        list.addObject(row("fan", 2025, Calendar.JANUARY));
        IlvFlatListToTreeListModel tree = new IlvFlatListToTreeListModel(list,
            new IlvDatePartitionerFactory(due, "yyyy-MM"), null, 1);
        Object y2025 = tree.getChildren(tree.getRoot()).get(0);
        // January and March give two month clusters under 2025.
        assertEquals(2, tree.getChildren(y2025).size());
        assertEquals("[fan]", labels(tree, tree.getChildren(y2025).get(0)).toString());
        tree.dispose();
    }
}
