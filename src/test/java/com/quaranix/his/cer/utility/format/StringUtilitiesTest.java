/*
 * Unit tests for StringUtilities' fixed-width text helpers. Positions are one-based with inclusive
 * ends, as getSubstring(s, 4, 8) returning five characters shows. Bounded writes and appends never
 * make a buffer longer than its size or limit. Parsing returns Optional instead of throwing on bad
 * text, and null input mostly gives an empty or null result. The job tests chain helpers as a
 * record line is built; the rule tests take the edges one helper at a time.
 */
package com.quaranix.his.cer.utility.format;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class StringUtilitiesTest {

	@Test
	void jobTextLayout() {
		// "ID" is padded with spaces to 10, and position 4 is one-based, so "00042" fills indices
		// 3 to 7, leaving one space after ID and two at the end.
		StringBuilder line = StringUtilities.newBlankBuilder("ID", 10);
		StringUtilities.setBoundedBufferValue(line, StringUtilities.padLeft("42", 5, '0'), 4);
		assertEquals("ID 00042  ", line.toString());
		assertEquals("00042", StringUtilities.getSubstring(line.toString(), 4, 8));
		// Alignment says where the value sits: RIGHT trims fill on the left, LEFT in pad fills on
		// the right, and padBounded keeps the leftmost three whatever the alignment.
		assertEquals("42", StringUtilities.trim("00042", ValueAlignment.RIGHT, '0'));
		assertEquals("AB..", StringUtilities.pad("AB", 4, ValueAlignment.LEFT, '.'));
		assertEquals("ABC", StringUtilities.padBounded("ABCDE", 3, ValueAlignment.RIGHT, ' '));

		StringBuilder builder = new StringBuilder("1234567");
		// False because the limit is reached: only three of the five characters fit into the room
		// left below 10.
		assertFalse(StringUtilities.appendBounded(builder, 10, "ABCDE"));
		assertEquals("1234567ABC", builder.toString());
		StringJoiner joiner = new StringJoiner(",");
		joiner.add("AB");
		// The delimiter the joiner adds counts: "AB" plus "," uses 3 of 5, leaving room for "CD".
		assertFalse(StringUtilities.appendBounded(joiner, ",", 5, "CDE"));
		assertEquals("AB,CD", joiner.toString());
	}

	@Test
	void jobLenientParsingAndNullSafety() {
		assertEquals(Optional.empty(), StringUtilities.parseAsInteger("1.5"));
		// Surrounding blanks are trimmed before parsing, but a fraction gives empty, not a
		// truncated 1.
		assertEquals(Optional.of(42), StringUtilities.parseAsInteger(" 42 "));
		assertTrue(StringUtilities.isNullOrEmpty(" "));
		assertFalse(StringUtilities.isNullOrEmpty("x"));
		assertEquals("", StringUtilities.toStringWithNullCheck(null));
		assertEquals("12", StringUtilities.toStringWithNullCheck(12));
	}

	@Test
	void jobSplitAndJoinKeepingBlanks() {
		// Trailing empty fields are kept, giving four fields where String.split would drop the
		// last.
		assertArrayEquals(new String[] {"a", "", "b", ""}, StringUtilities.split("a,,b,", ","));
		assertEquals("a,,b", StringUtilities.joinBlankNone(Arrays.asList("a", null, "b"), ","));
		assertEquals("a,,b", Stream.of("a", null, "b").collect(StringUtilities.joiningBlankNone(",")));
	}

	@Test
	void jobConvertFromCharacterSet() {
		assumeTrue(StandardCharsets.UTF_8.equals(Charset.defaultCharset()), "bytes come from the default charset");
		// The UTF-8 bytes of "é" (C3 A9) read as ISO-8859-1.
		assertEquals("Ã©", StringUtilities.convertFromCharacterSet("é", StandardCharsets.ISO_8859_1));
	}

	@Test
	void convertFromCharacterSetLeavesNullInputAsIs() {
		assertEquals("é", StringUtilities.convertFromCharacterSet("é", null));
		assertNull(StringUtilities.convertFromCharacterSet(null, StandardCharsets.UTF_8));
	}

	@Test
	void getSubstringPositionRules() {
		// An end past the length is clipped and start 0 acts as 1; a start past the length or an
		// end before the start throws, but null gives "" first.
		assertEquals("BC", StringUtilities.getSubstring("ABC", 2, 10));
		assertEquals("AB", StringUtilities.getSubstring("ABC", 0, 2));
		assertEquals("C", StringUtilities.getSubstring("ABC", 3, 3));
		assertEquals("", StringUtilities.getSubstring(null, 5, 1));
		assertEquals("CDEF", StringUtilities.getSubstring("ABCDEF", 3));
		assertEquals("ABC", StringUtilities.getSubstring("ABC", -1));
		assertThrows(IndexOutOfBoundsException.class, () -> StringUtilities.getSubstring("ABC", 4, 5));
		assertThrows(IndexOutOfBoundsException.class, () -> StringUtilities.getSubstring("ABC", 3, 2));
		assertThrows(IndexOutOfBoundsException.class, () -> StringUtilities.getSubstring("ABC", 4));
	}

	@Test
	void setBoundedBufferValueNeverGrowsTheBuffer() {
		StringBuilder buffer = new StringBuilder("..........");
		StringUtilities.setBoundedBufferValue(buffer, "HELLO", 8);
		// Position 8 leaves room for three of HELLO's five characters; the rest is dropped, not
		// appended.
		assertEquals(".......HEL", buffer.toString());
		StringUtilities.setBoundedBufferValue(buffer, "ABCDEF", 2, 4);
		// The range 2 to 4 takes three characters; the shorter "xy" in 5 to 9 overwrites only two,
		// leaving the dot and HEL after it.
		assertEquals(".ABC...HEL", buffer.toString());
		StringUtilities.setBoundedBufferValue(buffer, "xy", 5, 9);
		assertEquals(".ABCxy.HEL", buffer.toString());

		List<String> calls = new ArrayList<>();
		// The callback form only computes the range: length 10, position 3 and a null end give
		// zero-based start 2 and exclusive end 4.
		StringUtilities.setBoundedBufferValue(10, "AB", 3, null, (start, end, value) -> calls.add(start + "," + end + "," + value));
		assertEquals(List.of("2,4,AB"), calls);
	}

	@Test
	void setBoundedBufferValueErrors() {
		StringBuilder buffer = new StringBuilder("...");
		assertThrows(StringIndexOutOfBoundsException.class, () -> StringUtilities.setBoundedBufferValue(buffer, "X", 0));
		assertThrows(StringIndexOutOfBoundsException.class, () -> StringUtilities.setBoundedBufferValue(buffer, "X", 4));
		// Nothing to write skips the position checks.
		StringUtilities.setBoundedBufferValue(buffer, "", 9);
		StringUtilities.setBoundedBufferValue(buffer, null, 0);
		assertEquals("...", buffer.toString());
		// This form still ends in NullPointerException with an empty value when the callback is
		// null.
		assertThrows(NullPointerException.class, () -> StringUtilities.setBoundedBufferValue(10, "", 1, 5, null));
	}

	@Test
	void appendBoundedToBuilder() {
		StringBuilder roomy = new StringBuilder("1234567");
		// True only while room remains after the append: 9 of 10 is true, and null at 9 of 9 is
		// false.
		assertTrue(StringUtilities.appendBounded(roomy, 10, "AB"));
		assertEquals("1234567AB", roomy.toString());
		assertTrue(StringUtilities.appendBounded(roomy, 10, null));
		assertFalse(StringUtilities.appendBounded(roomy, 9, null));
		assertFalse(StringUtilities.appendBounded(roomy, 9, "C"));
		assertEquals("1234567AB", roomy.toString());
	}

	@Test
	void appendBoundedToJoinerCountsTheDelimiterItAdds() {
		StringJoiner exact = new StringJoiner(",");
		exact.add("AB");
		// CDE fits exactly, 6 of 6, yet the call returns false because no room is left.
		assertFalse(StringUtilities.appendBounded(exact, ",", 6, "CDE"));
		assertEquals("AB,CDE", exact.toString());

		// No room for the delimiter and one character: nothing is added.
		StringJoiner full = new StringJoiner("--");
		full.add("AB");
		assertFalse(StringUtilities.appendBounded(full, "--", 4, "CDE"));
		assertEquals("AB", full.toString());
		// A null value returns true since length 2 is still below the limit, though a delimiter
		// and a character would not fit.
		assertTrue(StringUtilities.appendBounded(full, "--", 4, null));

		// The first element has no delimiter, but one empty element already counts as an element.
		StringJoiner first = new StringJoiner(", ");
		assertFalse(StringUtilities.appendBounded(first, ", ", 3, "ABC"));
		assertEquals("ABC", first.toString());
		StringJoiner blank = new StringJoiner(",");
		blank.add("");
		// The joiner's length is 0, yet the next add brings a ",", so only "X" fits in 2.
		assertFalse(StringUtilities.appendBounded(blank, ",", 2, "XYZ"));
		assertEquals(",X", blank.toString());

		// Prefix and suffix use up room; repeated calls keep counting delimiters.
		StringJoiner wrapped = new StringJoiner("|", "[", "]");
		List<Boolean> results = new ArrayList<>();
		for (String value : List.of("AAA", "BBB", "CCC")) {
			results.add(StringUtilities.appendBounded(wrapped, "|", 11, value));
		}
		// Prefix and suffix take 2 of 11: "[AAA]" is 5, "[AAA|BBB]" 9, and the third value gets
		// only "|C" to reach 11.
		assertEquals(List.of(true, true, false), results);
		assertEquals("[AAA|BBB|C]", wrapped.toString());
	}

	@Test
	void newBlankBuilderRules() {
		assertEquals("    ", StringUtilities.newBlankBuilder(4).toString());
		assertThrows(IllegalArgumentException.class, () -> StringUtilities.newBlankBuilder("ABCDEF", 5));
	}

	@Test
	void padRules() {
		// A null alignment pads on the left like RIGHT, a null fill character returns the value as
		// it is, and null with a fill character becomes a run of it.
		assertEquals("***42", StringUtilities.pad("42", 5, null, '*'));
		assertEquals("42", StringUtilities.pad("42", 5, ValueAlignment.RIGHT, null));
		assertNull(StringUtilities.padRight(null, 5, null));
		assertEquals("xxx", StringUtilities.padLeft(null, 3, 'x'));
		// The plain pad never cuts; the bounded forms keep the leftmost characters, even
		// padLeftBounded.
		assertEquals("ABCDE", StringUtilities.pad("ABCDE", 3, ValueAlignment.LEFT, ' '));
		assertEquals("ABC", StringUtilities.padBounded("ABCDE", 3, ValueAlignment.LEFT, ' '));
		assertEquals("00AB", StringUtilities.padBounded("AB", 4, ValueAlignment.RIGHT, '0'));
		assertEquals("ABC", StringUtilities.padLeftBounded("ABCDE", 3, '0'));
		assertEquals("AB__", StringUtilities.padRightBounded("AB", 4, '_'));
	}

	@Test
	void trimRules() {
		// LEFT trims trailing fill, RIGHT leading fill, and a null alignment trims nothing, unlike
		// pad.
		assertEquals("42", StringUtilities.trim("42000", ValueAlignment.LEFT, '0'));
		assertEquals("", StringUtilities.trim("000", ValueAlignment.RIGHT, '0'));
		assertEquals("0420", StringUtilities.trim("0420", null, '0'));
		// The middle argument is the shortest length to keep: "0000" with 1 keeps one zero,
		// "00567" with 4 stops after one.
		assertEquals("567", StringUtilities.trimLeft("0000567", 1, '0'));
		assertEquals("0", StringUtilities.trimLeft("0000", 1, '0'));
		assertEquals("0567", StringUtilities.trimLeft("00567", 4, '0'));
		assertEquals("00", StringUtilities.trimRight("0000", 2, '0'));
		assertEquals("567", StringUtilities.trimLeftWhile("A00567", 1, c -> c == 'A' || c == '0'));
		assertEquals("00056", StringUtilities.trimRightWhile("00056A", 1, c -> c == 'A' || c == '0'));
		assertNull(StringUtilities.trimRight(null, 0, '0'));
		assertEquals("x", StringUtilities.trimWithNullCheck(" x "));
		assertEquals("", StringUtilities.trimWithNullCheck(null));
	}

	@Test
	void parseRules() {
		assertEquals(Optional.empty(), StringUtilities.parseAsInteger(null));
		assertEquals(Optional.empty(), StringUtilities.parseAsInteger("  "));
		assertEquals(Optional.empty(), StringUtilities.parseAsInteger("3000000000"));
		assertEquals(Optional.of(1000.0), StringUtilities.parseAsDouble("1e3"));
		// The text's scale is kept, so the result equals 1.50, not 1.5.
		assertEquals(Optional.of(new BigDecimal("1.50")), StringUtilities.parseAsBigDecimal(" 1.50 "));
		assertEquals(Optional.empty(), StringUtilities.parseAsBigDecimal("x"));
		// A parser returning null gives empty, while the parser's IllegalStateException reaches
		// the caller.
		assertEquals(Optional.empty(), StringUtilities.parseAsNumber("5", s -> null));
		assertThrows(IllegalStateException.class, () -> StringUtilities.parseAsNumber("5", s -> {
			throw new IllegalStateException();
		}));
		assertTrue(StringUtilities.isNullOrEmpty(null));
		assertTrue(StringUtilities.isNullOrEmpty("\t\n"));
	}

	@Test
	void splitAndJoinBlankRules() {
		assertEquals(0, StringUtilities.split(null, ",").length);
		assertEquals(0, StringUtilities.split("", ",").length);
		// The delimiter is a regular expression, so | is escaped; the trailing empty field makes
		// the count three.
		assertEquals(List.of("a", "b"), StringUtilities.splitAsList("a|b", "\\|"));
		assertEquals(3L, StringUtilities.splitAsStream("a;b;", ";").count());

		// A lone "" is written as two quotes so it survives a round trip; a lone null is dropped.
		String single = StringUtilities.joinBlankNone(List.of(""), ",");
		assertEquals(StringUtilities.SINGLE_BLANK_VALUE, single);
		assertArrayEquals(new String[] {""}, StringUtilities.split(single, ","));
		// In an array, a null in last place still adds its delimiter, giving "x-".
		assertEquals("", StringUtilities.joinBlankNone(Arrays.asList((String) null), ","));
		assertEquals("", StringUtilities.joinBlankNone((List<String>) null, ","));
		assertEquals("x-", StringUtilities.joinBlankNone(new String[] {"x", null}, "-"));
		assertEquals("", StringUtilities.joinBlankNone((String[]) null, "-"));
	}

	@Test
	void joiningBlankNoneCollectorRules() {
		assertEquals(StringUtilities.SINGLE_BLANK_VALUE, Stream.of("").collect(StringUtilities.joiningBlankNone(",")));
		assertEquals("", Stream.of((String) null).collect(StringUtilities.joiningBlankNone(",")));
		assertEquals("", Stream.<String>empty().collect(StringUtilities.joiningBlankNone(",")));
		// With prefix and suffix, a lone "" is not written as the marker: the result is plain [].
		assertEquals("[a,]", Stream.of("a", null).collect(StringUtilities.joiningBlankNone(",", "[", "]")));
		assertEquals("[]", Stream.of("").collect(StringUtilities.joiningBlankNone(",", "[", "]")));
	}

	@Test
	void joiningBlankNoneOnParallelStreamGivesOneFlatList() {
		List<String> values = IntStream.range(0, 40).mapToObj(i -> "v" + i).toList();
		// Forty values from a parallel stream must join in encounter order inside one prefix and
		// one suffix.
		assertEquals("[" + String.join(",", values) + "]",
				values.parallelStream().collect(StringUtilities.joiningBlankNone(",", "[", "]")));
	}
}
