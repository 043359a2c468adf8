package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Base implementation for any Map Like Structure that is a Java Programed version of
 * the Legacy Code implementation.
 *
 * See BaseRangeMap for a more detailed description of a RangeMap
 *
 * @param <K> primary key
 * @param <B> Range Type
 * @param <V> Value type
 */
public abstract class BaseRangeMapLegacy<K, B extends Comparable<B>, V>
{
    /**
     * Holds one container per key. computeIfAbsent creates a container atomically the first time a
     * key is used.
     */
    protected final Map<K, RangeContainerLegacy<B, V>> internalContainer = new ConcurrentHashMap<>();

    /**
     * Called again for each new container, and each time a range is built in this class.
     */
    protected abstract BiFunction<B, B, BaseRangeLegacy<B>> rangeCtor();

    /**
     * Associates the value with the given key and range.
     *
     * If the key already has a value, the range constructor from rangeCtor() is used to correctly compare the
     * range values. Depending on the range class, a splice on the original and new value
     * may be created resulting in the map having more value mappings then entries added with this method.
     *
     * @param key The key to add the value and range
     * @param lowerBound The lower bound of the range
     * @param upperBound The upper bound of the range or null if the upper bound is open ended
     * @param val The value to associate
     */
    public void put(K key, B lowerBound, B upperBound, V val) {
        RangeContainerLegacy<B, V> container = internalContainer.computeIfAbsent(key, k -> new RangeContainerLegacy<>(rangeCtor()));
        container.put(lowerBound, upperBound, val);
    }

    /**
     * Stores an open-ended range starting at lowerBound.
     */
    public void put(K key, B lowerBound, V val) {
        RangeContainerLegacy<B, V> container = internalContainer.computeIfAbsent(key, k -> new RangeContainerLegacy<>(rangeCtor()));
        container.put(lowerBound, val);
    }

    public void put(K key, List<B> values, V val) {
        RangeContainerLegacy<B, V> container = internalContainer.computeIfAbsent(key, k -> new RangeContainerLegacy<>(rangeCtor()));
        container.put(makeRange(values), val);
    }

    /**
     * The list must not be empty, because get(0) throws on an empty list. Example: values 5, 2, 9
     * give the range 2-9.
     */
    private BaseRangeLegacy<B> makeRange(List<B> values) {
        /* Range must encompass all handed values, to do this calculate the lowest and highest values and use that as
         * the bounds */
        B lowest = values.get(0);
        B highest = values.get(0);

        for(B value : values) {
            if(value.compareTo(lowest) < 0)
                lowest = value;

            if(value.compareTo(highest) > 0)
                highest = value;
        }

        return rangeCtor().apply(lowest, highest);
    }

    /**
     * Gets the value associated with the given key whose range contains the given range key.
     *
     * @param key The key to get
     * @param rangeKey A value within the range
     * @return The value that is mapped to the key and range or null if no mapping is present
     */
    public V get(K key, B rangeKey) {
        // Returns null when the key has no container.
        RangeContainerLegacy<B, V> container = internalContainer.get(key);
        return container != null ? container.get(rangeKey) : null;
    }

    @SuppressWarnings("unchecked")
    public V addToRange(K key, B rangeKey, Object val) {
        RangeContainerLegacy<B, V> rangeContainer = internalContainer.get(key);
        if(rangeContainer != null) {
            RangeMapEntryLegacy<B, V> entry = rangeContainer.getEntry(rangeKey);

            if(entry != null) {
                V value = entry.getValue();

                if(value instanceof Collection) {
                    Collection<Object> collectionVal = (Collection<Object>)value;
                    collectionVal.add(val);
                } else {
                    try {
                        // The new value goes to the entry's whole range, bounded or open ended.
                        rangeContainer.put(entry.getRange(), (V) val);
                    } catch(ClassCastException exc) {
                        throw new IllegalArgumentException("Type of value cannot be cast to V");
                    }
                }

                return value;
            }
        }

        return null;
    }

    public V getOrDefault(K key, B rangeKey, V defaultVal) {
        RangeContainerLegacy<B, V> container = internalContainer.get(key);

        return container != null ? container.getOrDefault(rangeKey, defaultVal) : defaultVal;
    }

    public V putIfAbsent(K key, B lowerBound, V val) {
        // A null upper bound makes the range open ended.
        return putIfAbsent(key, lowerBound, null, val);
    }

    /**
     * If the specified key does not already have a specified value associated
     * with it, associate it with the given value.
     *
     * @param key The key to add
     * @param lowerBound The lower bound of the range
     * @param upperBound The upper bound of the range or null when there is no upper bound
     * @param val The value in the key/value pair
     * @return The value associated with the key, or val if no value was associated with key
     */
    public V putIfAbsent(K key, B lowerBound, B upperBound, V val) {
        RangeContainerLegacy<B, V> container = internalContainer.get(key);
        /* Key already has a container, return the current value if the range is mapped */
        if(container != null) {
            // Only lowerBound is looked up. If it is covered, the stored value is returned and
            // nothing is added, even if the new range would have differed.
            RangeMapEntryLegacy<B, V> entry = container.getEntry(lowerBound);
            if(entry != null)
                return entry.getValue();

            /* Create the value, use the passed ctor to get a range with the correct values */
            BaseRangeLegacy<B> range = rangeCtor().apply(lowerBound, upperBound);

            container.put(range, val);
            return val;
        }

        /* Create the new container and associate the new value; a container that another caller
         * stored for the key meanwhile is kept, and the request runs again on it */
        RangeContainerLegacy<B, V> newContainer = new RangeContainerLegacy<>(rangeCtor());
        newContainer.put(lowerBound, upperBound, val);
        if(internalContainer.putIfAbsent(key, newContainer) != null)
            return putIfAbsent(key, lowerBound, upperBound, val);

        return val;
    }

    /**
     * Remove the key,value pair associated with the key with the given bounds.
     *
     * @param key The key to remove
     * @param lowerBound The lower bound of the range to match
     * @param upperBound The upper bound of the range to match
     * @return The value that was mapped to the given key prior to removal.
     * Returns null if no value is associated OR if the stored range is not equal
     * to the provided range
     */
    public V removeRange(K key, B lowerBound, B upperBound) {
        RangeContainerLegacy<B, V> container = internalContainer.get(key);
        if(container == null)
            return null;
        /* Get the entry covering the lower bound and the range described by the given bounds */
        RangeMapEntryLegacy<B, V> entry = container.getEntry(lowerBound);
        // Removal needs both bounds to equal the stored range. A lookup that lands inside a wider
        // range removes nothing.
        BaseRangeLegacy<B> tmpRange = rangeCtor().apply(lowerBound, upperBound);

        /* If the entry found by getEntry is equal to the temp range, than the key,value pair can be removed */
        if(entry != null && tmpRange.equals(entry.getRange()))
            return container.internalMap.remove(lowerBound).getValue();

        return null;
    }

    public boolean containsKey(K key) {
        return internalContainer.containsKey(key);
    }

    public int size() {
        return internalContainer.size();
    }

}
