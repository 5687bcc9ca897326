// Stand-in for the views framework internals: a small cache of bounding boxes per transformer.
package ilog.views.internal;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.util.LinkedHashMap;
import java.util.Map;

public class IlvBoundingBoxCache {
    private final int size;
    private final LinkedHashMap<IlvTransformer, IlvRect> boxes;

    public IlvBoundingBoxCache(int size) {
        this.size = size;
        this.boxes = new LinkedHashMap<IlvTransformer, IlvRect>(size, 0.75f, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<IlvTransformer, IlvRect> e) {
                return size() > IlvBoundingBoxCache.this.size;
            }
        };
    }

    private static IlvTransformer key(IlvTransformer t) { return t == null ? new IlvTransformer() : new IlvTransformer(t); }

    public IlvRect get(IlvTransformer t) {
        IlvRect r = boxes.get(key(t));
        return r == null ? null : new IlvRect(r);
    }

    public void put(IlvTransformer t, IlvRect rect) { boxes.put(key(t), new IlvRect(rect)); }

    public void setInvalid() { boxes.clear(); }
}
