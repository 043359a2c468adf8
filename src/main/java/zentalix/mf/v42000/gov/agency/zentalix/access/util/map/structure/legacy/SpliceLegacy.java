/*
 * Holds the lower and upper ranges that splitting a stored range yields. RangeContainerLegacy
 * removes the matched entry when the flag is set, then stores both ranges with that entry's old
 * value, and then stores the new range.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy;

public class SpliceLegacy<B extends Comparable<B>>
{
    private final BaseRangeLegacy<B> lowerRange;
    private final BaseRangeLegacy<B> upperRange;
    private final boolean removeOriginal;

    public SpliceLegacy(BaseRangeLegacy<B> lowerRange, BaseRangeLegacy<B> upperRange) {
        // Defaults to true, so the matched entry is removed before the two ranges are stored.
        this(lowerRange, upperRange, true);
    }

    public SpliceLegacy(BaseRangeLegacy<B> lowerRange, BaseRangeLegacy<B> upperRange, boolean removeOriginal) {
        this.lowerRange = lowerRange;
        this.upperRange = upperRange;
        this.removeOriginal = removeOriginal;
    }

    public BaseRangeLegacy<B> getLowerRange() {
        return lowerRange;
    }

    public BaseRangeLegacy<B> getUpperRange() {
        return upperRange;
    }

    public boolean shouldRemoveOriginal() {
        return removeOriginal;
    }
}
