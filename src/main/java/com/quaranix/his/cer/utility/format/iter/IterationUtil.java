package com.quaranix.his.cer.utility.format.iter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Iterators over arrays, collections and streams. A null source gives an empty iterator.
 */
public final class IterationUtil {

	private IterationUtil() {

	}

	public static <T> Iterator<T> toIter(final T[] array) {
		// Arrays.asList wraps the array rather than copying it, so later writes to the array show
		// through the iterator.
		return array != null ? Arrays.asList(array).iterator() : emptyIterator();
	}

	public static <T> Iterator<T> toIter(final Collection<T> collection) {
		// This is the collection's own iterator, so the collection's own rules apply to changes
		// made during the walk.
		return collection != null ? collection.iterator() : emptyIterator();
	}

	public static <T> Iterator<T> toIter(final Stream<T> stream) {
		// Consumes the stream, because a stream can be iterated only once.
		return stream != null ? stream.iterator() : emptyIterator();
	}

	public static <T> Iterator<T> emptyIterator() {
		return Collections.emptyIterator();
	}

	/**
	 * Null once the iterator is used up, so a null element reads the same as no element.
	 */
	public static <T> T getNextOrNull(final Iterator<T> iterator) {
		return iterator.hasNext() ? iterator.next() : null;
	}
}
