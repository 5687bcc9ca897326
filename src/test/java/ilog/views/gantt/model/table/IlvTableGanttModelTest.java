/*
 * Drives a table-backed Gantt model from four Swing tables (activities, resources, constraints,
 * reservations) that refer to each other by ID columns, and checks both directions. Edits and
 * deletions in the tables become model changes and events, and activities added or removed through
 * the model are written back to the rows. setUp builds the same fixture before each test and sends
 * every hierarchy, activity and constraint event into one list, so tests can compare the exact
 * order. A refused activity and a refused constraint edit are also checked to leave the model and
 * the tables in step.
 */
package ilog.views.gantt.model.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.util.data.IlvTableModel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import org.junit.Before;
import org.junit.Test;

public class IlvTableGanttModelTest {
    /** A table that announces rows about to be removed (event type 2) before removing them. */
    static class Rows extends DefaultTableModel implements IlvTableModel {
        /**
         * A table with the given column names and no rows.
         */
        Rows(String... columns) { super(columns, 0); }

        @Override public void removeRow(int row) {
            // The notice is fired while the row still exists, so listeners can still read its
            // values.
            fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, 2));
            super.removeRow(row);
        }
    }

    /**
     * Midnight UTC, d whole days after the epoch.
     */
    private static Date day(int d) { return new Date(86400000L * d); }

    private Rows activities;
    private Rows resources;
    private Rows constraints;
    private Rows reservations;
    private IlvTableGanttModel model;
    private final List<String> events = new ArrayList<String>();

    @Before public void setUp() throws Exception {
        activities = new Rows("id", "name", "startTime", "endTime", "parentID");
        // The empty parentID marks the root; every other row names its parent by ID.
        activities.addRow(new Object[] { "1", "Project", day(0), day(10), "" });
        activities.addRow(new Object[] { "2", "Design", day(0), day(5), "1" });
        activities.addRow(new Object[] { "3", "Build", day(5), day(10), "1" });
        resources = new Rows("id", "name", "quantity", "parentID");
        resources.addRow(new Object[] { "R", "Team", 1f, "" });
        resources.addRow(new Object[] { "R1", "Ann", 1f, "R" });
        constraints = new Rows("fromActivityID", "toActivityID", "constraintType");
        // Constraints and reservations refer to activities and resources only by their ID strings.
        constraints.addRow(new Object[] { "2", "3", IlvConstraintType.END_START });
        reservations = new Rows("activityID", "resourceID");
        reservations.addRow(new Object[] { "2", "R1" });
        model = new IlvTableGanttModel(activities, resources, constraints, reservations);
        model.initializeMapping();
        // The listeners are added after initializeMapping, so the events list holds only what each
        // test itself causes.
        model.addActivityHierarchyListener(new ActivityHierarchyListener() {
            public void activitiesInserted(ActivitiesInsertedEvent e) { events.add("inserted " + e.getActivities()); }
            public void activitiesRemoved(ActivitiesRemovedEvent e) { events.add("removed " + e.getActivities()); }
            public void activityMoved(ActivityMovedEvent e) { events.add("moved " + e.getActivity()); }
        });
        model.addActivityListener(e -> events.add("changed " + e.getActivity().getName()));
        model.addConstraintListener((ConstraintEvent e) -> events.add(e instanceof ConstraintRemovedEvent ? "constraint removed" : "constraint changed"));
    }

    @Test public void rowsBecomeActivitiesWithParentsConstraintsAndReservations() {
        // The row with the empty parent becomes the root, and children keep the order of their
        // rows.
        IlvActivity root = model.getRootActivity();
        assertEquals("Project", root.getName());
        assertEquals(2, model.getChildActivityCount(root));
        IlvActivity design = model.getChildActivity(root, 0);
        IlvActivity build = model.getChildActivity(root, 1);
        assertEquals("Design", design.getName());
        assertEquals(new IlvTimeInterval(day(5), day(10)), build.getTimeInterval());

        IlvConstraint c = (IlvConstraint) model.constraintIterator().next();
        assertSame(design, c.getFromActivity());
        assertSame(build, c.getToActivity());
        assertSame(IlvConstraintType.END_START, c.getType());

        // Ann (R1) is the only child of resource R, so index 0 finds her.
        IlvResource ann = model.getChildResource(model.getRootResource(), 0);
        Iterator<?> it = model.reservationIterator(ann);
        assertSame(design, ((IlvReservation) it.next()).getActivity());
        assertFalse(it.hasNext());
    }

    @Test public void editingACellFiresTheActivityEvent() {
        // Row 1, column 1 is Design's name cell.
        activities.setValueAt("Design v2", 1, 1);
        IlvActivity design = model.getChildActivity(model.getRootActivity(), 0);
        assertEquals("Design v2", design.getName());
        // One cell edit gives exactly one activity event, and the new name is already visible when
        // it is recorded.
        assertEquals("[changed Design v2]", events.toString());
    }

    @Test public void deletingARowRemovesTheActivityAndItsConstraint() {
        // Row 2 is Build, the target of the only constraint.
        activities.removeRow(2);
        IlvActivity root = model.getRootActivity();
        assertEquals(1, model.getChildActivityCount(root));
        assertFalse(model.constraintIterator().hasNext());
        // The constraint's removal is reported before the activity's, and no change event occurs.
        assertEquals("[constraint removed, removed [Build]]", events.toString());
    }

    /** An activity removed through the model leaves its row with that row's values (the removal event's activity). */
    @Test public void removingThroughTheModelKeepsTheActivitysValues() {
        IlvActivity build = model.getChildActivity(model.getRootActivity(), 1);
        // Removing through the model deletes Build's row, so three rows become two.
        model.removeActivity(build);
        assertEquals(2, activities.getRowCount());
        assertEquals("[constraint removed, removed [Build]]", events.toString());
        // The detached activity object still answers its ID and interval after its row is gone.
        assertEquals("3", build.getID());
        assertEquals(new IlvTimeInterval(day(5), day(10)), new IlvTimeInterval(build.getStartTime(), build.getEndTime()));
    }

    @Test public void addingThroughTheModelWritesARowUnderTheParent() {
        IlvActivity root = model.getRootActivity();
        // Activity 4 is made outside the model and then attached under the root.
        IlvTableActivity test = new IlvTableActivity("4", "Test", new IlvTimeInterval(day(10), day(12)));
        model.addActivity(test, root);
        assertSame(root, model.getParentActivity(test));
        // It follows Design and Build, so its index is 2.
        assertEquals(2, model.getParentActivityIndex(test));
        assertEquals(4, activities.getRowCount());
        // It is appended as row 3, with the parent's ID "1" written to the parentID column.
        assertEquals("Test", activities.getValueAt(3, 1));
        assertEquals("1", activities.getValueAt(3, 4));
        test.setName("Tests");
        // Once attached, the activity writes its own edits to its row.
        assertEquals("Tests", activities.getValueAt(3, 1));
        // The insertion is reported before the later name edit, which arrives as a change.
        assertEquals("[inserted [Test], changed Tests]", events.toString());
    }

    @Test public void aForeignActivityIsRefused() {
        try {
            // Only table activities are accepted; a simple activity is refused with
            // IllegalArgumentException.
            model.addActivity(new ilog.views.gantt.model.IlvSimpleActivity("5", "x", day(0), day(1)), model.getRootActivity());
        } catch (IllegalArgumentException expected) {
            // The refusal leaves the root without a parent.
            assertNull(model.getParentActivity(model.getRootActivity()));
            return;
        }
        throw new AssertionError("accepted a foreign activity");
    }

    /** A refused constraint edit leaves later model changes written to the tables. */
    @Test public void aRefusedConstraintEditKeepsTheTablesInStep() {
        try {
            // Changing the origin activity ID of an existing constraint row is refused with a
            // RuntimeException.
            constraints.setValueAt("1", 0, 0);
            throw new AssertionError("the constraint origin was changed");
        } catch (RuntimeException expected) {
        }
        // After that refusal, a change made through the model must still reach the activities
        // table, giving four rows.
        model.addActivity(new IlvTableActivity("4", "Test", new IlvTimeInterval(day(10), day(12))), model.getRootActivity());
        assertEquals(4, activities.getRowCount());
    }
}
