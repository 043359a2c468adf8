package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.impl;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst.ShortRangeTree;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container.RangeValue;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.map.ShortToValueMap;

/**
 * Two-level lookup: a short key selects a ShortRangeTree, and a second short picks the value whose
 * stored range contains it. A key gets its tree on first write, and nothing here removes keys or
 * ranges.
 */
public class ShortKeyRangeMap<V> {
	
	private final ShortToValueMap<ShortRangeTree<V>> internalContainer;
	
	public ShortKeyRangeMap() {
		internalContainer = new ShortToValueMap<>();
	}

	/**
	 * Puts data at that key within version bounds
	 * 
	 * @param key
	 * @param lowerBound
	 * @param upperBound
	 * @param value
	 */
	public void put(short key, short lowerBound, short upperBound, V value) {
		ShortRangeTree<V> container = internalContainer.computeIfAbsent(key, k -> new ShortRangeTree<>());
		container.add(lowerBound, upperBound, value);
	}

	/**
	 * Puts data at that key within version bounds (the upper bound will be
	 * the highest possible short value)
	 * 
	 * @param key
	 * @param lowerBound
	 * @param value
	 */
	public void put(short key, short lowerBound, V value) {
		ShortRangeTree<V> container = internalContainer.computeIfAbsent(key, k -> new ShortRangeTree<>());
		container.add(lowerBound, Short.MAX_VALUE, value);
	}
	
	/**
	 * Puts data at that key within multiple version ranges. The bounds
	 * will be condensed to lowest and highest values, then assigned
	 * as bounds
	 * 
	 * @param key
	 * @param bounds
	 * @param value
	 */
	public void put(short key, List<Short> bounds, V value) {
		ShortRangeTree<V> container = internalContainer.computeIfAbsent(key, k -> new ShortRangeTree<>());
		
		// Only the smallest and largest entries are kept, so any gaps are filled: [5, 2, 9] stores
		// one range, 2..9. An empty list throws IndexOutOfBoundsException at get(0), and a null
		// element throws NullPointerException when unboxed.
		short lowest = bounds.get(0);
		short highest = bounds.get(0);
		
		for(short bound : bounds) {
			if( bound < lowest ) {
				lowest = bound;
			}
			if( bound > highest) {
				highest = bound;
			}
		}
		container.add(lowest, highest, value);
	}
	
	/**
	 * Gets data at that key within version.
	 * @param key
	 * @param rangeKey
	 * @return the data, or null if none is stored
	 */
	public V get(short key, short rangeKey) {
		ShortRangeTree<V> container = internalContainer.get(key);
		if(container != null) {
			return container.get(rangeKey);
		}
		return null;
	}

	/**
	 * Get object for the key and version to receive the data
	 * 
	 * @param key
	 * @param rangeKey
	 * @return the data within the byValueTree if it exist, else the default value
	 */
	public V getOrDefault(short key, short rangeKey, V defaultValue) {
		ShortRangeTree<V> tree = internalContainer.get(key);
		if (tree != null) {
			V result = tree.get(rangeKey);
			// A stored null value is reported as the default too.
			if(result == null) {
				return defaultValue;
			}
			return result;
		}
		return defaultValue;
	}
	
	/**
	 * If the tree for the key is null, or the version is undefined withing the stored value minus it's own value as 
	 * a high bound. Then it will call the mapping function, and place that in the tree
	 * @param key
	 * @param rangeKey
	 * @param mappingFunction
	 * @return the stored or newly computed value
	 */
	public V computeIfPartiallyAbsent(short key, short rangeKey, Function<Short, ? extends V> mappingFunction) {
		// The range is open-ended up to Short.MAX_VALUE, which the four-argument overload always
		// treats as absent.
		return computeIfPartiallyAbsent(key, rangeKey, Short.MAX_VALUE, mappingFunction);
	}
	
	/**
	 * If a bound is null, or part of a range using the version as a lower bound is null and that 
	 * range's high is greater than the upper bounds then it 
	 * will call the mapping function, add to the tree, and return the results
	 * @param key
	 * @param lowerBound
	 * @param upperBound
	 * @param mappingFunction
	 * @return the stored or newly computed value
	 */
	public V computeIfPartiallyAbsent(short key, short lowerBound, short upperBound, Function<Short, ? extends V> mappingFunction) {
		Objects.requireNonNull(mappingFunction);
		ShortRangeTree<V> tree = internalContainer.get(key);
		if( tree != null ) {
			ShortRangeTree.Node<V> lowerBoundResult = tree.getNode(lowerBound);
			ShortRangeTree.Node<V> upperBoundResult = tree.getNode(upperBound);
			// && binds tighter than ||, so upperBound == Short.MAX_VALUE alone forces a new add.
			// The three-argument overload always passes that value, so it always calls the mapping
			// function. Otherwise, a stored range at lowerBound must end below upperBound, and one
			// at upperBound must start above lowerBound. Example: if 3..10 is stored, a request
			// for 5..8 returns the stored data without calling the function.
			if( (lowerBoundResult == null || upperBound > lowerBoundResult.getHigh()) && 
					(upperBoundResult == null || lowerBound < upperBoundResult.getLow()) ||
								  (upperBound == Short.MAX_VALUE) ) {
				// The function receives lowerBound, and the caller gets whatever tree.add returns.
				return tree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
			} else {
				// Reached only when at least one lookup found a node, because two nulls make the
				// test above true. When both exist, the node at lowerBound wins.
				return (lowerBoundResult != null) ? lowerBoundResult.getData() : upperBoundResult.getData(); 
			}
		} else {
			// The function runs before the tree is registered, so if it throws, the key stays
			// unmapped.
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			V value = newTree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
			// A tree that another caller stored for the key meanwhile is kept, and the request
			// runs again on it.
			if( internalContainer.computeIfAbsent(key, k -> newTree) != newTree ) {
				return computeIfPartiallyAbsent(key, lowerBound, upperBound, mappingFunction);
			}
			return value;
		}
	}
	
	/**
	 * If the tree for the key is null, or the version is undefined and it's value is null. Then it will call the mapping function and place
	 * that in the tree
	 * @param key
	 * @param rangeKey
	 * @param mappingFunction
	 * @return the newly computed value, or null if a value was already present
	 */
	public V computeIfCompletelyAbsent(short key, short rangeKey, Function<Short, ? extends V> mappingFunction) {
		// rangeKey becomes the lower bound of a range ending at Short.MAX_VALUE, and it is also
		// the argument passed to mappingFunction.
		return computeIfCompletelyAbsent(key, rangeKey, Short.MAX_VALUE, mappingFunction);
	}
	
	/**
	 * If the tree for the key is null, or the version is undefined and it's value is null. Then it will call the mapping function and place
	 * that in the tree
	 * @param key
	 * @param lowerBound
	 * @param upperBound
	 * @param mappingFunction
	 * @return the newly computed value, or null if a value was already present
	 */
	public V computeIfCompletelyAbsent(short key, short lowerBound, short upperBound, Function<Short, ? extends V> mappingFunction) {
		Objects.requireNonNull(mappingFunction);
		ShortRangeTree<V> tree = internalContainer.get(key);
		if( tree != null ) {
			ShortRangeTree.Node<V> lowerBoundResult = tree.getNode(lowerBound);
			ShortRangeTree.Node<V> upperBoundResult = tree.getNode(upperBound);
			// Only the two endpoints are looked up. If a stored range holds either one, nothing is
			// added and null is returned.
			if( lowerBoundResult == null && upperBoundResult == null ) {
				return tree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
			}
		} else {
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			V value = newTree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
			if( internalContainer.computeIfAbsent(key, k -> newTree) != newTree ) {
				return computeIfCompletelyAbsent(key, lowerBound, upperBound, mappingFunction);
			}
			return value;
		}
		
		return null;
	}

    /**
     * If a bound is null, or part of a range using the version as a lower bound is null and that 
	 * range's high is greater than the upper bounds then it
     * will add the value to the tree and return it
     * @param key
     * @param rangeKey
     * @param value
     * @return the stored or newly added value
     */
	public V putIfPartiallyAbsent(short key, short rangeKey, V value) {
		return putIfPartiallyAbsent(key, rangeKey, Short.MAX_VALUE, value);
	}
	
    /**
     * If a bound is null, or part of a range using the version as a lower bound is null and that 
	 * range's high is greater than the upper bounds then it
     * will add the value to the tree and return it
     * @param key
     * @param lowerBound
     * @param upperBound
     * @param value
     * @return the stored or newly added value
     */
	public V putIfPartiallyAbsent(short key, short lowerBound, short upperBound, V value) {
		ShortRangeTree<V> tree = internalContainer.get(key);
		if( tree != null ) {
			ShortRangeTree.Node<V> lowerBoundResult = tree.getNode(lowerBound);
			ShortRangeTree.Node<V> upperBoundResult = tree.getNode(upperBound);
			if( (lowerBoundResult == null || upperBound > lowerBoundResult.getHigh()) && 
					(upperBoundResult == null || lowerBound < upperBoundResult.getLow()) ||
								  (upperBound == Short.MAX_VALUE) ) {
				// This returns the passed value itself, not the result of tree.add.
				tree.add(lowerBound, upperBound, value);
				return value;
			} else {
				return (lowerBoundResult != null) ? lowerBoundResult.getData() : upperBoundResult.getData(); 
			}
		} else {
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			newTree.add(lowerBound, upperBound, value);
			if( internalContainer.computeIfAbsent(key, k -> newTree) != newTree ) {
				return putIfPartiallyAbsent(key, lowerBound, upperBound, value);
			}
			return value;
		}
	}
	
	/**
	 * If the tree for the key is null, or the version is undefined and it's value is null. Then it will place
	 * the value in the tree
	 * @param key
	 * @param rangeKey
	 * @param value
	 * @return the added value, or null if a value was already present
	 */
	public V putIfCompletelyAbsent(short key, short rangeKey, V value) {
		return putIfCompletelyAbsent(key, rangeKey, Short.MAX_VALUE, value);
	}
	
	/**
	 * If the tree for the key is null, or the version is undefined and it's value is null. Then it will place
	 * the value in the tree
	 * @param key
	 * @param lowerBound
	 * @param upperBound
	 * @param value
	 * @return the added value, or null if a value was already present
	 */
	public V putIfCompletelyAbsent(short key, short lowerBound, short upperBound, V value) {
		ShortRangeTree<V> tree = internalContainer.get(key);
		if( tree != null ) {
			ShortRangeTree.Node<V> lowerBoundResult = tree.getNode(lowerBound);
			ShortRangeTree.Node<V> upperBoundResult = tree.getNode(upperBound);
			if( lowerBoundResult == null && upperBoundResult == null ) {
				tree.add(lowerBound, upperBound, value);
				return value;
			}
		} else {
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			newTree.add(lowerBound, upperBound, value);
			if( internalContainer.computeIfAbsent(key, k -> newTree) != newTree ) {
				return putIfCompletelyAbsent(key, lowerBound, upperBound, value);
			}
			return value;
		}
		
		return null;
	}
	
	/**
	 * Combines a range of existing values with the mappings function.
	 * @param key the key to find
	 * @param lowerBound the low bound to combine
	 * @param upperBound the high bound to combine
	 * @param mappingFunction the function to apply
	 */
	public void combine(short key, short lowerBound, short upperBound, Function<V, ? extends V> mappingFunction) {
		Objects.requireNonNull(mappingFunction);
		
		ShortRangeTree<V> tree = internalContainer.get(key);
		if( tree != null ) {
			tree.combine(lowerBound, upperBound, mappingFunction);
		} else {
			// A missing key still gets a tree. combine runs on an empty one and the tree is stored
			// whatever it ends up holding, unless another caller stored one meanwhile, so
			// containsKey is true afterwards.
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			newTree.combine(lowerBound, upperBound, mappingFunction);
			internalContainer.computeIfAbsent(key, k -> newTree);
		}
	}
	
	public boolean containsKey(short key) {
		return internalContainer.containsKey(key);
	}
	
	public boolean containsRangeKey(short key, short version) {
		// A range whose stored value is null reads as absent here.
		return get(key, version) != null; 
	}
	
	/**
	 * Counts keys, not stored ranges.
	 */
	public int size() {
		return internalContainer.size();
	}
	
	public RangeValue<Short, V> getHighestInRange(short key) {
		// The key must be present. A missing key leaves rangeTree null, and the next line throws
		// NullPointerException.
		ShortRangeTree<V> rangeTree = internalContainer.get(key);
		return rangeTree.getHighestRangeValue();
	}
	
	public RangeValue<Short, V> getLowestInRange(short key) {
		// Same precondition as getHighestInRange: a missing key throws NullPointerException.
		ShortRangeTree<V> rangeTree = internalContainer.get(key);
		return rangeTree.getLowestRangeValue();
	}
}
