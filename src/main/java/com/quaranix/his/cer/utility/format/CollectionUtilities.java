package com.quaranix.his.cer.utility.format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Utilities for handling collections and streams
 */
public final class CollectionUtilities {
	/** Constructor */
	private CollectionUtilities() {
	    super();
	}

	/**
	 * Gets the map string value anticipating for its existence.
	 * 
     * @param <K>
     *            the map key type
     * @param map
     *            the source map from which to obtain the value
     * @param key
     *            the map key to look up the required value
     * @return the expected value from the source map or an empty
     *         {@link Optional} if it doesn't exist, is null or blank.
	 */
    public static <K> Optional<String> getNonEmpty(
            final Map<K, String> map,
            final K key) {
        // Blank values such as "  " count as missing, but a value that passes is returned as
        // stored, untrimmed. A null map fails with NullPointerException at the lookup rather than
        // giving empty.
        return get(map, key)
                .filter(val -> !StringUtilities.isNullOrEmpty(val));
    }

    /**
     * Gets the map string value anticipating for its existence.
     * 
     * @param <K>
     *            the map key type
     * @param map
     *            the source map from which to obtain the value
     * @param key
     *            the map key to look up the expected value
     * @return the expected value from the source map or an empty
     *         {@link Optional} if it doesn't exist, is null or blank.
     */
    public static <K> Optional<String> getNonEmpty(
            final Map<K, String> map,
            final Key<K> key) {
        // This only unwraps key() and delegates, so lookups through an enum key and through its
        // raw value hit the same entry.
        return getNonEmpty(map, key.key());
    }

    /**
     * Gets the collection string value anticipating for its existence.
     * 
     * @param list
     *            the list collection from which to obtain the value
     * @param index
     *            the value collection index with which to look up the expected
     *            value
     * @return the expected value from the source collection or an empty
     *         {@link Optional} if it doesn't exist, is null or blank.
     */
    public static Optional<String> getNonEmpty(
            final List<String> list,
            final int index) {
        // get has already turned null elements into empty, so trim never sees null here.
        // Whitespace-only entries count as empty, and out-of-range indexes give empty instead of
        // an exception.
        return get(list, index).filter(val -> !val.trim().isEmpty());
    }

    /**
     * Gets the map value anticipating for its existence.
     * 
     * @param <K>
     *            the map key type
     * @param <V>
     *            value type
     * @param map
     *            the source map from which to obtain the value
     * @param key
     *            the value for the required key of the source map
     * @return the expected value from the source map or an empty option if it
     *         doesn't exist
     */
    public static <K, V> Optional<V> get(final Map<K, V> map, final Key<K> key) {
        return get(map, key.key());
    }

    /**
     * Gets the map value anticipating for its existence.
     * 
     * @param <K>
     *            the map key type
     * @param <V>
     *            value type
     * @param map
     *            the source map from which to obtain the value
     * @param key
     *            the map key to look up the expected value
     * @return the expected value from the source map or an empty option if it
     *         doesn't exist
     */
	public static <K, V> Optional<V> get(final Map<K, V> map, final K key) {
		// An empty result cannot tell an absent key from a key mapped to null. containsKey is
		// needed when that difference matters.
		final V value = map.get(key);
		return Optional.ofNullable(value);
	}

	/**
	 * Gets the collection value anticipating for its existence at the provided
	 * position.
	 * 
     * @param <V>
     *            value type
     * @param list
     *            the source collection from which to obtain the value
     * @param index
     *            the value collection index with which to look up the expected
     *            value
     * @return the expected value from the source collection or an empty option
     *         if it doesn't exist
	 */
    public static <V> Optional<V> get(final List<V> list, final int index) {
        // Every out-of-range case, including a negative index and a null list, gives empty instead
        // of letting list.get throw IndexOutOfBoundsException. Example: with size 3, index 3 gives
        // empty and index 2 reads the last element.
        if (list == null || list.isEmpty() || index >= list.size()
                || index < 0) {
            return Optional.empty();
        }

        V value = list.get(index);
        return Optional.ofNullable(value);
    }
	
	/**
	 * Adds or replaces the map entry only if it has a valid value, according to
	 * specific set of rules.
	 * 
	 * @param <K>
	 *            the map key type
	 * @param map
	 *            the map to add the value to if it passes the requested from
	 *            validations
	 * @param key
	 *            the map key to be added if valid is met
	 * @param value
	 *            the map value string to validate and add if valid
	 * @see com.quaranix.his.cer.utility.format.CollectionUtilities#putIf(Map,
	 *      Object, Object, Predicate)
	 */
	public static <K> Object putNonEmpty(
			final Map<K, ? super String> map,
			final K key,
			final String value) {
		// The test is inverted through putIfNot: null or blank values are skipped, and any
		// existing entry for the key stays; it is not removed. A null return means either no
		// previous value or nothing stored.
		return putIfNot(map, key, value, StringUtilities::isNullOrEmpty);
	}

	/**
	 * Add the value to the map only if passes a specific set of validation
	 * rules. Then the new value with replace the old one for the same key, if
	 * existing.
	 * 
	 * @param <K>
	 *            the map key type
	 * @param map
	 *            the map to add the value to if it passes the requested from
	 *            validations
	 * @param key
	 *            the map key to be added if valid is met
	 * @param value
	 *            the map value string to validate and add if valid
	 * @see com.quaranix.his.cer.utility.format.CollectionUtilities#putIf(Map,
	 *      Object, Object, Predicate)
	 */
    public static <K> Object putNonEmpty(
            final Map<K, ? super String> map,
            final Key<K> key,
            final String value) {
        return putNonEmpty(map, key.key(), value);
    }
	
	/**
	 * Add the value only if passes a specific set of validation rules. Then the
	 * new value with replace the old one for the same key, if existing.
	 * 
	 * @param <K>
	 *            the source map key type
	 * @param <V>
	 *            value type
	 * @param <E>
	 *            the type of value to add. May be a subtype of {@code <V>}
	 * @param map
	 *            the map on which to add the value
	 * @param key
	 *            the key to add
	 * @param value
	 *            the value to add
	 * @param ifTest
	 *            the test to perform before adding. Only a positive result will
	 *            add the value
	 * @return the value previously mapped to the key, or {@code null} if there
	 *         was none or the value was not added
	 */
    public static <K, V, E extends V> V putIf(
            final Map<K, V> map,
            final K key,
            final E value,
            final Predicate<E> ifTest) {
        // Only a passing value replaces the entry. A failing one leaves the map unchanged, and the
        // caller gets null both when there was no prior value and when nothing was added.
        if (ifTest.test(value)) {
            return map.put(key, value);
        }

        return null;
    }
	
	/**
	 * Add the value only if passes a specific set of validation rules. Then the
	 * new value with replace the old one for the same key, if existing.
	 * 
	 * @param <K>
	 *            the source map key type
	 * @param <V>
	 *            value type
	 * @param <E>
	 *            the type of value to add. May be a subtype of {@code <V>}
	 * @param map
	 *            the map on which to add the value
	 * @param key
	 *            the key to add
	 * @param value
	 *            the value to add
	 * @param ifTest
	 *            the test to perform before adding. Only a positive result will
	 *            add the value
	 * @return the value previously mapped to the key, or {@code null} if there
	 *         was none or the value was not added
	 */
    public static <K, V, E extends V> V putIf(
            Map<K, V> map, 
            Key<K> key, 
            E value, 
            Predicate<E> ifTest) {
        return putIf(map, key.key(), value, ifTest);
    }
	
	/**
	 * Add the value only if it does not pass a specific set of validation
	 * rules. Then the new value will replace the old one for the same key, if
	 * existing.
	 * 
	 * @param <K>
	 *            the source map key type
	 * @param <V>
	 *            value type
	 * @param <E>
	 *            the type of value to add. May be a subtype of {@code <V>}
	 * @param map
	 *            the map on which to add the value
     * @param key
     *            the key to add
	 * @param value
	 *            the value to add
	 * @param ifNotTest
	 *            the test to perform before adding. Only a negative result will
	 *            add the value
	 * @return the value previously mapped to the key, or {@code null} if there
	 *         was none or the value was not added
	 */
    public static <K, V, E extends V> V putIfNot(
            Map<K, V> map, 
            K key, 
            E value, 
            Predicate<E> ifNotTest) {
		// This mirrors putIf: a true test means skip, and the map is left unchanged.
		if (ifNotTest.test(value)) {
			return null;
		}

		return map.put(key, value);
	}
	
	/**
	 * Add the value only if it does not pass a specific set of validation
	 * rules. Then the new value will replace the old one for the same key, if
	 * existing.
	 * 
	 * @param <K>
	 *            the source map key type
	 * @param <V>
	 *            value type
	 * @param <E>
	 *            the type of value to add. May be a subtype of {@code <V>}
	 * @param map
	 *            the map on which to add the value
     * @param key
     *            the key to add
	 * @param value
	 *            the value to add
	 * @param ifNotTest
	 *            the test to perform before adding. Only a negative result will
	 *            add the value
	 * @return the value previously mapped to the key, or {@code null} if there
	 *         was none or the value was not added
	 */
    public static <K, V, E extends V> V putIfNot(
            Map<K, V> map, 
            Key<K> key, 
            E value,
            Predicate<E> ifNotTest) {
        return putIfNot(map, key.key(), value, ifNotTest);
    }

    /**
     * Gets a sublist of a list for the indicated size and offset from the
     * requested index.
     * 
     * @param <V>
     *            the type of elements in the provided list
     * @param list
     *            the list which to get a sublist from
     * @param fromIndex
     *            the index of element which to start the sublist
     * @param maxNumberOfItems
     *            the max size of the desired sublist
     * @return a view from the source list starting at the provided index with
     *         the requested maximum number of elements. If no items or a null
     *         list, then it returns an empty list
     */
    public static <V> List<V> getSublist(
            List<V> list,
            int fromIndex,
            int maxNumberOfItems) {
        // A start beyond the end yields a new ArrayList, not a view of the source. A start equal
        // to the size passes this check and returns an empty view. Example: with size 5, fromIndex
        // 5 gives an empty subList and fromIndex 6 gives a new empty ArrayList.
        if (list == null || list.isEmpty() || list.size() < fromIndex) {
            return new ArrayList<>();
        }
        
        // Negative starts are clamped only after the size check, so any negative fromIndex reads
        // from index 0.
        if (fromIndex < 0) {
            fromIndex = 0;
        }

        // end may pass the list size and is clamped below. Example: size 5, fromIndex 3 and
        // maxNumberOfItems 4 give end 7, clamped to 5, which returns the elements at 3 and 4. The
        // check subtracts, so Integer.MAX_VALUE items cannot overflow it.
        int end = fromIndex + maxNumberOfItems;
        if (list.size() - fromIndex < maxNumberOfItems) {
            // subList is a view backed by the source. A structural change to the source afterwards
            // leaves the view undefined, and for ArrayList later access throws
            // ConcurrentModificationException.
            return list.subList(fromIndex, list.size());
        }
        
        return list.subList(fromIndex, end);
    }

    /**
     * Gets a sublist of a list up to the end of the list,.
     * 
     * @param <E>
     *            the type of elements in the provided list
     * @param list
     *            the list which to get a sublist from
     * @param fromIndex
     *            the index of element which to start the sublist. If 0 or less,
     *            the starting position will be reset to 0
     * @return a view from the source list starting at the provided index. If no
     *         items or a null list, then it returns an empty list
     */
    public static <E> List<E> getSublist(List<E> list, int fromIndex) {
        // Same bounds rules as the three-argument form: fromIndex equal to size gives an empty
        // view, greater gives a new empty ArrayList, and negative is read as 0.
        if (list == null || list.isEmpty() || list.size() < fromIndex) {
            return new ArrayList<>();
        }

        if (fromIndex < 0) {
            fromIndex = 0;
        }
        
        return list.subList(fromIndex, list.size());
    }

    /**
     * Fills a collection out to a certain size with the given filler value, starting at 0
     * @param <V> the vaklue type of the collection
     * @param <E> the collection type
     * @param collection the colection to fill
     * @param size the desired final size
     * @param filler the value to fill the collection with
     * @return the provided collection
     */
    public static <V, E extends Collection<V>> E fillRight(E collection, int size, V filler) {
        // A null collection comes back as null without error.
        if (collection == null) {
            return collection;
        }
        
        // The number of additions is fixed from the starting size, and every slot gets the same
        // filler reference. A collection already at or above size is left alone. Example: size 2
        // with target 5 adds the filler three times. A Set does not grow on repeated adds of one
        // filler, so it can end below size.
        for (int i = collection.size(); i < size; i++) {
            collection.add(filler);
        }
        
        return collection;
    }

    /**
     * Removes all instances of a specific value starting with the last
     * collection element and going backwards until reaching a value different
     * that that,
     * 
     * @param <V>
     *            the type of elements in the collection
     * @param <C>
     *            the collection type
     * @param collection
     *            the collection to trim
     * @param trimValue
     *            the value to trim. If a null value is passed then null values
     *            are searched for.
     * @return the provided collection, trimmed accordingly
     */
    public static <V, C extends List<V>> C trimRight(C collection, V trimValue) {
        // Objects.equals lets trimValue be null and compares with equals, not identity.
        return trimRightWhile(collection, val -> Objects.equals(val, trimValue));
    }

    /**
     * Trims right all elements of the provided array which are equal to the
     * trim value.
     * 
     * @param <V>
     *            the type of elements in the collection
     * @param collection
     *            the collection to trim
     * @param trimValue
     *            the value to trim. If a null value is passed then null values
     *            are searched for.
     * @return the resulting array resulted by trimming. In case all the values
     *         are trimmed, then an empty array is returned.
     */
    public static <V> V[] trimRight(V[] collection, V trimValue) {
        return trimRightWhile(collection, val -> Objects.equals(val, trimValue));
    }

    /**
     * Removes while trim test is true, starting with the last collection element 
     * and going backwards until reaching a value different that that,
     * 
     * @param <V>
     *            the type of elements in the collection
     * @param <C>
     *            the collection type
     * @param collection
     *            the collection to trim
     * @param trim
     *            the predicate to test on each element while iterating
     *            backwards.
     * @return the provided collection, trimmed accordingly. If a null
     *         collection is passed, it is returned as is.
     */
    public static <V, C extends List<V>> C trimRightWhile(
            final C collection,
            final Predicate<V> trim) {
        // The list is changed in place, so an unmodifiable or fixed-size list such as
        // Arrays.asList throws UnsupportedOperationException once an element has to be removed.
        if (collection == null) {
            return collection;
        } else if (collection.isEmpty()) {
            return collection;
        }

        // Starting at size lets previous() walk from the last element. remove() drops the element
        // just returned, and the first element that fails the test is kept. Example: [a, null,
        // null] trimmed for null becomes [a].
        ListIterator<V> iter = collection.listIterator(collection.size());
        while (iter.hasPrevious() && trim.test(iter.previous())) {
            iter.remove();
        }

        return collection;
    }

    /**
     * Trims right all elements of the provided array which test true for the
     * trim predicate.
     * 
     * @param <V>
     *            the type of elements in the collection
     * @param collection
     *            the collection to trim
     * @param trim
     *            the predicate to test on each element while iterating
     *            backwards.
     * @return a new array resulting from trimming. A null or empty array is
     *         returned as the passed argument. In case all the values are
     *         trimmed, then an empty array is returned.
     */
    public static <V> V[] trimRightWhile(final V[] collection, final Predicate<V> trim) {
        // Input that is null or empty comes back as the same instance. Every other call returns a
        // new array and leaves the source unchanged.
        if (collection == null) {
            return collection;
        } else if (collection.length == 0) {
            return collection;
        }
        
        // i ends at the last index to keep, or at -1 when every element matches.
        int i = collection.length - 1;
        for (; i >= 0 && trim.test(collection[i]); i--) {
        }
        
        // copyOfRange keeps the runtime component type. Example: [x, "", ""] trimmed for "" leaves
        // i at 0 and copies one element, and an all-matching array gives length 0.
        return Arrays.copyOfRange(collection, 0, i + 1);
    }

    /**
     * Removes all instances of a specific value starting with the first element
     * of the provided collection and continuing forward until reaching a value
     * different than that.
     * 
     * @param <V>
     *            the type of elements in the collection
     * @param <C>
     *            the collection type
     * @param collection
     *            the collection to trim
     * @param trimValue
     *            the value to trim. If a null value is passed then null values
     *            are searched for.
     * @return the provided collection, trimmed accordingly
     */
    public static <V, C extends Collection<V>> C trimLeft(C collection, V trimValue) {
        return trimLeftWhile(collection, val -> Objects.equals(val, trimValue));
    }

    /**
     * Removes all instances of a specific value starting with the first element
     * of the provided collection and continuing forward until reaching a value
     * different than that.
     * 
     * @param <V>
     *            the type of elements in the collection
     * @param collection
     *            the collection to trim
     * @param trimValue
     *            the value to trim. If a null value is passed then null values
     *            are searched for.
     * @return the array resulting from trimmig. If all elements are trimmed, an
     *         empty array is returned.
     */
    public static <V> V[] trimLeft(V[] collection, V trimValue) {
        return trimLeftWhile(collection, val -> Objects.equals(val, trimValue));
    }

    /**
     * Removes while trim test is true, starting with the first element of the
     * provided collection and continuing forward until reaching a value
     * different than that.
     * 
     * @param <V>
     *            the type of elements in the collection
     * @param collection
     *            the collection to trim
     * @param trim
     *            the predicate to test on each element while iterating
     *            forward.
     * @return the original {@code collection} with the {@code trim} elements
     *         removed from the beginning.
     */
    public static <V, C extends Collection<V>> C trimLeftWhile(final C collection,
            final Predicate<V> trim) {
        // Removal happens in place through the iterator. "First" means the collection's iteration
        // order, which for an unordered collection is whatever its iterator yields.
        if (collection == null) {
            return collection;
        } else if (collection.isEmpty()) {
            return collection;
        }

        Iterator<V> iter = collection.iterator();
        // next() consumes the tested element, so remove() deletes exactly the one that matched.
        // The first non-matching element is read but stays.
        while (iter.hasNext() && trim.test(iter.next())) {
            iter.remove();
        }

        return collection;
    }

    /**
     * Removes while trim test is true, starting with the first element of the
     * provided collection and continuing forward until reaching a value
     * different than that.
     * 
     * @param <V>
     *            the type of elements in the collection
     * @param collection
     *            the collection to trim
     * @param trim
     *            the predicate to test on each element while iterating
     *            forward.
     * @return a new array containing the elements left after trimming. A null
     *         or empty array is returned as the passed argument.
     */
    public static <V> V[] trimLeftWhile(final V[] collection, final Predicate<V> trim) {
        if (collection == null) {
            return collection;
        } else if (collection.length == 0) {
            return collection;
        }
        
        // i ends at the first index to keep, or at length when every element matches, which gives
        // an empty array.
        int i = 0;
        for (; i < collection.length && trim.test(collection[i]); i++) {
        }
        
        return Arrays.copyOfRange(collection, i, collection.length);
    }

    /**
     * Filters a stream taking out elements from the beginning and stops
     * testing after the first non-filter data item has been found. For instance
     * the trim filter may filter empty {@code null} or empty string
     * {@code StringUtilities.isNullOrEmpty(...)} only from the beginning and
     * stop testing after reaching the first non-empty String.
     * 
     * @param trimValue
     *            the value to exclude from beginning of the stream or collection
     * @return the resulting predicate which can then be passed to
     *         {@link Stream#filter(Predicate)}
     */
	public static <V> Predicate<V> filterWhile(final V trimValue) {
		return filterWhile(val -> Objects.equals(val, trimValue));
	}

	/**
	 * Filters a stream taking out elements from the beginning and stops
	 * testing after the first non-filter data item has been found. For instance
	 * the trim filter may filter empty {@code null} or empty string
	 * {@code StringUtilities.isNullOrEmpty(...)} only from the beginning and
	 * stop testing after reaching the first non-empty String.
	 * 
	 * @param trim
	 *            the test to be performed to each element of the stream or
	 *            collection from the beginning until the first time it fails
	 * @return the resulting predicate which can then be passed to
	 *         {@link Stream#filter(Predicate)}
	 */
	public static <V> Predicate<V> filterWhile(final Predicate<V> trim) {
		// The returned predicate keeps state: once one element fails trim, every later element
		// passes without testing. A new instance is needed for each stream, since reuse continues
		// from the earlier state. The result depends on encounter order, so the described effect
		// holds in a sequential stream.
		return new Predicate<>() {
				private boolean firstNonTrimFound = false;
		
				@Override
				public boolean test(V t) {
					if (!firstNonTrimFound) {
						boolean doTrim = trim.test(t);
						if (doTrim) {
							return false;
						} else {
							firstNonTrimFound = true;
						}
					}
					
					return true;
				}
			};
	}

	/**
	 * Cast function that makes code easier to read and less cluttered.
	 * @param <O> The object type to convert to. Only rules for hierarchy and other standard casting apply.
	 * @param <T> the type of the object to cast
	 * @param in the object to cast
	 * @return the converted object
	 * @throws ClassCastException if the object is not assignable to the newly casted object
	 */
	public static <O, T> O cast(final T in) {
		// Because of type erasure this cast is unchecked and does nothing at run time. A wrong
		// target type shows up as ClassCastException where the caller first uses the result as O,
		// not here.
		@SuppressWarnings("unchecked")
		O out = (O) in;
		return out;
	}
	
	/**
	 * Interface used to provide a type safe map key. To use it simply implement
	 * the interface as an Enum and override the key method with the required key
	 * value. For instance:<br>
	 * <br>
	 * public  enum  FilterField implements Key&lt;String&gt; &#123;<br>
	 * &emsp;&emsp;PAGE_NUMBER&#009;&#009;&#009;("pageNumber")<br>
	 * &emsp;;<br>
	 * <br>
	 * &emsp;private final String key;<br>
	 * <br>
	 * &emsp;private FilterField(final String keyValue) &#123;<br>
	 * &emsp;&emsp;key = keyValue;<br>
	 * &emsp;&#125;<br>
	 * <br>
	 * &emsp;@Override<br>
	 * &emsp;public String key() &#123;<br>
	 * &emsp;&emsp;return key;<br>
	 * &emsp;&#125;<br>
	 * <br>
	 * &#125;
	 * Then use the overloaded methods which allow the enum or {@link Key} type
	 * for keys
	 */
	public interface Key<K> {
	    /**
	     * Should return the map key which the look up will be equal to.
	     * @return the map key to look up
	     */
	    K key();
	}
	
}
