package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy;

import java.util.Objects;

/**
 * One stored range of a RangeContainerLegacy and its value. Both are fixed: changing the value of
 * a range means storing a new entry under the same lower bound.
 *
 * @param <B> type of the range bounds
 * @param <V> type of the value
 */
public class RangeMapEntryLegacy<B extends Comparable<B>, V>
{
    /**
     * Never null, since the constructor rejects null; equals and hashCode therefore need no null
     * check.
     */
    private final BaseRangeLegacy<B> range;
    /**
     * May be null; equals compares it with Objects.equals.
     */
    private final V value;

    public RangeMapEntryLegacy(final BaseRangeLegacy<B> range, final V value) {
        this.range = Objects.requireNonNull(range, "range");
        this.value = value;
    }

    public BaseRangeLegacy<B> getRange() {
        return range;
    }

    public V getValue() {
        return value;
    }

    /**
     * The range's lower bound, which is also the entry's key in its container.
     */
    public B getLowerBound() {
        return range.getLowerBound();
    }

    /**
     * True when the range holds the bound, both ends included; an open-ended range holds every
     * bound from its lower one on.
     */
    public boolean contains(final B bound) {
        return range.contains(bound);
    }

    /**
     * Equal when both the range (its bounds) and the value are equal. The hash uses the range
     * alone, so a value that is a collection changed in place (see addToRange) does not move it.
     */
    @Override
    public boolean equals(final Object o) {
        if(this == o) return true;
        if(!(o instanceof RangeMapEntryLegacy)) return false;
        final RangeMapEntryLegacy<?, ?> other = (RangeMapEntryLegacy<?, ?>)o;
        // Two entries with the same range but different values are unequal yet hash alike, which
        // hash-based sets allow.
        return range.equals(other.range) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return range.hashCode();
    }
}
