package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.pool;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;

/**
 * Keeps one boxed Integer per value so equal values share an instance. Non-negative values sit at
 * their own index. Negative values sit at their absolute value, so slot 0 of the negative array
 * stays empty.
 */
public class IntegerPool {

    private Integer[] positivePool;
    private Integer[] negativePool;

    private final int positiveCapacity;
    private final int negativeCapacity;

    private int lastNonNullPositive;
    private int lastNonNullNegative;

    /**
     * A pool array shrinks only when its highest tracked slot is removed while its null ratio is
     * above this value.
     */
    final double nullThreshold;

    double currentPositiveNullRatio;
    double currentNegativeNullRatio;

    /**
     * Creates an IntegerPool with a positive capacity of 1000 and a negative capacity of 5.
     * The default nullThreshold value is 0.05
     */
    public IntegerPool() {
        this(1000, 5);
    }

    /**
     * Creates an IntegerPool with the given positive and negative capacities.
     * The default nullThreshold value is 0.05
     *
     * @param positiveCapacity: the number of pre-populated non-negative values
     * @param negativeCapacity: the number of pre-populated negative values
     */
    public IntegerPool(final int positiveCapacity, final int negativeCapacity) {
        this(positiveCapacity, negativeCapacity, 0.05);
    }

    /**
     * Creates an IntegerPool with the given positive and negative capacities.
     * The nullThreshold value sets the null ratio above which a pool array may shrink.
     *
     * @param positiveCapacity: the number of pre-populated non-negative values
     * @param negativeCapacity: the number of pre-populated negative values
     * @param nullThreshold:    the null ratio above which a pool array may shrink
     */
    public IntegerPool(final int positiveCapacity, final int negativeCapacity, final double nullThreshold) {
        this.positiveCapacity = positiveCapacity;
        this.negativeCapacity = negativeCapacity;
        this.nullThreshold = nullThreshold;
        positivePool = new Integer[positiveCapacity];
        //+1 to account for 0 index
        negativePool = new Integer[negativeCapacity + 1];
        populatePool(positiveCapacity, negativeCapacity);
    }

    private void populatePool(final int capacity, final int negCapacity) {
        // With the default capacities, slots 0..999 hold 0..999 and negative slots 1..5 hold
        // -1..-5.
        IntStream.range(0, capacity).forEach(i -> positivePool[i] = i);
        IntStream.range(1, negCapacity + 1).forEach(i -> negativePool[i] = -i);
        // Highest filled slot: capacity - 1 (-1 when the capacity is 0).
        lastNonNullPositive = capacity - 1;
        lastNonNullNegative = negCapacity;
        // A zero capacity counts as entirely null.
        currentPositiveNullRatio = capacity == 0 ? 1.0 : 0.0;
        currentNegativeNullRatio = negCapacity == 0 ? 1.0 : 0.0;
    }

    /**
     * Obtains, or creates if not already present, the Integer element corresponding to the
     * integer passed.
     *
     * @param integer: the int value
     * @return Integer: the boxed Integer value
     */
    public Integer obtain(final int integer) {
        // Zero is stored in the positive array.
        if (integer >= 0)
            return obtainPositive(integer);
        return obtainNegative(integer);
    }

    /**
     * Synchronized, so growing the array and reading or filling the slot happen as one step.
     */
    private synchronized Integer obtainNegative(final int integer) {
        final int absoluteValue = Math.abs(integer);
        // Grows the array to absoluteValue + 1 slots when needed, keeping the existing entries.
        negativePool = ensureCapacity(negativePool, absoluteValue);
        if (lastNonNullNegative < absoluteValue) lastNonNullNegative = absoluteValue;
        // An existing entry is returned unchanged, so every caller gets the same instance for a
        // value.
        return getInteger(negativePool, absoluteValue, integer, this::adjustNegativeNullRatio);
    }

    private synchronized Integer obtainPositive(final int integer) {
        positivePool = ensureCapacity(positivePool, integer);
        if (lastNonNullPositive < integer) lastNonNullPositive = integer;
        return getInteger(positivePool, integer, integer, this::adjustPositiveNullRatio);
    }

    private Integer getInteger(final Integer[] originalPool,
                               final int index,
                               final int integerToGet,
                               final Runnable ratioTask) {
        // The null ratio is only recomputed when an empty slot gets filled.
        if (originalPool[index] == null) {
            originalPool[index] = integerToGet;
            ratioTask.run();
            return originalPool[index];
        }
        return originalPool[index] ;
    }

    public Integer remove(final int integer) {
        if (integer >= 0)
            return removePositive(integer);
        return removeNegative(integer);
    }

    /**
     * Obtaining first makes sure the slot exists before it is cleared. The instance returned is
     * the pooled one.
     */
    private synchronized Integer removeNegative(final int integer) {
        final Integer obtained = obtainNegative(integer);
        if (obtained == null)
            return null;
        final int absoluteValue = Math.abs(obtained);
        negativePool[absoluteValue] = null;
        // The ratio tested here is the one computed before this removal. If no shrink happens, the
        // ratio is recomputed instead.
        if (lastNonNullNegative == absoluteValue
                && currentNegativeNullRatio > nullThreshold) {
            negativePool = shrinkNegativePool(negativePool);
            lastNonNullNegative = negativePool.length - 1;
        } else {
            adjustNegativeNullRatio();
        }
        return obtained;

    }

    private synchronized Integer removePositive(final int integer) {
        final Integer obtained = obtainPositive(integer);
        if (obtained == null)
            return null;
        positivePool[integer] = null;
        if (lastNonNullPositive == integer
                && currentPositiveNullRatio > nullThreshold) {
            positivePool = shrinkPositivePool(positivePool);
            lastNonNullPositive = positivePool.length - 1;
        } else {
            adjustPositiveNullRatio();
        }
        return obtained;
    }

    public synchronized void clear() {
        positivePool = new Integer[this.positiveCapacity];
        //+1 to account for 0 index, as in the constructor
        negativePool = new Integer[this.negativeCapacity + 1];
        lastNonNullNegative = 0;
        lastNonNullPositive = 0;
        // Both arrays are now all empty slots.
        currentPositiveNullRatio = 1.0;
        currentNegativeNullRatio = 1.0;
    }

    /**
     * Scans every slot of both arrays.
     */
    public int size() {
        return totalPopulated(positivePool) + totalPopulated(negativePool);
    }

    @SuppressWarnings("SuspiciousSystemArraycopy")
    private Integer[] ensureCapacity(final Integer[] originalPool, final int index) {
        if (originalPool.length <= index) {
            // No ratio is written here: this grows either pool, and the caller fills the new slot
            // at index next, which recomputes the ratio of the pool that grew.
            final Integer[] newPool = new Integer[index + 1];
            System.arraycopy(originalPool, 0, newPool, 0, originalPool.length);
            return newPool;
        }
        return originalPool;
    }

    /**
     * Cuts off trailing nulls and computes the ratio without slot 0. Example: [_, -1, null, -3,
     * null] becomes [_, -1, null, -3], a ratio of 1/3.
     */
    private Integer[] shrinkNegativePool(final Integer[] originalPool) {
        // index 0 is unused in the negative pool
        int lastNonNullIndex = -1;
        for (int i = 1; i < originalPool.length; i++)
            if (originalPool[i] != null)
                lastNonNullIndex = i;
        if (lastNonNullIndex < originalPool.length - 1) {
            final Integer[] copy = Arrays.copyOf(originalPool, lastNonNullIndex + 1);
            final long nullCount = Arrays.stream(copy)
                    .skip(1)
                    .filter(Objects::isNull)
                    .count();
            currentNegativeNullRatio = (double) nullCount / (copy.length - 1);
            return copy;
        } else {
            return originalPool;
        }
    }

    /**
     * Cuts off trailing nulls. Example: [0, null, 2, null, null] becomes [0, null, 2], a ratio of
     * 1/3.
     */
    private Integer[] shrinkPositivePool(final Integer[] originalPool) {
        int lastNonNullIndex = -1;
        for (int i = 0; i < originalPool.length; i++)
            if (originalPool[i] != null)
                lastNonNullIndex = i;
        if (lastNonNullIndex < originalPool.length - 1) {
            final Integer[] copy = Arrays.copyOf(originalPool, lastNonNullIndex + 1);
            final long nullCount = Arrays.stream(copy)
                    .filter(Objects::isNull)
                    .count();
            currentPositiveNullRatio = (double) nullCount / copy.length;
            return copy;
        } else {
            return originalPool;
        }
    }

    private synchronized int totalPopulated(final Integer[] originalPool) {
        return (int) Arrays.stream(originalPool).filter(Objects::nonNull).count();
    }

    /**
     * Counts every slot, including the unused slot 0, so five filled negatives give a ratio of
     * 1/6.
     */
    private void adjustNegativeNullRatio() {
        final long nullCount = Arrays.stream(negativePool)
                .filter(Objects::isNull)
                .count();
        currentNegativeNullRatio = (double) nullCount / negativePool.length;
    }

    private void adjustPositiveNullRatio() {
        final long nullCount = Arrays.stream(positivePool)
                .filter(Objects::isNull)
                .count();
        currentPositiveNullRatio = (double) nullCount / positivePool.length;
    }
}
