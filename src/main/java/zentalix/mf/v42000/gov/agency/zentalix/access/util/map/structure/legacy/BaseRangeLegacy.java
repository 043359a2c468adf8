package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Stream;

/**
 * Base implementation for ranges used only by the Legacy implementations. See description in BaseRangeMapLegacy
 * for more details
 *
 * @param <T> Generic type of the lower and upper bounds. Must be a {@link Comparable} class so the
 *           bounds can be compared in the splice algorithm
 */
public abstract class BaseRangeLegacy<T extends Comparable<T>>
{

    protected final T lowerBound;

    protected final T upperBound;

    protected BaseRangeLegacy(T lowerBound, T upperBound)
    {
        // A null upper bound marks an open-ended range and skips the order check. Equal bounds are
        // allowed and give a single-value range.
        if(upperBound != null && upperBound.compareTo(lowerBound) < 0)
            throw new IllegalStateException("Upper bound cannot be smaller than the lower bound");

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Increments the bound by 1 for matching. For the purpose of icd codes, this should be a 'Real'
     * increment. I.e W59 -> W5A
     *
     * @param bound Bound to increment
     * @return Bound incremented by 1
     */
    protected abstract T incrementBound(T bound);

    /**
     * Decrement the bound by 1
     *
     * @param bound Bound to decrement
     * @return Bound decremented by 1
     */
    protected abstract T decrementBound(T bound);

    /**
     * Checks whether the ranges overlap or are adjacent, in which case a splice is needed.
     * For example these ranges are adjacent:
     *                  19.0 - 19.9
     *                  20.0 - 20.9
     * When this range starts above otherRange (or has no upper bound), the upper bound of
     * otherRange is compared with the lower bound of this range instead.
     * @param otherRange The other range to compare
     * @return True when the incremented upper bound reaches the other lower bound.
     * Meaning they overlap or they are adjacent
     */
    protected boolean spliceNeeded(BaseRangeLegacy<T> otherRange) {
        Optional<T> maybeOtherUpperBound = otherRange.getUpperBound();
        boolean contiguous = false;
        // Only one side is compared: this upper bound against other's lower bound when this range
        // starts below other, else other's upper bound against this lower bound. Example: this
        // 10-20 and other 0-4 need no splice. When both are open ended the result is false.
        if(upperBound != null && lowerBound.compareTo(otherRange.getLowerBound()) < 0)
            contiguous = incrementBound(upperBound).compareTo(otherRange.getLowerBound()) >= 0;
        else if(maybeOtherUpperBound.isPresent())
            contiguous = incrementBound(maybeOtherUpperBound.get()).compareTo(lowerBound) >= 0;

        return contiguous;
    }

    /**
     * Converts the two bounds of the range to a Stream
     * @return A stream which contains all values this range contains
     */
    protected abstract Stream<T> getRangeAsStream();

    /**
     * Generates a new Splice based on this ranges lower and upper bounds, and
     * otherRanges lower and upper bounds. The kind of splice depends on the
     * SpliceAction determined between the two ranges:
     *
     *          LOWER:     this range is cut just below other, other is kept as the upper range
     *          HIGHER:    other is kept as the lower range, this range continues just above other
     *          ENCOMPASS: this range is split around other
     *
     * LOWER and HIGHER ranges that are neither overlapping nor adjacent are kept as they are.
     *
     * @param otherRange The range to compute the splice with
     * @param ctor a BiFunction Constructor which creates a new range using a lower and upper bounds
     * @return a Splice of the lower and upper ranges, or null when the range should be overwritten.
     */
    protected SpliceLegacy<T> splice(BaseRangeLegacy<T> otherRange, BiFunction<T, T, BaseRangeLegacy<T>> ctor) {
        SpliceAction spliceAction = determineSpliceAction(otherRange);
        // A non-null result here means LOWER or HIGHER ranges that neither overlap nor touch, so
        // both are kept unchanged. Null means the switch below must cut the ranges.
        SpliceLegacy<T> result = createDummySplice(otherRange, spliceAction);

        if(result == null) {
            switch(spliceAction) {
                case HIGHER:
                    // Example with integer bounds: this 3-10, other 0-4 gives other 0-4 and a new
                    // range 5-10.
                    final BaseRangeLegacy<T> higherRange = ctor.apply(incrementBound(otherRange.upperBound), upperBound);
                    result = new SpliceLegacy<>(otherRange, higherRange);
                    break;
                case LOWER:
                    // Example with integer bounds: this 1-10, other 5-12 gives a new range 1-4 and
                    // other 5-12.
                    BaseRangeLegacy<T> lowerRange = ctor.apply(lowerBound, decrementBound(otherRange.lowerBound));
                    result = new SpliceLegacy<>(lowerRange, otherRange);
                    break;
                case ENCOMPASS:
                    // This range is open ended and other is bounded. The splice holds other and an
                    // open range starting one step above other's upper bound.
                    if(otherRange.upperBound != null && upperBound == null) {
                        final BaseRangeLegacy<T> higherRangeOpenEndedOther = ctor.apply(incrementBound(otherRange.upperBound), null);
                        // When this range starts below other, its part below other is kept too: this
                        // 1-open, other 5-10 gives 1-4 and 11-open. The 1-4 part replaces the entry
                        // under the same lower bound, so the original is not removed.
                        if(lowerBound.compareTo(otherRange.lowerBound) < 0)
                            return new SpliceLegacy<>(ctor.apply(lowerBound, decrementBound(otherRange.lowerBound)), higherRangeOpenEndedOther, false);
                        result = new SpliceLegacy<>(otherRange, higherRangeOpenEndedOther);
                    } else if(otherRange.upperBound == null && upperBound != null) {
                        final BaseRangeLegacy<T> higherRangeOpenEnded = ctor.apply(incrementBound(upperBound), null);
                        result = new SpliceLegacy<>(this, higherRangeOpenEnded);
                    } else {
                        // Equal upper bounds: this 1-10, other 5-10 gives 1-4 and 5-10. It is
                        // returned directly, so the original entry is removed.
                        if(otherRange.upperBound != null && otherRange.upperBound.compareTo(upperBound) == 0) {
                            lowerRange = ctor.apply(lowerBound, decrementBound(otherRange.lowerBound));
                            final BaseRangeLegacy<T> higherRange1 = ctor.apply(otherRange.lowerBound, upperBound);
                            return new SpliceLegacy<>(lowerRange, higherRange1);
                        }

                        // Both ranges are bounded here. The lower part ends just below other, the
                        // higher part starts one step above the smaller upper bound, and the
                        // splice keeps the original entry: this 1-10, other 4-6 gives 1-3 and 7-10.
                        // When both start together there is no lower part (this 1-10, other 1-5),
                        // so other stands in for it; the new range is stored under that lower
                        // bound right after.
                        BaseRangeLegacy<T> rangeWithSmallerUpperBound = getRangeWithSmallerUpperBound(this, otherRange);
                        lowerRange = lowerBound.compareTo(otherRange.lowerBound) < 0
                                ? ctor.apply(lowerBound, decrementBound(otherRange.lowerBound))
                                : otherRange;
                        final BaseRangeLegacy<T> higherRange1 = ctor.apply(incrementBound(rangeWithSmallerUpperBound.upperBound), upperBound);
                        return new SpliceLegacy<>(lowerRange, higherRange1, false);
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Returns a splice for ranges that need no cut, ordered with the lower range first. Returns
     * null for every other case, including OVER_WRITE and ENCOMPASS.
     */
    private SpliceLegacy<T> createDummySplice(BaseRangeLegacy<T> otherRange, SpliceAction spliceAction) {
        if((spliceAction == SpliceAction.LOWER || spliceAction == SpliceAction.HIGHER) && !spliceNeeded(otherRange)) {
            if(spliceAction == SpliceAction.LOWER)
                return new SpliceLegacy<T>(this, otherRange, false);
            else return new SpliceLegacy<T>(otherRange, this, false);
        }

        return null;
    }

    /**
     * Simple contains where an upper and lower are the inclusive bounds. If upperBound is null
     * then it is treated as an open ended range and has no biding upper bound. In this case
     * only the lower bound is used in the contains comparison
     *
     * @param value The value to check if this range contains
     * @return True when value is in the range
     */
    protected boolean contains(T value) {
        // Both bounds are inclusive. A null upper bound drops the upper check.
        return value.compareTo(lowerBound) >= 0 && (upperBound == null || value.compareTo(upperBound) <= 0);
    }

    /**
     * When both are open ended, range1 is returned. When both are bounded with equal upper bounds,
     * range2 is returned.
     */
    protected BaseRangeLegacy<T> getRangeWithSmallerUpperBound(BaseRangeLegacy<T> range1, BaseRangeLegacy<T> range2) {
        /* Always favor a bounded range over an open ended range */
        if(range1.upperBound == null && range2.upperBound != null)
            return range2;
        else if(range1.upperBound != null && range2.upperBound == null)
            return range1;
        else if(range1.upperBound == null)
            return range1;

        /* When the upper bounds match, range2 is used */
        if(range1.upperBound.compareTo(range2.upperBound) >= 0)
            return range2;

        return range1;
    }

    public T getLowerBound() {
        return lowerBound;
    }

    public Optional<T> getUpperBound() {
        return Optional.ofNullable(upperBound);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof BaseRangeLegacy)) return false;

        BaseRangeLegacy<?> baseRangeLegacy = (BaseRangeLegacy<?>)o;
        // Only the bounds are compared, so two different subclasses with the same bounds are
        // equal.
        return Objects.equals(lowerBound, baseRangeLegacy.lowerBound) &&
                Objects.equals(upperBound, baseRangeLegacy.upperBound);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lowerBound, upperBound);
    }

    /**
     * Determines what operation should be performed against the splice
     * @param other The range compared with this range
     * @return the SpliceAction of what should occur during the splice
     */
    public SpliceAction determineSpliceAction(BaseRangeLegacy<T> other) {
        // Equality must be checked first, because an identical range would also satisfy the
        // ENCOMPASS test. An open-ended other can never give ENCOMPASS or HIGHER.
        if(equals(other))
            return SpliceAction.OVER_WRITE;
        /* This Encompasses other */
        else if(other.upperBound != null && lowerBound.compareTo(other.lowerBound) <= 0 && (upperBound == null || upperBound.compareTo(other.upperBound) >= 0))
            return SpliceAction.ENCOMPASS;
        /* This starts and ends below other */
        else if(lowerBound.compareTo(other.lowerBound) < 0 && (other.upperBound == null || upperBound.compareTo(other.upperBound) < 0)) {
            return SpliceAction.LOWER;
        }
        else if(other.upperBound != null && lowerBound.compareTo(other.lowerBound) > 0 && (upperBound == null || upperBound.compareTo(other.upperBound) > 0)) {
            return SpliceAction.HIGHER;
        }

        // Any remaining partial overlap falls through to OVER_WRITE. Example: this 5-10 and other
        // 5-12.
        return SpliceAction.OVER_WRITE;
    }

    public enum SpliceAction {
        LOWER,
        HIGHER,
        ENCOMPASS,
        OVER_WRITE
    }
}
