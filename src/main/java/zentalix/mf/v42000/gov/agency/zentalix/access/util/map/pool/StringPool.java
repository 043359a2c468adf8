/*
 * Keeps one shared instance per distinct string, in a ConcurrentHashMap that maps each string to
 * itself. obtain returns the first equal instance stored, and remove drops it.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StringPool {

    private final Map<String, String> pool;

    public StringPool(final int initialCapacity) {
        this.pool = new ConcurrentHashMap<>(initialCapacity);
    }
    public StringPool() { this(100); }

    public String obtain(final String string) {
        return this.pool.computeIfAbsent(string, k -> string);
    }


    public int size() { return this.pool.size(); }

    public String remove(final String string) {
        return this.pool.remove(string);
    }

    public void clear() {
        this.pool.clear();
    }

}
