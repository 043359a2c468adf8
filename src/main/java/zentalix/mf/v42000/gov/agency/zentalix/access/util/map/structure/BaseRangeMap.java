/*
 * Maps each key to its own ComparableRangeTree of ranges, creates trees on demand from the
 * subclass's treeSupplier, and looks up values by a single bound. The conditional put and compute
 * methods read the key's tree first and ask getNode about both requested ends, and only then add a
 * range. When a key has no tree yet, they build one and publish it with putIfAbsent, retrying on
 * the stored tree if another caller got there first. maxBound serves as the open upper end for the
 * single-bound overloads.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst.ComparableRangeTree;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container.RangeValue;

public abstract class BaseRangeMap<K,B extends Comparable<B>,V> implements Iterable<Map.Entry<K,ComparableRangeTree<B,V>>> {
    /**
     * Each key owns one tree, and computeIfAbsent or putIfAbsent on this concurrent map decides
     * which tree instance is kept for a key.
     */
    private final Map<K, ComparableRangeTree<B,V>> internalContainer = new ConcurrentHashMap<>();

    /**
     * Called for each new key, and its result is stored for that key alone, so a shared instance
     * would make keys share ranges.
     */
    protected abstract Supplier<ComparableRangeTree<B,V>> treeSupplier();
    /**
     * Upper bound used by the overloads that take only a lower bound; it also switches off the
     * covered-range shortcut in the partial variants.
     */
    protected abstract B maxBound();


    public void put(final K key, final B lowerBound, final B upperBound, final V value) {
        final ComparableRangeTree<B,V> container = this.internalContainer.computeIfAbsent(key,k->this.treeSupplier().get());
        container.add(lowerBound,upperBound, value);
    }

    public void put(final K key, final B lowerBound, final V value) {
        this.put(key, lowerBound, this.maxBound(),value);
    }

    /**
     * Stores one range from the smallest to the largest element of bounds, given in any order:
     * bounds 5, 2, 9 give 2 to 9. An empty list throws from get(0) after the key's empty tree has
     * already been created.
     */
    public void put(final K key, final List<B> bounds, final V value) {
        final ComparableRangeTree<B,V> container = this.internalContainer.computeIfAbsent(key, k->this.treeSupplier().get());
        B lowest = bounds.get(0);
        B highest = bounds.get(0);
        for (int i = 1; i < bounds.size(); i++) {
            final B bound = bounds.get(i);
            if (bound.compareTo(highest) > 0)
                highest = bound;
            if (bound.compareTo(lowest) < 0)
                lowest = bound;
        }
        container.add(lowest, highest, value);
    }

    public V get(final K key, final B rangeKey) {
        final ComparableRangeTree<B, V> container = this.internalContainer.get(key);
        if (container != null)
            return container.get(rangeKey);
        return null;
    }

    /**
     * A stored null value and a missing range both yield defaultValue.
     */
    public V getOrDefault(final K key, final B rangeKey, final V defaultValue) {
        final ComparableRangeTree<B, V> tree = this.internalContainer.get(key);
        if (tree != null) {
            final V result = tree.get(rangeKey);
            if (result == null)
                return defaultValue;
            return result;
        }
        return defaultValue;
    }

    /**
     * The upper bound here equals maxBound, so the covered shortcut never applies and a range is
     * always added.
     */
    public V computeIfPartiallyAbsent(final K key, final B rangeKey, final Function<B, ? extends V> mappingFunction) {
        return this.computeIfPartiallyAbsent(key, rangeKey, this.maxBound(), mappingFunction);
    }

    public V computeIfPartiallyAbsent(final K key, final B lowerBound, final B upperBound, final Function<B, ? extends V> mappingFunction) {
        Objects.requireNonNull(mappingFunction);
        final ComparableRangeTree<B,V> tree = this.internalContainer.get(key);
        if (tree != null) {
            // Only one end has to land in a node that also reaches the other end. With a node
            // spanning 10 to 20, a request for 12 to 18 returns that node's data if getNode(12)
            // yields it, since 18 <= 20, and mappingFunction is not called.
            final ComparableRangeTree.Node<B,V> lowerBoundResult = tree.getNode(lowerBound);
            final ComparableRangeTree.Node<B,V> upperBoundResult = tree.getNode(upperBound);
            // an existing range already covers the requested one, unless it is open-ended
            if (((lowerBoundResult != null && upperBound.compareTo(lowerBoundResult.getHigh()) <= 0)
                    || (upperBoundResult != null && lowerBound.compareTo(upperBoundResult.getLow()) >= 0))
                    && upperBound.compareTo(this.maxBound()) != 0) {
                return lowerBoundResult != null ? lowerBoundResult.getData() : upperBoundResult.getData();
            }
            // mappingFunction receives only the lower bound. The add runs whenever the shortcut
            // fails, including when just one end lies in an existing node.
            return tree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
        } else {
            final ComparableRangeTree<B,V> newTree = this.treeSupplier().get();
            // mappingFunction has already run at this point, so losing the putIfAbsent race makes
            // it run a second time in the retry.
            final V value = newTree.add(lowerBound,upperBound,mappingFunction.apply(lowerBound));
            // A tree that another caller stored for the key meanwhile is kept, and the request
            // runs again on it.
            if (this.internalContainer.putIfAbsent(key,newTree) != null) {
                return this.computeIfPartiallyAbsent(key, lowerBound, upperBound, mappingFunction);
            }
            return value;
        }
    }

    public V computeIfCompletelyAbsent(final K key, final B rangeKey, final Function<B, ? extends V> mappingFunction) {
        return this.computeIfCompletelyAbsent(key, rangeKey, this.maxBound(), mappingFunction);
    }

    public V computeIfCompletelyAbsent(final K key, final B lowerBound, final B upperBound, final Function<B, ? extends V> mappingFunction) {
        Objects.requireNonNull(mappingFunction);
        final ComparableRangeTree<B,V> tree = this.internalContainer.get(key);
        if (tree != null) {
            final ComparableRangeTree.Node<B,V> lowerBoundResult = tree.getNode(lowerBound);
            final ComparableRangeTree.Node<B,V> upperBoundResult = tree.getNode(upperBound);
            // Adds only when getNode returns null for both ends, whatever lies between them.
            // Otherwise it returns null without calling mappingFunction.
            if (lowerBoundResult == null && upperBoundResult == null) {
                return tree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
            } else {
                return null;
            }
        } else {
            final ComparableRangeTree<B,V> newTree = this.treeSupplier().get();
            final V value = newTree.add(lowerBound,upperBound,mappingFunction.apply(lowerBound));
            if (this.internalContainer.putIfAbsent(key,newTree) != null) {
                return this.computeIfCompletelyAbsent(key, lowerBound, upperBound, mappingFunction);
            }
            return value;
        }
    }

    public V putIfPartiallyAbsent(final K key, final B rangeKey, final V value) {
        return this.putIfPartiallyAbsent(key, rangeKey, this.maxBound(), value);
    }

    public V putIfPartiallyAbsent(final K key, final B lowerBound, final B upperBound, final V value) {
        final ComparableRangeTree<B,V> tree = this.internalContainer.get(key);
        if (tree != null) {
            final ComparableRangeTree.Node<B,V> lowerBoundResult = tree.getNode(lowerBound);
            final ComparableRangeTree.Node<B,V> upperBoundResult = tree.getNode(upperBound);
            if (((lowerBoundResult != null && upperBound.compareTo(lowerBoundResult.getHigh()) <= 0)
                    || (upperBoundResult != null && lowerBound.compareTo(upperBoundResult.getLow()) >= 0))
                    && upperBound.compareTo(this.maxBound()) != 0) {
                return lowerBoundResult != null ? lowerBoundResult.getData() : upperBoundResult.getData();
            }
            // Uses the same covered test as computeIfPartiallyAbsent, but returns the given value
            // rather than tree.add's result.
            tree.add(lowerBound, upperBound, value);
            return value;
        } else {
            final ComparableRangeTree<B,V> newTree = this.treeSupplier().get();
            newTree.add(lowerBound,upperBound,value);
            if (this.internalContainer.putIfAbsent(key,newTree) != null) {
                return this.putIfPartiallyAbsent(key, lowerBound, upperBound, value);
            }
            return value;
        }
    }

    public V putIfCompletelyAbsent(final K key, final B rangeKey, final V value) {
        return this.putIfCompletelyAbsent(key, rangeKey, this.maxBound(), value);
    }

    public V putIfCompletelyAbsent(final K key, final B lowerBound, final B upperBound, final V value) {
        final ComparableRangeTree<B,V> tree = this.internalContainer.get(key);
        if (tree != null) {
            final ComparableRangeTree.Node<B,V> lowerBoundResult = tree.getNode(lowerBound);
            final ComparableRangeTree.Node<B,V> upperBoundResult = tree.getNode(upperBound);
            if (lowerBoundResult == null && upperBoundResult == null) {
                tree.add(lowerBound, upperBound, value);
                return value;
            } else {
                // Null means at least one end already fell in a node and nothing was stored. A
                // caller also sees null when value itself is null.
                return null;
            }
        } else {
            final ComparableRangeTree<B,V> newTree = this.treeSupplier().get();
            newTree.add(lowerBound,upperBound,value);
            if (this.internalContainer.putIfAbsent(key,newTree) != null) {
                return this.putIfCompletelyAbsent(key, lowerBound, upperBound, value);
            }
            return value;
        }
    }

    public boolean containsKey(final K key) {
        return this.internalContainer.containsKey(key);
    }

    public boolean containsRangeKey(final K key, final B version) {
        // Goes through get, so a range holding a null value counts as absent.
        return this.get(key,version) != null;
    }

    public int size() {
        // Counts keys, not the ranges inside their trees.
        return this.internalContainer.size();
    }

    public RangeValue<B,V> getHighestInRange(final K key) {
        final ComparableRangeTree<B,V> rangeTree = this.internalContainer.get(key);
        // There is no null check here, unlike in get: a key without a tree throws
        // NullPointerException, and getLowestInRange below does the same.
        return rangeTree.getHighestRangeValue();
    }

    public RangeValue<B,V> getLowestInRange(final K key) {
        final ComparableRangeTree<B,V> rangeTree = this.internalContainer.get(key);
        return rangeTree.getLowestRangeValue();
    }


    /**
     * This is the map's live view: changes show through in both directions, and iterating it, as
     * iterator below does, is weakly consistent.
     */
    public Set<Map.Entry<K,ComparableRangeTree<B,V>>> entrySet() { return this.internalContainer.entrySet(); }

    @Override
    public Iterator<Map.Entry<K, ComparableRangeTree<B, V>>> iterator() {
        return this.internalContainer.entrySet().iterator();
    }
}
