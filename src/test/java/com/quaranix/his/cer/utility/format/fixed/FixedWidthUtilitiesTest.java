/*
 * Checks FixedWidthUtilities, which cuts a string into pieces by a list of widths or by one
 * repeated width, and joins values back by aligning, filling and cutting each to its width. The
 * split variants trim padding from each piece, while the stream and iterate variants yield the raw
 * pieces. The join variants treat null as empty and the joining collector does the same for
 * streams.
 */
package com.quaranix.his.cer.utility.format.fixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quaranix.his.cer.utility.format.ValueAlignment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class FixedWidthUtilitiesTest {

    @Test
    void jobWidthBasedSplitAndJoin() {
        // Widths 3, 4, 3 take "AB ", "CDE " and "F  ", and split trims the trailing spaces.
        assertEquals(List.of("AB", "CDE", "F"), FixedWidthUtilities.splitVariableWidth("AB CDE F  ", 3, 4, 3));
        assertEquals(List.of("AB ", "CDE ", "F  "),
            FixedWidthUtilities.streamVariableWidth("AB CDE F  ", 3, 4, 3).collect(Collectors.toList()));
        // "AB CD E" with width 3 leaves only "E" for the last piece, so the final piece may be
        // shorter than the width.
        assertEquals(List.of("AB", "CD", "E"), FixedWidthUtilities.splitSameWidth("AB CD E", 3));
        final List<String> pieces = new ArrayList<>();
        FixedWidthUtilities.iterateSameWidth("AB CD E", 3).forEach(pieces::add);
        assertEquals(List.of("AB ", "CD ", "E"), pieces);

        assertEquals("AB CDE F  ", FixedWidthUtilities.joinVariableWidth(List.of("AB", "CDE", "F"), 3, 4, 3));
        assertEquals("AB CD E  ", FixedWidthUtilities.joinSameWidth(List.of("AB", "CD", "E"), 3));
        // join cycles the widths 2, 3: "a " , "bcd", null as two spaces, "e  ", then "fgh" cut to
        // "fg".
        assertEquals("a bcd  e  fg", FixedWidthUtilities.join(Arrays.asList("a", "bcd", null, "e", "fgh"), 2, 3));
        // With right alignment and '.', the widths 2, 3, 2, 3, 2 give ".a", "bcd", ".e", "..." for
        // null and "fg". Cutting keeps the first characters even when right-aligned.
        assertEquals(".abcd.e...fg",
            Stream.of("a", "bcd", "e", null, "fgh").collect(FixedWidthUtilities.joining(ValueAlignment.RIGHT, '.', 2, 3)));
    }

    @Test
    void splitWidthRules() {
        // A non-positive width gives "" without moving on; the last piece may be short.
        assertEquals(List.of("AB", "", "CDE"), FixedWidthUtilities.splitVariableWidth("AB CDE", 3, 0, 4, 5));
        assertEquals(List.of("", "ABC"), FixedWidthUtilities.streamVariableWidth("ABC", -1, 3).collect(Collectors.toList()));
        // A null input gives no pieces. An empty input with width 0 also gives none, but a
        // non-empty input with a width below 1 throws FixedWidthFormatError.
        assertEquals(List.of(), FixedWidthUtilities.splitVariableWidth(null, 2));
        assertEquals(List.of(), FixedWidthUtilities.splitSameWidth("", 0));
        assertThrows(FixedWidthFormatError.class, () -> FixedWidthUtilities.splitSameWidth("AB", 0));
        assertThrows(FixedWidthFormatError.class, () -> FixedWidthUtilities.iterateSameWidth("AB", -1));
    }

    @Test
    void iterablesFollowTheIteratorContract() {
        // Each iterator() call on an empty source reports no elements.
        final Iterable<String> empty = FixedWidthUtilities.iterateVariableWidth("", 2, 3);
        assertFalse(empty.iterator().hasNext());
        assertFalse(empty.iterator().hasNext());
        assertEquals(0L, FixedWidthUtilities.streamSameWidth(null, 2).count());

        final Iterator<String> iterator = FixedWidthUtilities.iterateVariableWidth("ABC", 3).iterator();
        assertEquals("ABC", iterator.next());
        // Calling next past the end throws NoSuchElementException, as the Iterator contract
        // requires.
        assertThrows(NoSuchElementException.class, iterator::next);
        final Iterator<String> same = FixedWidthUtilities.iterateSameWidth("AB", 2).iterator();
        same.next();
        assertThrows(NoSuchElementException.class, same::next);
    }

    @Test
    void joinWidthRules() {
        // join cycles the widths; a non-positive width drops its value.
        assertEquals("a c ", FixedWidthUtilities.join(List.of("a", "b", "c"), 2, 0));
        // This overload first turns each value and its index into text, so 1 at index 0 becomes
        // "0:1" and is padded to 4.
        assertEquals("0:1 1:2 ", FixedWidthUtilities.join(List.of(1, 2), (index, value) -> index + ":" + value, 4));
        // joinVariableWidth stops when the widths run out.
        assertEquals("a bce  ", FixedWidthUtilities.joinVariableWidth(List.of("a", "bcd", "e", "f"), 2, 2, 3));
        // A null value is written as two spaces of fill.
        assertEquals("a bc  ", FixedWidthUtilities.joinSameWidth(Arrays.asList("a", "bcd", null), 2));
        // A zero width, no widths or no values all give "".
        assertEquals("", FixedWidthUtilities.joinSameWidth(List.of("a"), 0));
        assertEquals("", FixedWidthUtilities.join(List.of(), 2));
        assertEquals("", FixedWidthUtilities.joinVariableWidth(List.of("a")));
        assertEquals("", Stream.of("a").collect(FixedWidthUtilities.joining(ValueAlignment.LEFT, ' ')));
    }
}
