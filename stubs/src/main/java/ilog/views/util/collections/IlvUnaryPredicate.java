// Stand-in for the views utilities: a test on one object.
package ilog.views.util.collections;

public interface IlvUnaryPredicate {
    boolean evaluate(Object object);
}
