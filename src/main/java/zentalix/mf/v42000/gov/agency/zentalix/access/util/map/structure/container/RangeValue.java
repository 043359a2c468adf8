package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container;

/**
 * Helper object to store a range bound and generic value.
 * @param <R> Type of the bound
 * @param <V> Type of the value
 */
public class RangeValue<R, V>
{
    private final R bound;
    private final V value;

    /**
     * Pairs one range bound with its value. Neither is checked, so either may be null.
     */
    public RangeValue(R bound, V value) {
        this.bound = bound;
        this.value = value;
    }

    public R getBound() {
        return bound;
    }

    public V getValue() {
        return value;
    }
}
