/*
 * Renders FixedWidthField definitions as a text table: a title row, a dashed divider, then one row
 * per field in start-position order. An instance holds the set of columns to show, and the Column
 * constants turn a field into each cell's text. print works on a sorted copy of the fields and
 * first measures every column as the longest of its title and all of its cells. It then pads each
 * cell with spaces to that width. Columns appear in the held set's iteration order.
 */
package com.quaranix.his.cer.utility.format.fixed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A class for printing a formatted dump of {@link FixedWidthField FixedWidthFields}, including metadata about
 * field constraints.
 *
 * <p>
 * <b>Usage</b>
 * <pre>{@code
 * FixedWidthFormatPrinter.builder()
 *     .withoutColumns(Column.TYPE)
 *     .print(table);
 * }</pre>
 */
public final class FixedWidthFormatPrinter
{
    private static final String BORDER_HORIZONTAL = "-";
    private static final String BORDER_VERTICAL = "|";
    private static final String PADDING = " ";
    private static final String CODE_FORMATTING = "`";

    /**
     * Enumeration of available columns that may be output by the printer.
     */
    public enum Column
    {
        NAME("Name", field -> field.getName().orElse("")),
        /**
         * A field with no data type is shown as String, and any Collection type gets "[]"
         * appended, e.g. `ArrayList[]`.
         */
        TYPE("Type", field -> CODE_FORMATTING + getDataTypeName(field.getDataType().orElse(null)) + CODE_FORMATTING),
        START("Start", field -> String.valueOf(field.getStartCharacterPosition())),
        WIDTH("Width", field -> String.valueOf(field.getFieldWidth())),
        END("End", field -> String.valueOf(field.getEndCharacterPosition())),
        ALIGNMENT("Align", field -> field.getAlignment().name()),
        FILLER("Fill", field -> getFiller(field.getFill().orElse(null))),
        /**
         * This cell is a constant blank run longer than the title, so once any field is printed
         * this column's width comes from the blank run, not from "Details".
         */
        DETAILS("Details", field -> "                                       ");

        private final String title;
        /**
         * Maps one field to its unpadded cell text; print and determineWidths both call it, so it
         * must give the same result each time for widths to match rows.
         */
        private final Function<FixedWidthField<?>, String> getValue;

        Column(final String title, final Function<FixedWidthField<?>, String> getValue)
        {
            this.title = title;
            this.getValue = getValue;
        }

        public String getTitle()
        {
            return title;
        }

        public String getValue(final FixedWidthField<?> field)
        {
            return getValue.apply(field);
        }
    }

    /**
     * Starts as every column. withoutColumns removes from whatever set is held, so a set given to
     * withColumns is changed in place and must support remove.
     */
    private Set<Column> columns;

    private FixedWidthFormatPrinter()
    {
        // EnumSet iterates in declaration order, so by default columns appear as NAME, TYPE, START
        // and so on.
        this.columns = EnumSet.allOf(Column.class);
    }

    public static FixedWidthFormatPrinter builder()
    {
        return new FixedWidthFormatPrinter();
    }

    public FixedWidthFormatPrinter withColumns(Set<Column> columns)
    {
        this.columns = columns;
        return this;
    }

    public FixedWidthFormatPrinter withoutColumns(final Column... columns)
    {
        for (Column col : columns) {
            this.columns.remove(col);
        }
        return this;
    }

    public String print(final FixedWidthField<?>... fields)
    {
        return print(Arrays.asList(fields));
    }

    public String print(List<FixedWidthField<?>> fields)
    {
        // Sorting a copy leaves the caller's list in its own order and also works when that list
        // cannot be modified.
        fields = new ArrayList<>(fields);
        fields.sort(new FixedWidthField.OrderedByStart());

        // Widths must be known before any row is written, because every row pads to them.
        final Map<Column, Integer> widths = determineWidths(fields, this.columns);

        final StringBuilder sb = new StringBuilder();
        sb.append(createHeader(this.columns, widths));
        sb.append(System.lineSeparator());

        for (FixedWidthField<?> field : fields) {
            final Map<Column, String> values = new EnumMap<>(Column.class);
            for (Column column : columns) {
                values.put(column, column.getValue(field));
            }

            final String row = createRow(this.columns, widths, values);
            sb.append(row);
            sb.append(System.lineSeparator());
        }

        return sb.toString();
    }

    private static String getDataTypeName(final Class<?> fieldDataType)
    {
        if (fieldDataType != null) {
            String dataTypeName = fieldDataType.getSimpleName();

            if (Collection.class.isAssignableFrom(fieldDataType)) {
                dataTypeName = dataTypeName + "[]";
            }

            return dataTypeName;
        }

        return String.class.getSimpleName();
    }

    private static String getFiller(final Character fill)
    {
        // No fill shows an empty cell; a space fill is quoted so it stays visible in the table.
        if (fill == null) {
            return "";
        } else if (fill.equals(' ')) {
            return "' '";
        }
        return String.valueOf(fill);
    }

    private static String createRow(final Collection<Column> columns, final Map<Column, Integer> widths,
        final Map<Column, String> values)
    {
        // Cells are framed as "| a | b |", with one padding space on each side of every value.
        final StringJoiner row = new StringJoiner(PADDING + BORDER_VERTICAL + PADDING, BORDER_VERTICAL + PADDING,
            PADDING + BORDER_VERTICAL);

        for (Column column : columns) {
            final int width = widths.get(column);
            final String value = values.get(column);
            // Pads on the right; e.g. width 5 and value "Name" adds one space. determineWidths
            // makes width at least value length, so the count is never negative.
            final String fill = fill(width - value.length(), PADDING);
            row.add(value + fill);
        }

        return row.toString();
    }

    private static String createHeader(final Collection<Column> columns, final Map<Column, Integer> widths)
    {
        final StringBuilder header = new StringBuilder();

        // The widths keys are exactly the shown columns, so this gives a title for every column
        // createRow looks up.
        final Map<Column, String> values = widths.keySet().stream()
            .collect(Collectors.toMap(column -> column, Column::getTitle));

        final String titles = createRow(columns, widths, values);

        header.append(titles);
        header.append(System.lineSeparator());

        final StringJoiner divider = new StringJoiner(BORDER_VERTICAL, BORDER_VERTICAL, BORDER_VERTICAL);
        for (Column col : columns) {
            int width = widths.get(col);
            // Adds the two padding spaces around each cell so dashes line up with the bars, e.g.
            // width 4 gives "------" between "|" signs.
            width = width + (PADDING.length() * 2);
            final String fill = fill(width, BORDER_HORIZONTAL);
            divider.add(fill);
        }
        header.append(divider);

        return header.toString();
    }

    private static String fill(final int fillCount, final String fillChar)
    {
        // fillCount must not be negative, since it is also the initial capacity.
        final StringBuilder sb = new StringBuilder(fillCount);
        for (int i = 0; i < fillCount; i++) {
            sb.append(fillChar);
        }
        return sb.toString();
    }

    private static Map<Column, Integer> determineWidths(final List<FixedWidthField<?>> fields,
        final Collection<Column> columns)
    {
        final Map<Column, Integer> widths = new EnumMap<>(Column.class);
        // Every column is at least as wide as its title, even without any fields
        for (Column column : columns) {
            widths.put(column, column.getTitle().length());
        }
        for (final FixedWidthField<?> field : fields) {
            for (Column column : columns) {
                final int width = column.getValue(field).length();
                // The entry is always present from the loop above, so this returns the title
                // length or a wider cell already seen.
                final int existingWidth = widths.computeIfAbsent(column, col -> col.getTitle().length());
                if (width > existingWidth) {
                    widths.put(column, width);
                }
            }
        }

        return widths;
    }
}
