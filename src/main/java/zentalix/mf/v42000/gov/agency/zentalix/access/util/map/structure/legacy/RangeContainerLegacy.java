package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy;

import java.util.HashSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Wrapper for RangeMap
 *
 *
 * @param <B> Type of keys maintained by this map
 * @param <V> type of mapped values
 */
public class RangeContainerLegacy<B extends Comparable<B>, V>
{
    /**
     * We guarantee that a key associated with a given value will not be added more
     * then once by only using entries with a non overlapping range.
     *
     * This then allows for search by only key.
     */
    protected final NavigableMap<B, RangeMapEntryLegacy<B, V>> internalMap;

    /**
     * Used to build each range created while splicing.
     */
    private final BiFunction<B, B, BaseRangeLegacy<B>> ctor;

    public RangeContainerLegacy(BiFunction<B, B, BaseRangeLegacy<B>> ctor) {
        this.ctor = ctor;
        // Keys are lower bounds kept in sorted order, so floorEntry finds the only range that can
        // contain a value.
        this.internalMap = new ConcurrentSkipListMap<>();
    }

    public void put(B lowerBound, B upperBound, V val) {
        final BaseRangeLegacy<B> range = ctor.apply(lowerBound, upperBound);
        put(range, val);
    }

    public void put(B lowerBound, V val) {
        final BaseRangeLegacy<B> range = ctor.apply(lowerBound, null);
        put(range, val);
    }

    /**
     * Inner put method, this method will first determine if the range has an upper bound
     * and if and adjusted key search needs to be performed, on the map, for matching range keys.
     *
     * @param key The range to add
     * @param value The value to associate with the key
     */
    public void put(final BaseRangeLegacy<B> key, V value) {
        Set<RangeMapEntryLegacy<B, V>> matches;
        Optional<B> maybeUpperBound = key.getUpperBound();

        // A bounded range is expanded value by value to find every overlapping entry, so the cost
        // grows with the range's size. An open-ended range is matched by lower bound only.
        if(maybeUpperBound.isPresent())
            matches = findMatchingEntries(key);
        else
            matches = searchMapForRange(key);

        /* No matching entries in the map, add the range as is */
        if(matches.isEmpty()) {
            internalMap.put(key.getLowerBound(), new RangeMapEntryLegacy<>(key, value));
        } else {
            splice(key, value, matches);
        }
    }

    /**
     * Both parts keep the old value. Each part is keyed by its lower bound and replaces any entry
     * already stored under that key.
     */
    private void put(SpliceLegacy<B> splice, V value) {
        internalMap.put(splice.getLowerRange().getLowerBound(), new RangeMapEntryLegacy<>(splice.getLowerRange(), value));
        internalMap.put(splice.getUpperRange().getLowerBound(), new RangeMapEntryLegacy<>(splice.getUpperRange(), value));
    }

    /**
     * Searches the internal map for entries whose range contains any value of the given range.
     * The value field does not have to match. The range is expanded into a stream of its
     * values and each value is looked up.
     *
     * @param range The range to search against the internal map
     * @return A set containing the matches
     */
    private Set<RangeMapEntryLegacy<B, V>> findMatchingEntries(final BaseRangeLegacy<B> range) {
        // Several values can fall in the same entry, and the set keeps each entry once.
        return range.getRangeAsStream().map(this::getEntry)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    /**
     * Searches the internal map for entries that have the same lower bound as range
     *
     * @param range The range to search against the internal map
     * @return A set containing the matches
     */
    private Set<RangeMapEntryLegacy<B, V>> searchMapForRange(final BaseRangeLegacy<B> range) {
        Set<RangeMapEntryLegacy<B, V>> matches = new HashSet<>();
        getEntry(range.getLowerBound());

        for(Map.Entry<B, RangeMapEntryLegacy<B, V>> entry : internalMap.entrySet()) {
            if(entry.getValue().getLowerBound().compareTo(range.getLowerBound()) == 0)
                matches.add(entry.getValue());
        }

        return matches;
    }

    /**
     * Attempts to splice the given range against all ranges found in matches
     *
     * @param range The range to splice with found ranges
     * @param val The value to associate with the range
     * @param matches A set of overlapping ranges
     */
    private void splice(BaseRangeLegacy<B> range, V val, final Set<RangeMapEntryLegacy<B, V>> matches) {
        // The new range is stored after the splice parts in every pass. A splice part that shares
        // its lower bound, such as the new range carrying the old value, is therefore overwritten
        // with the new value.
        for(RangeMapEntryLegacy<B, V> fetchedEntry : matches) {
            BaseRangeLegacy<B> matchRange = fetchedEntry.getRange();
            SpliceLegacy<B> splice = matchRange.splice(range, ctor);

            if(splice != null) {
                if(splice.shouldRemoveOriginal())
                    internalMap.remove(fetchedEntry.getLowerBound());

                put(splice, fetchedEntry.getValue());
                internalMap.put(range.getLowerBound(), new RangeMapEntryLegacy<>(range, val));
            } else{
                // A null splice means OVER_WRITE: the matched entry is dropped and the new range
                // replaces it.
                internalMap.remove(fetchedEntry.getLowerBound());
                internalMap.put(range.lowerBound, new RangeMapEntryLegacy<>(range, val));
            }
        }
    }

    /**
     * If the specified key is not already associated with a value, attempts to compute its value using the given mapping function
     * and enters it into this map unless null
     *
     * @param key             Key to use a primary key in the internal map
     * @param mappingFunction Function to compute a value
     * @return The current (existing or computed) value associated with the specified key,
     * or null if the computed value is null
     */
    public RangeMapEntryLegacy<B, V> computeIfAbsent(B key, Function<? super B, ? extends RangeMapEntryLegacy<B, V>> mappingFunction) {
        // Stores the computed entry directly, with no overlap check or splicing.
        return internalMap.computeIfAbsent(key, mappingFunction);
    }

    public boolean containsKey(B key) {
        return internalMap.containsKey(key);
    }

    public boolean containsValue(RangeMapEntryLegacy<B, V> entry) {
        return internalMap.containsValue(entry);
    }

    public V getOrDefault(B key, V defaultVal) {
        V val = get(key);
        // A stored null value also yields defaultVal.
        return val == null ? defaultVal : val;
    }

    public V get(B key) {
        // The floor entry has the greatest lower bound not above key, but its range may end before
        // key. Example: with one entry 1-4, get(7) finds 1-4, fails the contains check and returns
        // null.
        Map.Entry<B, RangeMapEntryLegacy<B, V>> floorEntry = internalMap.floorEntry(key);
        V val = null;
        if(floorEntry != null && floorEntry.getValue().contains(key))
            val = floorEntry.getValue().getValue();

        return val;

    }

    /**
     * Gets the entry whose range contains the given key
     * @param key The value to look up
     * @return The matching entry, or null if no range contains the key
     */
    public RangeMapEntryLegacy<B, V> getEntry(B key) {
        Map.Entry<B, RangeMapEntryLegacy<B, V>> floorEntry = internalMap.floorEntry(key);
        RangeMapEntryLegacy<B, V> val = null;
        if(floorEntry != null && floorEntry.getValue().contains(key))
            val = floorEntry.getValue();

        return val;
    }

    public int size() {
        return internalMap.size();
    }

}
