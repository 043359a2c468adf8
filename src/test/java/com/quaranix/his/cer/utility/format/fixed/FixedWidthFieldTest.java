/*
 * Checks FixedWidthField, which ties a field to a 1-based inclusive character range in a record,
 * pads or cuts values to that width with an alignment and fill, and reads them back. format
 * produces the padded text and insert writes it into a StringBuilder at the range. extract takes
 * the substring, trims the fill from the padded side and then parses, while the raw variants skip
 * padding and trimming. The builder checks the layout, some settings at the call and others at
 * build.
 */
package com.quaranix.his.cer.utility.format.fixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quaranix.his.cer.utility.format.StringUtilities;
import com.quaranix.his.cer.utility.format.ValueAlignment;
import com.quaranix.his.cer.utility.format.field.FieldConversionFailure;

import org.junit.jupiter.api.Test;

class FixedWidthFieldTest {

    /**
     * Positions 5 to 9 give width 5. Formatting 42 as "00042" shows the default alignment is
     * right, with fill on the left.
     */
    private static final FixedWidthField<Integer> AMOUNT = FixedWidthField.builder(Integer.class)
        .withName("AMOUNT")
        .withCharacterPosition(5, 9)
        .withFill('0')
        .withFromInputStringConversion(Integer::valueOf)
        .build();

    @Test
    void jobFixedWidthField() {
        assertEquals("00042", AMOUNT.format(42));
        // Characters 5 to 9 of "ABCD00042XY" are "00042". Leading zeros are trimmed, then
        // Integer.valueOf gives 42.
        assertEquals(42, AMOUNT.extract("ABCD00042XY"));
        assertEquals("00042", AMOUNT.extractRaw("ABCD00042XY"));

        // The builder starts as 12 spaces; insert replaces only positions 5 to 9.
        final StringBuilder record = StringUtilities.newBlankBuilder(12);
        AMOUNT.insert(record, 42);
        assertEquals("    00042   ", record.toString());
    }

    @Test
    void formatPadsOrCutsToTheWidth() {
        // "1234567" is longer than 5 and is cut to its first five characters. "Alexander" on the
        // left-aligned field below is cut the same way.
        assertEquals("12345", AMOUNT.format(1234567));
        final FixedWidthField<String> name = FixedWidthField.builder().withName("NAME").withFieldWidth(1, 4)
            .withAlignment(ValueAlignment.LEFT).build();
        assertEquals("Al  ", name.format("Al"));
        assertEquals("Alex", name.format("Alexander"));
        // Without a fill the value is padded with spaces but not trimmed on the way back.
        assertEquals("Al  ", name.extract("Al  rest"));

        final StringBuilder record = new StringBuilder("xxxxxx");
        name.insert(record, "Bo");
        assertEquals("Bo  xx", record.toString());
        // insertRaw writes "Q" at the start position without padding, so only one character
        // changes, and "" changes nothing.
        name.insertRaw(record, "Q");
        assertEquals("Qo  xx", record.toString());
        name.insertRaw(record, "");
        assertEquals("Qo  xx", record.toString());
    }

    @Test
    void extractTrimsTheFillFromThePaddedSide() {
        // withFill('0', 1) keeps at least one character when trimming, so "0000" becomes "0"
        // instead of "". "0010" loses only its leading zeros.
        final FixedWidthField<String> keepOne = FixedWidthField.builder().withCharacterPosition(1, 4).withFill('0', 1).build();
        assertEquals("0", keepOne.extract("0000"));
        assertEquals("10", keepOne.extract("0010"));
        // toBuilder copies the settings. Left alignment moves trimming to the right end, so "AB__"
        // becomes "AB".
        final FixedWidthField<String> left = keepOne.toBuilder().withAlignment(ValueAlignment.LEFT).withFill('_').build();
        assertEquals("AB", left.extract("AB__"));
        // "ABCD0004" ends at position 8, so the 5-to-9 range is cut short and only the four
        // characters present are returned.
        assertEquals("0004", AMOUNT.extractRaw("ABCD0004"));
        // "xx1yy" has no leading fill to trim, so Integer.valueOf fails, and the failure is
        // wrapped.
        assertThrows(FieldConversionFailure.class, () -> AMOUNT.extract("ABCDxx1yy"));
    }

    @Test
    void builderRejectsInvalidLayouts() {
        // Positions are 1-based, so 0 is refused. An end before the start is also refused at
        // build.
        assertThrows(IllegalArgumentException.class, () -> FixedWidthField.builder().withCharacterPosition(0, 3).build());
        assertThrows(IllegalArgumentException.class, () -> FixedWidthField.builder().withCharacterPosition(5, 3).build());
        // A start with no end leaves the width unset, and build throws NullPointerException.
        assertThrows(NullPointerException.class, () -> FixedWidthField.builder().withStartCharacterPosition(5).build());
        // start, width and end must agree: 5 + 3 - 1 = 7, so an end of 8 is refused at once and 7
        // gives width 3.
        assertThrows(IllegalArgumentException.class, () -> FixedWidthField.builder().withBoundaries(5, 3, 8));
        assertEquals(3, FixedWidthField.builder().withBoundaries(5, 3, 7).build().getFieldWidth());
        // A zero width is refused at the builder call. A negative keep count and a null alignment
        // are refused at build.
        assertThrows(IllegalArgumentException.class, () -> FixedWidthField.builder().withFieldWidth(1, 0));
        assertThrows(IllegalArgumentException.class,
            () -> FixedWidthField.builder().withCharacterPosition(1, 3).withFill('0', -1).build());
        assertThrows(NullPointerException.class,
            () -> FixedWidthField.builder().withCharacterPosition(1, 3).withAlignment(null).build());
    }
}
