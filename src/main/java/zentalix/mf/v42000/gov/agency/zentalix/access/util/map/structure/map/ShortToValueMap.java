package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.map;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A small map from a primitive short key to a value, backed by a HashMap of boxed shorts (Java
 * caches only the Shorts -128 to 127, so a lookup by any other key boxes a new Short). Every
 * method is synchronized, so computeIfAbsent creates a value for a key at most once even when
 * callers race.
 *
 * @param <V> type of the stored values
 */
public class ShortToValueMap<V> {

    /**
     * Guarded by this object's lock. It must never be handed out, or callers could reach it
     * without synchronization.
     */
    private final Map<Short, V> values = new HashMap<>();

    /**
     * Returns the value stored for the key; when there is none, stores and returns
     * mappingFunction's result, unless that is null, in which case nothing is stored and null is
     * returned.
     */
    public synchronized V computeIfAbsent(final short key, final Function<Short, ? extends V> mappingFunction) {
        // The function runs while the lock is held, so a slow one stalls every other caller, and
        // it must not change this map itself.
        return this.values.computeIfAbsent(key, mappingFunction);
    }

    /**
     * Returns the value stored for the key, or null when there is none.
     */
    public synchronized V get(final short key) {
        // A stored null value and a missing key both read as null; containsKey tells them apart.
        return this.values.get(key);
    }

    /**
     * Stores the value for the key and returns the one it replaced, or null.
     */
    public synchronized V put(final short key, final V value) {
        return this.values.put(key, value);
    }

    public synchronized boolean containsKey(final short key) {
        return this.values.containsKey(key);
    }

    /**
     * Counts keys.
     */
    public synchronized int size() {
        return this.values.size();
    }
}
