package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst.ShortRangeTree;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container.RangeValue;

/**
 * Same two-level layout as ShortKeyRangeMap but with a generic key, backed by a ConcurrentHashMap.
 * ConcurrentHashMap rejects null keys, so every lookup and write with a null key throws
 * NullPointerException.
 */
public class ShortRangeMap<K,V> implements Serializable, Iterable<Entry<K, ShortRangeTree<V>>> {
	
	private final Map<K, ShortRangeTree<V>> internalContainer;
	
	public ShortRangeMap() {
		internalContainer = new ConcurrentHashMap<>();
	}

	/**
	 * Puts data at that key within version bounds
	 * 
	 * @param key
	 * @param lowerBound
	 * @param upperBound
	 * @param value
	 */
	public void put(K key, short lowerBound, short upperBound, V value) {
		// ConcurrentHashMap.computeIfAbsent is atomic for a key, so concurrent first writers for
		// that key share one tree.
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
	public void put(K key, short lowerBound, V value) {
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
	public void put(K key, List<Short> bounds, V value) {
		ShortRangeTree<V> container = internalContainer.computeIfAbsent(key, k -> new ShortRangeTree<>());
		
		// Only the smallest and largest entries are kept, so gaps are filled: [5, 2, 9] stores
		// 2..9. An empty list throws IndexOutOfBoundsException, and a null element throws
		// NullPointerException when unboxed.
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
	public V get(K key, short rangeKey) {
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
	public V getOrDefault(K key, short rangeKey, V defaultValue) {
		ShortRangeTree<V> tree = internalContainer.get(key);
		if (tree != null) {
			V result = tree.get(rangeKey);
			// A stored null value yields the default as well.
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
	public V computeIfPartiallyAbsent(K key, short rangeKey, Function<Short, ? extends V> mappingFunction) {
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
	public V computeIfPartiallyAbsent(K key, short lowerBound, short upperBound, Function<Short, ? extends V> mappingFunction) {
		Objects.requireNonNull(mappingFunction);
		ShortRangeTree<V> tree = internalContainer.get(key);
		if( tree != null ) {
			ShortRangeTree.Node<V> lowerBoundResult = tree.getNode(lowerBound);
			ShortRangeTree.Node<V> upperBoundResult = tree.getNode(upperBound);
			// && binds tighter than ||, so upperBound == Short.MAX_VALUE alone forces a new add;
			// the three-argument overload therefore always calls the mapping function. Otherwise,
			// both endpoint ranges must lie outside the request. Example: if 3..10 is stored, a
			// request for 5..8 returns the stored data.
			if( (lowerBoundResult == null || upperBound > lowerBoundResult.getHigh()) && 
					(upperBoundResult == null || lowerBound < upperBoundResult.getLow()) ||
								  (upperBound == Short.MAX_VALUE) ) {
				return tree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
			} else {
				// At least one node is non-null here, because two nulls satisfy the test above.
				// When both exist, the node at lowerBound wins.
				return (lowerBoundResult != null) ? lowerBoundResult.getData() : upperBoundResult.getData(); 
			}
		} else {
			// The tree is filled before put, so a concurrent get never sees it empty. If the
			// mapping function throws, the key stays unmapped.
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			V value = newTree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
			// A tree that another caller stored for the key meanwhile is kept, and the request
			// runs again on it.
			if( internalContainer.putIfAbsent(key, newTree) != null ) {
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
	public V computeIfCompletelyAbsent(K key, short rangeKey, Function<Short, ? extends V> mappingFunction) {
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
	public V computeIfCompletelyAbsent(K key, short lowerBound, short upperBound, Function<Short, ? extends V> mappingFunction) {
		Objects.requireNonNull(mappingFunction);
		ShortRangeTree<V> tree = internalContainer.get(key);
		if( tree != null ) {
			ShortRangeTree.Node<V> lowerBoundResult = tree.getNode(lowerBound);
			ShortRangeTree.Node<V> upperBoundResult = tree.getNode(upperBound);
			// Only the two endpoints are checked. If a stored range holds either one, nothing is
			// added and null is returned.
			if( lowerBoundResult == null && upperBoundResult == null ) {
				return tree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
			}
		} else {
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			V value = newTree.add(lowerBound, upperBound, mappingFunction.apply(lowerBound));
			if( internalContainer.putIfAbsent(key, newTree) != null ) {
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
	public V putIfPartiallyAbsent(K key, short rangeKey, V value) {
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
	public V putIfPartiallyAbsent(K key, short lowerBound, short upperBound, V value) {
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
			// The tree is filled before it is published, so readers never observe it empty.
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			newTree.add(lowerBound, upperBound, value);
			if( internalContainer.putIfAbsent(key, newTree) != null ) {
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
	public V putIfCompletelyAbsent(K key, short rangeKey, V value) {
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
	public V putIfCompletelyAbsent(K key, short lowerBound, short upperBound, V value) {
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
			if( internalContainer.putIfAbsent(key, newTree) != null ) {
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
	public void combine(K key, short lowerBound, short upperBound, Function<V, ? extends V> mappingFunction) {
		Objects.requireNonNull(mappingFunction);
		
		ShortRangeTree<V> tree = internalContainer.get(key);
		if( tree != null ) {
			tree.combine(lowerBound, upperBound, mappingFunction);
		} else {
			// A missing key still gets a tree. It is stored after combine runs on it empty, unless
			// another caller stored one meanwhile, so containsKey is true afterwards.
			ShortRangeTree<V> newTree = new ShortRangeTree<>();
			newTree.combine(lowerBound, upperBound, mappingFunction);
			internalContainer.putIfAbsent(key, newTree);
		}
	}
	
	public boolean containsKey(K key) {
		return internalContainer.containsKey(key);
	}
	
	public boolean containsRangeKey(K key, short version) {
		// A range whose stored value is null reads as absent.
		return get(key, version) != null; 
	}
	
	/**
	 * Counts keys, not ranges.
	 */
	public int size() {
		return internalContainer.size();
	}
	
	/**
	 * This is a live view of the backing map, so removing through it removes the mapping here. Its
	 * iterator is weakly consistent and does not throw ConcurrentModificationException.
	 */
	public Set<K> keySet() {
		return internalContainer.keySet();
	}
	
	/**
	 * A live view: trees seen through it are the same ones this map updates.
	 */
	public Collection<ShortRangeTree<V>> values() {
		return internalContainer.values();
	}
	
	public RangeValue<Short, V> getHighestInRange(K key) {
		// The key must be present; otherwise rangeTree is null and the next line throws
		// NullPointerException.
		ShortRangeTree<V> rangeTree = internalContainer.get(key);
		return rangeTree.getHighestRangeValue();
	}
	
	public RangeValue<Short, V> getLowestInRange(K key) {
		// Same precondition as getHighestInRange.
		ShortRangeTree<V> rangeTree = internalContainer.get(key);
		return rangeTree.getLowestRangeValue();
	}

	@Override
	public Iterator<Entry<K, ShortRangeTree<V>>> iterator() {
		// Iterates the live entry set, with the same weakly consistent behaviour as entrySet().
		return internalContainer.entrySet().iterator();
	}
	
	public Set<Entry<K,ShortRangeTree<V>>> entrySet(){
		return internalContainer.entrySet();
	}
	
}
