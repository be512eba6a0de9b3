package b2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the barcode-detection library's multi-processor: the factory a makes a tracker
 * for each new item, each detection goes to its item's tracker, and a tracker whose item was not
 * seen for a few frames is done.
 */
public class d_2<T> implements a_2.b_2<T> {

    /** Frames an item may be missed before its tracker is done. */
    private static final int MAX_GAP = 3;

    public c_2<T> a;

    private final Map<String, e_2<T>> trackers = new HashMap<>();
    private final Map<String, Integer> misses = new HashMap<>();

    @Override
    public void a(Map<String, T> items) {
        for (Map.Entry<String, T> item : items.entrySet()) {
            e_2<T> tracker = trackers.computeIfAbsent(item.getKey(), key -> a.a(item.getValue()));
            misses.put(item.getKey(), 0);
            tracker.b(item.getValue());
        }
        for (Iterator<Map.Entry<String, e_2<T>>> it = trackers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, e_2<T>> tracker = it.next();
            if (!items.containsKey(tracker.getKey()) && misses.merge(tracker.getKey(), 1, Integer::sum) > MAX_GAP) {
                it.remove();
                misses.remove(tracker.getKey());
                tracker.getValue().a();
            }
        }
    }

    @Override
    public void b() {
        for (e_2<T> tracker : trackers.values()) {
            tracker.a();
        }
        trackers.clear();
        misses.clear();
    }
}
