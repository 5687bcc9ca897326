/*
 * Builds a three-activity model in which every activity reserves one resource, shows it in a
 * schedule chart, then checks that the resource's row holds one graphic per reservation and that
 * swapping the row's activity layout moves those graphics. With the tile layout, the overlapping
 * activities A (0–4h) and B (2–6h) get different heights, while A and C (5–8h), which do not
 * overlap, share a tile. The simple layout puts every graphic at the same y with the full row
 * height.
 */
package ilog.views.gantt.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralReservation;
import ilog.views.gantt.model.general.IlvGeneralResource;
import java.util.Date;
import org.junit.Test;

public class IlvGanttRowTest {
    /**
     * Milliseconds in one hour, so activity times are whole hours after the epoch.
     */
    private static final long HOUR = 3600000L;

    @Test public void rowArrangesItsGraphicsWithTheLayoutItIsGiven() {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        IlvActivity root = new IlvGeneralActivity("P", "P", new Date(0), new Date(8 * HOUR));
        model.setRootActivity(root);
        IlvActivity a = new IlvGeneralActivity("A", "A", new Date(0), new Date(4 * HOUR));
        IlvActivity b = new IlvGeneralActivity("B", "B", new Date(2 * HOUR), new Date(6 * HOUR));
        IlvActivity c = new IlvGeneralActivity("C", "C", new Date(5 * HOUR), new Date(8 * HOUR));
        model.addActivity(a, root);
        model.addActivity(b, root);
        model.addActivity(c, root);
        IlvResource crew = new IlvGeneralResource("R", "Crew");
        model.setRootResource(crew);
        model.addReservation(new IlvGeneralReservation(crew, a));
        model.addReservation(new IlvGeneralReservation(crew, b));
        model.addReservation(new IlvGeneralReservation(crew, c));
        // The chart is built after all three reservations exist, so the row for crew is created
        // with them in place.
        IlvScheduleChart chart = new IlvScheduleChart(model);
        // A row height of 30 is the basis for the heights checked below: 15 for each of two tiles,
        // 30 with the simple layout.
        chart.setRowHeight(30);

        // Rows in a schedule chart are looked up by the resource they show.
        IlvGanttRow row = chart.getGanttSheet().getGanttRowByIdentifier(crew);
        assertSame(crew, row.getIdentifier());
        assertEquals(3, row.getActivityGraphicCount());

        row.setActivityLayout(new IlvActivityTileLayout(chart));
        // validateLayout runs after each layout change, so the bounding boxes read next reflect
        // the new layout.
        row.validateLayout();
        float ya = row.getActivityGraphic(a).boundingBox(null).y;
        float yb = row.getActivityGraphic(b).boundingBox(null).y;
        float yc = row.getActivityGraphic(c).boundingBox(null).y;
        // A and B overlap between 2h and 4h, so the tile layout must put them in different tiles.
        assertNotEquals(ya, yb, 0f);
        // C starts at 5h, after A ends at 4h, so it can reuse A's tile.
        assertEquals(ya, yc, 0f);
        // Two tiles share the 30-pixel row, which gives each tile a height of 15.
        assertEquals(15f, row.getActivityGraphic(a).boundingBox(null).height, 0f);

        row.setActivityLayout(new IlvActivitySimpleLayout());
        row.validateLayout();
        // The simple layout does not separate overlapping activities: A and B get the same y.
        assertEquals(row.getActivityGraphic(a).boundingBox(null).y, row.getActivityGraphic(b).boundingBox(null).y, 0f);
        assertEquals(30f, row.getActivityGraphic(b).boundingBox(null).height, 0f);
    }
}
