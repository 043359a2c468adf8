/*
 * Unit tests for CollectionUtilities' lenient rules. Lookups return Optional, and a null value, a
 * bad index or a null collection gives empty; the non-empty variants also treat a blank value as
 * empty. Put helpers skip rejected values and return the value they replaced. List trims change
 * the given list, while array trims leave the source's contents as they were.
 */
package com.quaranix.his.cer.utility.format;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CollectionUtilitiesTest {

	/**
	 * Supplies a map key through key(), so the helpers take Column.NAME wherever the string key
	 * "name" would go.
	 */
	private enum Column implements CollectionUtilities.Key<String> {
		NAME("name");

		private final String key;

		Column(final String key) {
			this.key = key;
		}

		@Override
		public String key() {
			return key;
		}
	}

	@Test
	void jobCollectionHelpers() {
		Map<String, Object> map = new HashMap<>();
		// The blank " " below counts as empty and putIfNot skips "" because its predicate holds,
		// so only name and age reach the map.
		CollectionUtilities.putNonEmpty(map, Column.NAME, "Ann");
		CollectionUtilities.putNonEmpty(map, "blank", " ");
		CollectionUtilities.putIf(map, "age", 7, age -> age > 0);
		CollectionUtilities.putIfNot(map, "code", "", String::isEmpty);
		assertEquals(Map.of("name", "Ann", "age", 7), map);
		assertEquals(Optional.of("Ann"), CollectionUtilities.get(map, Column.NAME));

		List<String> row = new ArrayList<>(Arrays.asList("", "a", "", "b", ""));
		assertEquals(Optional.of("a"), CollectionUtilities.getNonEmpty(row, 1));
		assertEquals(Optional.empty(), CollectionUtilities.get(row, 9));
		// The third argument is a count clipped at the end: start 3 asks for five elements, but
		// only "b" and "" remain.
		assertEquals(List.of("b", ""), CollectionUtilities.getSublist(row, 3, 5));
		// Only the leading and trailing "" go and the inner one stays. The trims change row
		// itself, so fillRight below starts from a, "", b and adds two "-" to reach size 5.
		assertEquals(List.of("a", "", "b"), CollectionUtilities.trimRight(CollectionUtilities.trimLeft(row, ""), ""));
		assertEquals(List.of("a", "", "b", "-", "-"), CollectionUtilities.fillRight(row, 5, "-"));
		// filterWhile drops "" only until the first other value, so the "" between x and y is
		// kept.
		assertEquals(List.of("x", "", "y"),
				Stream.of("", "", "x", "", "y").filter(CollectionUtilities.filterWhile("")).collect(Collectors.toList()));
	}

	@Test
	void getTurnsMissingIntoEmpty() {
		Map<String, String> map = new HashMap<>();
		map.put("null", null);
		map.put("blank", "  ");
		map.put("name", " x ");
		assertEquals(Optional.empty(), CollectionUtilities.get(map, "null"));
		assertEquals(Optional.empty(), CollectionUtilities.getNonEmpty(map, "blank"));
		assertEquals(Optional.of(" x "), CollectionUtilities.getNonEmpty(map, Column.NAME));

		List<String> list = Arrays.asList("x", " ", null);
		assertEquals(Optional.of("x"), CollectionUtilities.get(list, 0));
		assertEquals(Optional.empty(), CollectionUtilities.get(list, -1));
		assertEquals(Optional.empty(), CollectionUtilities.get(list, 3));
		assertEquals(Optional.empty(), CollectionUtilities.get((List<String>) null, 0));
		assertEquals(Optional.empty(), CollectionUtilities.getNonEmpty(list, 1));
		assertEquals(Optional.empty(), CollectionUtilities.getNonEmpty(list, 2));
	}

	@Test
	void putVariantsReturnThePreviousValueAndKeepEntriesOnRejection() {
		Map<String, Object> map = new HashMap<>();
		map.put("k", "old");
		Predicate<String> notEmpty = s -> !s.isEmpty();
		// A rejected put returns null and keeps "old"; an accepted one returns the value it
		// replaced, first "old", then "new".
		assertNull(CollectionUtilities.putIf(map, "k", "", notEmpty));
		assertEquals("old", CollectionUtilities.putIf(map, "k", "new", notEmpty));
		assertNull(CollectionUtilities.putIfNot(map, "k", "", String::isEmpty));
		assertNull(CollectionUtilities.putNonEmpty(map, "k", null));
		assertEquals("new", CollectionUtilities.putNonEmpty(map, "k", "x"));
		assertEquals(Map.of("k", "x"), map);
	}

	@Test
	void getSublistBounds() {
		List<Integer> list = List.of(0, 1, 2, 3, 4);
		assertEquals(List.of(1, 2), CollectionUtilities.getSublist(list, 1, 2));
		// A negative start is raised to 0 before the count applies; a start at or past the size
		// gives an empty list.
		assertEquals(List.of(0, 1), CollectionUtilities.getSublist(list, -2, 2));
		assertEquals(List.of(), CollectionUtilities.getSublist(list, 5, 2));
		assertEquals(List.of(), CollectionUtilities.getSublist(list, 6, 2));
		assertEquals(List.of(2, 3, 4), CollectionUtilities.getSublist(list, 2));
		assertEquals(List.of(0, 1, 2, 3, 4), CollectionUtilities.getSublist(list, -1));
		assertEquals(List.of(), CollectionUtilities.getSublist(null, 0));
	}

	@Test
	void trimAndFillRules() {
		assertEquals(Arrays.asList("a", null, "b"),
				CollectionUtilities.trimRight(new ArrayList<>(Arrays.asList("a", null, "b", null, null)), null));
		assertEquals(List.of(1), CollectionUtilities.trimRightWhile(new ArrayList<>(List.of(1, 0, 0)), (Integer i) -> i == 0));
		assertEquals(List.of(), CollectionUtilities.trimLeft(new ArrayList<>(List.of("", "")), ""));

		String[] source = {"", "x", "", ""};
		// trimLeft still sees the trailing blanks because trimRight left source's contents as they
		// were.
		assertArrayEquals(new String[] {"", "x"}, CollectionUtilities.trimRight(source, ""));
		assertArrayEquals(new String[] {"x", "", ""}, CollectionUtilities.trimLeft(source, ""));
		assertEquals(4, source.length);
		assertArrayEquals(new Integer[] {5, 0}, CollectionUtilities.trimLeftWhile(new Integer[] {0, 0, 5, 0}, i -> i == 0));
		assertArrayEquals(new String[0], CollectionUtilities.trimLeft(new String[] {"", ""}, ""));
		String[] empty = {};
		assertSame(empty, CollectionUtilities.trimRightWhile(empty, s -> true));

		// A target size below the current size leaves the list as it is.
		assertEquals(List.of("a", "b"), CollectionUtilities.fillRight(new ArrayList<>(List.of("a", "b")), 1, "-"));
		assertNull(CollectionUtilities.fillRight((List<String>) null, 3, "-"));
	}

	@Test
	void filterWhileOnlyDropsTheLeadingRun() {
		// isNullOrEmpty also counts " " as empty, so the whole leading run goes, while the later
		// null and blank stay.
		assertEquals(Arrays.asList("a", null, " "), Stream.of(" ", null, "a", null, " ")
				.filter(CollectionUtilities.<String>filterWhile(StringUtilities::isNullOrEmpty))
				.collect(Collectors.toList()));
	}
}
