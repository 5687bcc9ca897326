// Stand-in for the Gantt core: argument checks and tree walks over a Gantt model.
package ilog.views.gantt;

import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvPreorderIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IlvGanttModelUtil {
    private IlvGanttModelUtil() { }

    public static void checkValidNonNullActivity(IlvActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
    }

    public static void checkValidNonNullResource(IlvResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("Resource cannot be null");
        }
    }

    public static void checkValidMemberActivity(IlvActivity activity, IlvGanttModel model) {
        checkValidNonNullActivity(activity);
        if (!model.contains(activity)) {
            throw new IllegalArgumentException("Activity " + activity + " does not belong to the model");
        }
    }

    public static void checkValidMemberResource(IlvResource resource, IlvGanttModel model) {
        checkValidNonNullResource(resource);
        if (!model.contains(resource)) {
            throw new IllegalArgumentException("Resource " + resource + " does not belong to the model");
        }
    }

    public static void checkValidNonRootMemberActivity(IlvActivity activity, IlvGanttModel model) {
        checkValidMemberActivity(activity, model);
        if (activity == model.getRootActivity()) {
            throw new IllegalArgumentException("Activity " + activity + " is the root activity");
        }
    }

    public static void checkValidNonRootMemberResource(IlvResource resource, IlvGanttModel model) {
        checkValidMemberResource(resource, model);
        if (resource == model.getRootResource()) {
            throw new IllegalArgumentException("Resource " + resource + " is the root resource");
        }
    }

    public static void checkValidNewConstraint(IlvConstraint constraint, IlvGanttModel model) {
        if (constraint == null) {
            throw new IllegalArgumentException("Constraint cannot be null");
        }
        if (model.contains(constraint)) {
            throw new IllegalArgumentException("Constraint " + constraint + " already belongs to the model");
        }
        checkValidMemberActivity(constraint.getFromActivity(), model);
        checkValidMemberActivity(constraint.getToActivity(), model);
    }

    public static void checkValidNewReservation(IlvReservation reservation, IlvGanttModel model) {
        if (reservation == null) {
            throw new IllegalArgumentException("Reservation cannot be null");
        }
        if (model.contains(reservation)) {
            throw new IllegalArgumentException("Reservation " + reservation + " already belongs to the model");
        }
        checkValidMemberActivity(reservation.getActivity(), model);
        checkValidMemberResource(reservation.getResource(), model);
    }

    public static void checkValidMemberConstraint(IlvConstraint constraint, IlvGanttModel model) {
        if (constraint == null || !model.contains(constraint)) {
            throw new IllegalArgumentException("Constraint " + constraint + " does not belong to the model");
        }
    }

    public static void checkValidMemberReservation(IlvReservation reservation, IlvGanttModel model) {
        if (reservation == null || !model.contains(reservation)) {
            throw new IllegalArgumentException("Reservation " + reservation + " does not belong to the model");
        }
    }

    public static boolean hasChildren(IlvGanttModel model, IlvHierarchyNode node) {
        return model.getChildCount(node) > 0;
    }

    public static Iterator<IlvActivity> activityPreorderIterator(IlvGanttModel model) {
        IlvActivity root = model.getRootActivity();
        return root == null ? IlvCollections.<IlvActivity>emptyIterator() : model.activityPreorderIterator(root);
    }

    public static Iterator<IlvResource> resourcePreorderIterator(IlvGanttModel model) {
        IlvResource root = model.getRootResource();
        return root == null ? IlvCollections.<IlvResource>emptyIterator() : model.resourcePreorderIterator(root);
    }

    public static Iterator<IlvHierarchyNode> preorderIterator(final IlvGanttModel model, IlvHierarchyNode root) {
        if (root == null) {
            return IlvCollections.emptyIterator();
        }
        return new IlvPreorderIterator<IlvHierarchyNode>(root) {
            @Override public Iterator<IlvHierarchyNode> getChildren(IlvHierarchyNode node) {
                List<IlvHierarchyNode> children = new ArrayList<IlvHierarchyNode>();
                int n = model.getChildCount(node);
                for (int i = 0; i < n; i++) {
                    children.add(model.getChild(node, i));
                }
                return children.iterator();
            }
        };
    }
}
