/*
 * Exercises the default Gantt model: the activity tree with indexed insertion, constraints and
 * reservations tied to activities, the order of hierarchy events, a child's time change reaching
 * an auto-calculating parent, nested adjusting sections, and serialization with a listener
 * attached. A shared Recorder turns each hierarchy event into a short tagged string, so a whole
 * sequence of events can be compared as one list. Each test builds its own model and asserts on it
 * directly.
 */
package ilog.views.gantt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.event.GanttModelPropertyEvent;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.gantt.model.general.IlvGeneralReservation;
import ilog.views.gantt.model.general.IlvGeneralResource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

/** The default model the scheduler uses, built on the part's IlvAbstractGanttModel. */
public class IlvAbstractGanttModelTest {
    /**
     * Milliseconds per hour; the activity helper multiplies its hour arguments by it.
     */
    private static final long HOUR = 3600000L;

    /**
     * Uses the same string as ID and name, and runs from `from` to `to` whole hours after the
     * epoch.
     */
    private static IlvGeneralActivity activity(String id, long from, long to) {
        return new IlvGeneralActivity(id, id, new Date(from * HOUR), new Date(to * HOUR));
    }

    /**
     * Tags insertions with "+", removals with "-" and moves with ">", followed by the event's
     * activities. It is Serializable so the serialization test can write it out with the model.
     */
    static class Recorder implements ActivityHierarchyListener, Serializable {
        final List<String> events = new ArrayList<String>();

        public void activitiesInserted(ActivitiesInsertedEvent e) { events.add("+" + e.getActivities()); }

        public void activitiesRemoved(ActivitiesRemovedEvent e) { events.add("-" + e.getActivities()); }

        public void activityMoved(ActivityMovedEvent e) { events.add(">" + e.getActivity()); }
    }

    @Test public void modelKeepsTreeConstraintsReservationsAndFiresEvents() {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        Recorder recorder = new Recorder();
        model.addActivityHierarchyListener(recorder);
        IlvActivity root = activity("P", 0, 10);
        model.setRootActivity(root);
        IlvActivity a = activity("A", 0, 4);
        IlvActivity b = activity("B", 4, 10);
        model.addActivity(a, root);
        // Inserting B at index 0 puts it before A, which was added first, so B becomes child 0 and
        // A shifts to index 1.
        model.addActivity(b, root, 0);
        IlvResource team = new IlvGeneralResource("T", "Team");
        model.setRootResource(team);
        // The END_START constraint from A to B and the reservation on A give the later removal of
        // A something to clean up.
        model.addConstraint(new IlvGeneralConstraint(a, b, IlvConstraintType.END_START));
        model.addReservation(new IlvGeneralReservation(team, a));

        assertEquals(2, model.getChildActivityCount(root));
        assertSame(b, model.getChildActivity(root, 0));
        assertSame(root, model.getParent(a));
        assertEquals(1, model.getParentIndex(a));
        List<IlvActivity> order = new ArrayList<IlvActivity>();
        for (Iterator<IlvActivity> it = model.activityPreorderIterator(); it.hasNext(); ) {
            order.add(it.next());
        }
        // Preorder visits a parent before its children, in child order: P first, then B at index
        // 0, then A.
        assertEquals("[P, B, A]", order.toString());
        model.checkConsistency();

        // Removing A also drops the constraint and the reservation that referred to it, as the
        // next two checks show.
        model.removeActivity(a);
        assertFalse(model.constraintIterator().hasNext());
        assertFalse(model.reservationIterator().hasNext());
        // setRootActivity counts as an insertion of P. Setting the root resource and adding the
        // constraint and the reservation add no hierarchy events.
        assertEquals("[+[P], +[A], +[B], -[A]]", recorder.events.toString());
        model.checkConsistency();
    }

    @Test public void childChangesReachTheParentAndTheListeners() {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        IlvGeneralActivity root = activity("P", 0, 10);
        model.setRootActivity(root);
        IlvGeneralActivity a = activity("A", 0, 4);
        model.addActivity(a, root);
        // With auto-calculation on, the parent's interval follows its children. It is turned on
        // after A is added.
        root.setAutoCalcTimeIntervalFromChildren(true);
        List<Object> seen = new ArrayList<Object>();
        model.addActivityListener(e -> seen.add(e));
        // Moving A's end to 12h, past the root's 10h end, pushes the root's end out to 12h.
        a.setEndTime(new Date(12 * HOUR));
        assertEquals(new Date(12 * HOUR), root.getEndTime());
        // The activity listener receives the change as a time-interval event.
        assertTrue(seen.get(0) instanceof ActivityTimeIntervalEvent);
    }

    @Test public void adjustingSectionsNestAndAnUnmatchedEndIsRefused() {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        List<Object> values = new ArrayList<Object>();
        model.addGanttModelPropertyListener((GanttModelPropertyEvent e) -> values.add(e.getNewValue()));
        // Two true calls open nested sections, and only the outer one fires a property event,
        // carrying true.
        model.setAdjusting(true);
        model.setAdjusting(true);
        model.setAdjusting(false);
        // One false closes only the inner section, so the model is still adjusting.
        assertTrue(model.isAdjusting());
        model.setAdjusting(false);
        // The two values come from opening the first section and closing the last one; the inner
        // calls fire nothing.
        assertEquals("[true, false]", values.toString());
        try {
            // A false with no section open throws IllegalStateException and leaves adjusting off.
            model.setAdjusting(false);
            throw new AssertionError("unmatched setAdjusting(false) accepted");
        } catch (IllegalStateException expected) {
            assertFalse(model.isAdjusting());
        }
    }

    @Test public void aForeignActivityIsRefusedAndSerializedListenersComeBack() throws Exception {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        model.setRootActivity(activity("P", 0, 1));
        try {
            // An activity that is not in the model is refused with IllegalArgumentException
            // instead of being iterated.
            model.childActivityIterator(activity("X", 0, 1));
            throw new AssertionError("iterated a foreign activity");
        } catch (IllegalArgumentException expected) {
        }
        // The listener is added before writing, so the serialized model carries it.
        model.addActivityHierarchyListener(new Recorder());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The model is written to memory and read back as an independent copy.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(model);
        }
        IlvGanttModel copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (IlvGanttModel) in.readObject();
        }
        assertEquals("P", copy.getRootActivity().getID());
        // The copy's listener list holds a Recorder again, so listeners travel with the model.
        Iterator<?> listeners = ((IlvAbstractGanttModel) copy).getActivityHierarchyListeners();
        assertTrue(listeners.next() instanceof Recorder);
    }
}
