/*
 * Checks TriIteration, which walks three sources in lockstep — arrays, collections, iterators or
 * streams, any of them possibly null — until all three are used up, giving null for a source that
 * has run out. Results come either as NextTriplet objects carrying each value with a depleted
 * flag, or as the output of a three-argument merger. forEach, stream, iterable and a builder offer
 * the same walk.
 */
package com.quaranix.his.cer.utility.format.iter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.quaranix.his.cer.utility.format.iter.TriIteration.NextTriplet;

class TriIterationTest {

	@Test
	void jobLockstepIteration() {
		// Sources of lengths 2, 1 and 0 give two steps, so the longest source sets the count.
		assertEquals(List.of("a1|b1|null", "a2|null|null"), TriIteration.stream(
				List.of("a1", "a2"), List.of("b1"), List.<String>of(), (a, b, c) -> a + "|" + b + "|" + c)
				.collect(Collectors.toList()));

		List<String> seen = new ArrayList<>();
		// Arrays of lengths 2, 1 and 3 give three calls.
		TriIteration.forEach(new Integer[] {1, 2}, new String[] {"x"}, new Character[] {'p', 'q', 'r'},
				(a, b, c) -> seen.add(a + "," + b + "," + c));
		assertEquals(List.of("1,x,p", "2,null,q", "null,null,r"), seen);

		List<String> steps = new ArrayList<>();
		// A null stream counts as empty, so every step marks C as depleted, and toString tags each
		// depleted value with "(depleted)".
		for (NextTriplet<String, Integer, String> step : TriIteration.iterable(Stream.of("a"), Stream.of(1, 2), (Stream<String>) null)) {
			steps.add(step.toString());
		}
		assertEquals(List.of("valueA=a, valueB=1, valueC(depleted)=null",
				"valueA(depleted)=null, valueB=2, valueC(depleted)=null"), steps);

		// The builder accepts a different kind of source for each of A, B and C.
		assertEquals(List.of("1btrue", "2nullfalse"), TriIteration.builder()
				.withA(new Integer[] {1, 2})
				.withB(List.of("b"))
				.withC(Stream.of(true, false))
				.stream((a, b, c) -> a + b + c)
				.collect(Collectors.toList()));
	}

	@Test
	void depletionFlagsTellPaddingFromRealNulls() {
		// B yields a real null, so isBdepleted stays false even though the value is null. The
		// empty C is marked depleted.
		NextTriplet<String, Integer, String> step = TriIteration
				.stream(List.of("a").iterator(), Arrays.asList((Integer) null).iterator(), List.<String>of().iterator())
				.findFirst().get();
		assertEquals("a", step.getValueA());
		assertFalse(step.isAdepleted());
		assertFalse(step.isBdepleted());
		assertTrue(step.isCdepleted());

		// The merger sees a null element and padding alike.
		assertEquals(List.of("null|null", "x|null"), TriIteration.stream(Arrays.asList(null, "x"), List.<String>of(),
				(Collection<String>) null, (a, b, c) -> a + "|" + b).collect(Collectors.toList()));
	}

	@Test
	void tripletsCompareValuesAndFlags() {
		// Equality compares values and flags, so a padded null differs from a real null in C, and
		// a real null in A differs from a depleted A.
		NextTriplet<String, String, String> padded = first(List.of("a"), List.of("b"), List.of());
		NextTriplet<String, String, String> same = first(List.of("a"), List.of("b"), List.of());
		NextTriplet<String, String, String> realNull = first(List.of("a"), List.of("b"), Arrays.asList((String) null));
		assertEquals(padded, same);
		assertEquals(padded.hashCode(), same.hashCode());
		assertNotEquals(padded, realNull);
		assertNotEquals(padded, first(List.of("a"), List.of("c"), List.of()));
		assertNotEquals(first(Arrays.asList((String) null), List.of("b"), List.of()), first(List.of(), List.of("b"), List.of()));
	}

	private static NextTriplet<String, String, String> first(List<String> a, List<String> b, List<String> c) {
		return TriIteration.iterable(a, b, c).iterator().next();
	}

	@Test
	void nullSourcesAreEmptyAndExhaustionThrows() {
		// All-null sources give no steps, and next then throws.
		Iterator<String> merged = TriIteration.iterable((String[]) null, (String[]) null, (String[]) null, (a, b, c) -> "x").iterator();
		assertFalse(merged.hasNext());
		assertThrows(NoSuchElementException.class, merged::next);
		// A builder with no sources set behaves the same way.
		Iterator<NextTriplet<String, String, String>> triplets = TriIteration.<String, String, String>builder().iterable().iterator();
		assertThrows(NoSuchElementException.class, triplets::next);
		assertEquals(0L, TriIteration.stream((Stream<String>) null, (Stream<String>) null, (Stream<String>) null).count());
	}

	@Test
	void iterableSharesItsSourcesBetweenPasses() {
		// Every iterator() call continues the same wrapped iterator, so the second pass resumes at
		// 2 and the third finds nothing.
		Iterable<String> iterable = TriIteration.iterable(List.of(1, 2).iterator(), null, null, (a, b, c) -> "" + a);
		assertEquals("1", iterable.iterator().next());
		assertEquals("2", iterable.iterator().next());
		assertFalse(iterable.iterator().hasNext());

		List<String> seen = new ArrayList<>();
		// Only C is set, so A and B read as null for its single element.
		TriIteration.builder().withC(List.of(7)).forEach((a, b, c) -> seen.add(a + "/" + b + "/" + c));
		assertEquals(List.of("null/null/7"), seen);
	}
}
