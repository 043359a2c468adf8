/*
 * Checks FixedWidthFormatPrinter, which renders a list of field layouts as a pipe-separated table
 * with a header and a dashed separator row, one row per field. The columns shown are chosen with
 * withColumns or withoutColumns, and each line ends with the platform line separator.
 */
package com.quaranix.his.cer.utility.format.fixed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quaranix.his.cer.utility.format.ValueAlignment;
import com.quaranix.his.cer.utility.format.field.FieldTypeReference;
import com.quaranix.his.cer.utility.format.fixed.FixedWidthFormatPrinter.Column;

import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class FixedWidthFormatPrinterTest {

    private static final String NL = System.lineSeparator();

    private static final FixedWidthField<String> NAME = FixedWidthField.builder().withName("NAME")
        .withCharacterPosition(1, 4).withAlignment(ValueAlignment.LEFT).build();
    private static final FixedWidthField<Integer> AMOUNT = FixedWidthField.builder(Integer.class).withName("AMOUNT")
        .withCharacterPosition(5, 9).withFill('0').build();

    @Test
    void jobPrintsALayoutTable() {
        final String expected = ""
            + "| Name   | Type      | Start | Width | End | Align | Fill |" + NL
            + "|--------|-----------|-------|-------|-----|-------|------|" + NL
            + "| NAME   | `String`  | 1     | 4     | 4   | LEFT  |      |" + NL
            + "| AMOUNT | `Integer` | 5     | 5     | 9   | RIGHT | 0    |" + NL;
        // AMOUNT is passed first but NAME's row comes first here, following start position. Width
        // is derived as 9 - 5 + 1 = 5, the type cell holds the simple class name in backticks, and
        // a field with no fill gets a blank cell.
        assertEquals(expected, FixedWidthFormatPrinter.builder().withoutColumns(Column.DETAILS).print(AMOUNT, NAME));
    }

    @Test
    void columnValues() {
        final FixedWidthField<List<Integer>> list = FixedWidthField.builder(new FieldTypeReference<List<Integer>>() {})
            .withName("LIST").withCharacterPosition(10, 20).withFill(' ').build();
        final String expected = ""
            + "| Type     | Fill |" + NL
            + "|----------|------|" + NL
            + "| `List[]` | ' '  |" + NL;
        assertEquals(expected,
            FixedWidthFormatPrinter.builder().withColumns(EnumSet.of(Column.TYPE, Column.FILLER)).print(list));
        // An empty field list still prints the header and separator rows.
        assertEquals("| Name |" + NL + "|------|" + NL,
            FixedWidthFormatPrinter.builder().withColumns(EnumSet.of(Column.NAME)).print(List.of()));
    }
}
