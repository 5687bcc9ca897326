// Stand-in for the views utilities: a list that can be binary-searched.
package ilog.views.util.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IlvHashTreeList<T> extends ArrayList<T> {
    public IlvHashTreeList() { }

    public int binarySearch(T key, Comparator<? super T> comparator) {
        return Collections.binarySearch(this, key, comparator);
    }
}
