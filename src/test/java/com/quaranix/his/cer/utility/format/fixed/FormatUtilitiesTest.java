/*
 * Checks FormatUtilities, which builds a whole fixed-width record from a map keyed by field name
 * and parses a record back into such a map, placing each value by its field's own range. Fields
 * may come as an array or a list in any order. A failure on one field is rethrown as
 * FixedWidthFormatFailure with a message naming that field.
 */
package com.quaranix.his.cer.utility.format.fixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quaranix.his.cer.utility.format.ValueAlignment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FormatUtilitiesTest {

    private static final FixedWidthField<String> NAME = FixedWidthField.builder().withName("NAME")
        .withCharacterPosition(1, 4).withAlignment(ValueAlignment.LEFT).withFill(' ').build();
    private static final FixedWidthField<Integer> AMOUNT = FixedWidthField.builder(Integer.class).withName("AMOUNT")
        .withCharacterPosition(5, 9).withFill('0').withFromInputStringConversion(Integer::valueOf).build();
    /**
     * AMOUNT is listed before NAME, yet the record starts with NAME, because position decides
     * placement.
     */
    private static final FixedWidthField<?>[] FIELDS = {AMOUNT, NAME};

    @Test
    void jobWholeRecords() {
        final Map<String, Object> data = Map.of("NAME", "Al", "AMOUNT", 42);
        // With no record width given, the length comes out as the last end position, 9 here.
        final String record = FormatUtilities.formatFixedWidthString(FIELDS, data);
        assertEquals("Al  00042", record);
        // NAME's space fill trims "Al  " back to "Al", and AMOUNT trims its zeros before parsing
        // 42.
        assertEquals(Map.of("NAME", "Al", "AMOUNT", 42), FormatUtilities.parseFixedWidthString(FIELDS, record));
    }

    @Test
    void recordWidthAndMissingValues() {
        final Map<String, Object> data = Map.of("NAME", "Al", "AMOUNT", 42);
        // A record width of 10 adds one trailing space after the last field.
        assertEquals("Al  00042 ", FormatUtilities.formatFixedWidthString(FIELDS, 10, data));
        assertEquals("", FormatUtilities.formatFixedWidthString(List.of(), data));
        // A missing value is formatted as null, which the fill still pads.
        assertEquals("    00000", FormatUtilities.formatFixedWidthString(FIELDS, new HashMap<>()));

        // Fields starting past the end of a short record are parsed from "".
        final FixedWidthField<String> tail = FixedWidthField.builder().withName("TAIL").withCharacterPosition(9, 10).build();
        final Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("NAME", "Bob");
        expected.put("TAIL", "");
        // "Bob " is 4 characters long, so TAIL at 9 to 10 reads "" and, having no conversion,
        // stays a string.
        assertEquals(expected, FormatUtilities.parseFixedWidthString(List.of(NAME, tail), "Bob "));
    }

    @Test
    void failuresNameTheField() {
        final FixedWidthFormatFailure parse = assertThrows(FixedWidthFormatFailure.class,
            () -> FormatUtilities.parseFixedWidthString(FIELDS, "Al  1x3x7"));
        assertEquals("Failed to parse field 'AMOUNT'", parse.getMessage());

        final FixedWidthFormatFailure format = assertThrows(FixedWidthFormatFailure.class,
            () -> FormatUtilities.formatFixedWidthString(FIELDS, Map.of("AMOUNT", 1.5)));
        assertEquals("Failed to format field 'AMOUNT'", format.getMessage());
    }
}
