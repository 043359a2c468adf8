package com.quaranix.his.cer.utility.format.fixed;

import com.quaranix.his.cer.utility.format.StringUtilities;
import com.quaranix.his.cer.utility.format.ValueAlignment;
import com.quaranix.his.cer.utility.format.iter.IterationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Utility class for supporting fixed-width data formatting.
 *
 * <p>
 * Fixed-width formats define the start, length, and alignment specifications of text values, and provide optional
 * defaults and constraints on values. These specifications are provided by a collection of {@link FixedWidthField}
 * objects for related data elements.
 */
public final class FixedWidthUtilities
{
    private static final Set<Collector.Characteristics> COLLECTOR_CHARACTERISTIC_NONE = Collections.emptySet();

    private FixedWidthUtilities()
    {
        // Not used
    }

    /**
     * Splits the specified {@code String} into pieces of the specified widths.
     *
     * <p>
     * Each resulting substring is taken with the specified width and then has its trailing spaces
     * removed.
     *
     * <p>
     * If the specified width for a substring is equal to or less than zero, an <i>empty</i>
     * {@code String} will be created and included in the returned collection. The position of original
     * positions will be preserved - i.e. values will <b>not</b> be truncated and the index of subsequent
     * substrings will not be modified.
     *
     * <p>
     * If more valid <i>widths</i> are specified the length of the specified {@code String}, the returned
     * collection will have no trailing empty values. If more characters are specified by the combined valid
     * <i>widths</i> than are present in the {@code String}, the returned collection will stop after consuming
     * the entire {@code String}.
     *
     * @param fixedWidthString a {@code String} with values adhering to a variable-width specification
     * @param valueWidths the widths of the expected substrings
     * @return the parsed substrings - an empty {@link List} if no valid substrings are found
     */
    public static List<String> splitVariableWidth(final String fixedWidthString, final int... valueWidths)
    {
        final List<String> values = new ArrayList<>();
        // Null or empty input and missing widths all give an empty list, never null.
        if (fixedWidthString == null || fixedWidthString.isEmpty() || valueWidths == null || valueWidths.length == 0) {
            return values;
        }

        // Step through the string and parse out values matching the specified widths
        int valueIndex = 0;
        int count = 0;
        // Stops at whichever runs out first, the string or the widths, so there are no trailing
        // empties once the string is used up.
        while (valueIndex < fixedWidthString.length() && count < valueWidths.length) {
            int valueWidth = valueWidths[count];
            count++;

            // A non-positive width yields "" without moving the position, so later substrings keep
            // their offsets.
            if (valueWidth <= 0) {
                values.add("");
                continue;
            }

            // The last piece is cut short rather than failing when the string ends inside it; e.g.
            // "ABCDE" with widths 3,4 gives "ABC","DE".
            final int endIndex = Math.min(valueIndex + valueWidth, fixedWidthString.length());
            final String value = fixedWidthString.substring(valueIndex, endIndex);
            valueIndex += valueWidth;

            values.add(StringUtilities.trimRight(value, 0, ' '));
        }

        return values;
    }

    /**
     * Creates a {@link Stream} for iterating over substrings of the specified width from the target
     * {@code String}.
     *
     * @param fixedWidthString a {@code String} with values adhering to a variable-width specification
     * @param valueWidths the widths of the expected substrings
     * @return the substrings - an empty {@link Stream} if no valid substrings are found
     */
    public static Stream<String> streamVariableWidth(final String fixedWidthString, final int... valueWidths)
    {
        final Iterable<String> iter = iterateVariableWidth(fixedWidthString, valueWidths);
        return StreamSupport.stream(iter.spliterator(), false);
    }

    /**
     * Creates an {@link Iterable} for iterating over substrings of the specified widths from the target
     * {@code String}.
     *
     * @param fixedWidthString a {@code String} with values adhering to a variable-width specification
     * @param valueWidths the widths of the expected substrings
     * @return the substrings - an empty {@link Iterable} if no valid substrings are found
     */
    public static Iterable<String> iterateVariableWidth(final String fixedWidthString, final int... valueWidths)
    {
        // Unlike splitVariableWidth, the iterator returns pieces untrimmed, keeping trailing
        // spaces.
        if (fixedWidthString == null || fixedWidthString.isEmpty() || valueWidths == null || valueWidths.length == 0) {
            // Each call of the Iterable makes a fresh iterator, so the result can be iterated more
            // than once.
            return IterationUtil::emptyIterator;
        }

        return () -> new Iterator<>()
        {
            private int valueIndex = 0;
            private int count = 0;

            @Override
            public boolean hasNext()
            {
                return valueIndex < fixedWidthString.length() && count < valueWidths.length;
            }

            @Override
            public String next()
            {
                // next() must check here since callers may skip hasNext(); it keeps the Iterator
                // contract.
                if (!hasNext()) {
                    throw new NoSuchElementException("No elements remaining");
                }

                int valueWidth = valueWidths[count];
                count++;

                if (valueWidth <= 0) {
                    return "";
                }

                final int endIndex = Math.min(valueIndex + valueWidth, fixedWidthString.length());
                final String value = fixedWidthString.substring(valueIndex, endIndex);
                valueIndex += valueWidth;

                return value;
            }
        };
    }

    /**
     * Splits the specified {@code String} into pieces of the same width.
     *
     * <p>
     * The width itself must be specified as a value greater than {@code 0}.
     *
     * <p>
     * Note that the final substring may not match the width due to the number of total characters
     * not being a multiple of the specified width. The actual underlying characters will not be truncated,
     * but will have any trailing spaces removed.
     *
     * @param fixedWidthString a {@code String} with values adhering to a fixed-width specification
     * @param valueWidth the fixed width of the expected substrings
     * @return the parsed substrings - an empty {@link List} if no valid substrings are found
     */
    public static List<String> splitSameWidth(final String fixedWidthString, final int valueWidth)
    {
        final List<String> values = new ArrayList<>();
        // Empty input is checked before the width, so an empty string with width 0 returns an
        // empty list instead of throwing.
        if (fixedWidthString == null || fixedWidthString.isEmpty()) {
            return values;
        } else if (valueWidth <= 0) {
            throw new FixedWidthFormatError("Value width can not be <= 0. Is " + valueWidth + ".");
        }

        // Step through the string and parse out values matching the specified widths
        for (int valueIndex = 0; valueIndex < fixedWidthString.length(); valueIndex += valueWidth) {
            final int endIndex = Math.min(valueIndex + valueWidth, fixedWidthString.length());
            final String value = fixedWidthString.substring(valueIndex, endIndex);
            values.add(StringUtilities.trimRight(value, 0, ' '));
        }

        return values;
    }

    /**
     * Creates a {@link Stream} for iterating over substrings of the specified width from the target
     * {@code String}.
     *
     * @param fixedWidthString a {@code String} with values adhering to a fixed-width specification
     * @param valueWidth the fixed width of the expected substrings
     * @return the substrings - an empty {@link Stream} if no valid substrings are found
     */
    public static Stream<String> streamSameWidth(final String fixedWidthString, final int valueWidth)
    {
        final Iterable<String> iter = iterateSameWidth(fixedWidthString, valueWidth);
        return StreamSupport.stream(iter.spliterator(), false);
    }

    /**
     * Creates an {@link Iterable} for iterating over substrings of the specified,identical widths from the target
     * {@code String}.
     *
     * @param fixedWidthString a {@code String} with values adhering to a fixed-width specification
     * @param valueWidth the fixed width of the expected substrings
     * @return the substrings - an empty {@link Iterable} if no valid substrings are found
     */
    public static Iterable<String> iterateSameWidth(final String fixedWidthString, final int valueWidth)
    {
        if (fixedWidthString == null || fixedWidthString.isEmpty()) {
            return IterationUtil::emptyIterator;
        } else if (valueWidth <= 0) {
            // Validated eagerly here, not when iteration starts, so a bad width fails at the call.
            throw new FixedWidthFormatError("Value width can not be <= 0. Is " + valueWidth + ".");
        }

        return () -> new Iterator<>()
        {
            private int valueIndex = 0;

            @Override
            public boolean hasNext()
            {
                return valueIndex < fixedWidthString.length();
            }

            @Override
            public String next()
            {
                if (!hasNext()) {
                    throw new NoSuchElementException("No elements remaining");
                }

                final int endIndex = Math.min(valueIndex + valueWidth, fixedWidthString.length());
                final String value = fixedWidthString.substring(valueIndex, endIndex);
                valueIndex += valueWidth;

                return value;
            }
        };
    }

    /**
     * Joins the specified {@link List} of values, accounting for their widths.
     *
     * <p>
     * Each value is presumed to be of a type that implements {@link #toString()} to produce appropriate
     * data representation.
     *
     * @param values the values to format
     * @param valueWidths the character widths of each corresponding value position
     * @return the formatted &amp; joined values
     */
    public static <R> String join(final List<R> values, final int... valueWidths)
    {
        return join(values, (index, val) -> StringUtilities.toStringWithNullCheck(val), valueWidths);
    }

    /**
     * Joins the specified {@link List} of values, accounting for their widths.
     *
     * <p>
     * Each value is converted to a {@code String} by the specified processor. This can be used to join values
     * that do <i>not</i> themselves implement a String format.
     *
     * @param values the values to format
     * @param valueProcessor a {@link BiFunction} for processing each value to append
     * @param valueWidths the character widths of each corresponding value position
     * @return the formatted &amp; joined values
     */
    public static <R> String join(final List<R> values, final BiFunction<Integer, R, String> valueProcessor,
        final int... valueWidths)
    {
        // Any missing input returns "", never null.
        if (values == null || values.isEmpty() || valueWidths == null || valueWidths.length == 0) {
            return "";
        }

        // Determine the total width to allocate the StringBuilder buffer
        int totalWidths = 0;
        for (int widthIndex = 0; widthIndex < valueWidths.length; widthIndex++) {
            // Negative widths count as zero, so they never reduce the buffer size.
            totalWidths += (valueWidths[widthIndex] < 0 ? 0 : valueWidths[widthIndex]);
        }
        // Capacity assumes the widths repeat for every group of values; e.g. 5 values, widths 2,3
        // give ceil(5/2)*5 = 15.
        final int capacity = (int) Math.ceil((double) values.size() / valueWidths.length) * totalWidths;
        final StringBuilder sb = new StringBuilder(capacity);

        // Append the individual values, cycling the specified value widths, as necessary
        int count = 0;
        for (int valIndex = 0; valIndex < values.size(); valIndex++) {
            final String val = valueProcessor.apply(valIndex, values.get(valIndex));

            // The width index cycles: after the last width it wraps to index 0 and count restarts
            // at 1 for the next value.
            int widthIndex = count++;
            if (widthIndex >= valueWidths.length) {
                count = 1;
                widthIndex = 0;
            }

            final int valueWidth = valueWidths[widthIndex];
            // A non-positive width drops the value entirely instead of writing a zero-width slot.
            final String formatted = (valueWidth <= 0 ? ""
                : StringUtilities.padBounded(val, valueWidth, ValueAlignment.LEFT, ' '));
            sb.append(formatted);
        }

        return sb.toString();
    }

    /**
     * Joins the specified {@link List} of values, accounting for their widths.
     *
     * <p>
     * Each value is presumed to be of a type that implements {@link #toString()} to produce appropriate data
     * representation.
     *
     * @param values the values to format
     * @param valueWidths the character widths of each corresponding value position
     * @return the formatted &amp; joined values
     */
    public static <R> String joinVariableWidth(final List<R> values, final int... valueWidths)
    {
        return joinVariableWidth(values, (index, val) -> StringUtilities.toStringWithNullCheck(val), valueWidths);
    }

    /**
     * Joins the specified {@link List} of values, accounting for their widths.
     *
     * <p>
     * Each value is converted to a {@code String} by the specified processor. This can be used to join values
     * that do <i>not</i> themselves implement a String format.
     *
     * @param values the values to format
     * @param valueProcessor a {@link BiFunction} for processing each value to append
     * @param valueWidths the character widths of each corresponding value position
     * @return the formatted &amp; joined values
     */
    public static <R> String joinVariableWidth(final List<R> values, final BiFunction<Integer, R, String> valueProcessor,
        final int... valueWidths)
    {
        if (values == null || values.isEmpty() || valueWidths == null || valueWidths.length == 0) {
            return "";
        }

        // Determine the total width to allocate the StringBuilder buffer
        int totalWidths = 0;
        for (int widthIndex = 0; widthIndex < valueWidths.length; widthIndex++) {
            totalWidths += (valueWidths[widthIndex] < 0 ? 0 : valueWidths[widthIndex]);
        }
        final int capacity = (int) Math.ceil((double) values.size() / valueWidths.length) * totalWidths;
        final StringBuilder sb = new StringBuilder(capacity);

        // Append the individual values, stopping when either the values or the widths run out
        for (int valIndex = 0; valIndex < values.size() && valIndex < valueWidths.length; valIndex++) {
            final String val = valueProcessor.apply(valIndex, values.get(valIndex));
            final int valueWidth = valueWidths[valIndex];
            final String formatted = (valueWidth <= 0 ? ""
                : StringUtilities.padBounded(val, valueWidth, ValueAlignment.LEFT, ' '));
            sb.append(formatted);
        }

        return sb.toString();
    }

    /**
     * Joins the specified {@link List} of values, accounting for their widths.
     *
     * @param values the values to format
     * @param valueWidth the character width of each value position
     * @return the formatted &amp; joined values
     */
    public static String joinSameWidth(final List<String> values, final int valueWidth)
    {
        return joinSameWidth(values, valueWidth, (index, val) -> StringUtilities.toStringWithNullCheck(val));
    }

    /**
     * Joins the specified {@link List} of values, accounting for their widths.
     *
     * <p>
     * This can be used to join values that do <i>not</i> themselves implement a String format.
     *
     * @param values the values to format
     * @param valueWidth the character width of each value position
     * @param valueProcessor a {@link BiFunction} for processing each value to append
     * @return the formatted &amp; joined values
     */
    public static <R> String joinSameWidth(final List<R> values, final int valueWidth,
        final BiFunction<Integer, R, String> valueProcessor)
    {
        // A non-positive width returns "" here rather than throwing like splitSameWidth.
        if (values == null || values.isEmpty() || valueWidth <= 0) {
            return "";
        }

        // Allocate the StringBuilder buffer for the total width
        final StringBuilder sb = new StringBuilder(values.size() * valueWidth);

        // Append the individual values, each padded to the same width
        for (int valIndex = 0; valIndex < values.size(); valIndex++) {
            final String val = valueProcessor.apply(valIndex, values.get(valIndex));
            final String formatted = StringUtilities.padBounded(val, valueWidth, ValueAlignment.LEFT, ' ');
            sb.append(formatted);
        }

        return sb.toString();
    }

    /**
     * Returns a {@code Collector} that concatenates input elements adhering to provided width specifications.
     * Input elements will be truncated or padded based on the specifications and associated alignment and
     * filler characters.
     *
     * @param alignment the alignment of the value
     * @param fill the filler character for padding
     * @param valueWidths the width of each target value
     * @return the collector
     * @see Collector
     */
    public static Collector<CharSequence, StringBuilder, String> joining(
        final ValueAlignment alignment, final Character fill, final int... valueWidths)
    {
        // The width position is shared state in this collector instance, so one collector returned
        // here is meant for a single sequential stream.
        final AtomicInteger count = new AtomicInteger(0);
        return new Collector<>()
        {
            @Override
            public Supplier<StringBuilder> supplier()
            {
                return StringBuilder::new;
            }

            @Override
            public BiConsumer<StringBuilder, CharSequence> accumulator()
            {
                // With no widths every element is skipped and the result is "".
                return (sb, val) -> {
                    if (valueWidths == null || valueWidths.length == 0) {
                        return;
                    }

                    int widthIndex = count.getAndIncrement();
                    if (widthIndex >= valueWidths.length) {
                        // Wraps to the first width once all widths are used, same cycling as join.
                        count.set(1);
                        widthIndex = 0;
                    }

                    final int valueWidth = valueWidths[widthIndex];
                    final String toPad = val == null ? null : val.toString();
                    final String formatted = (valueWidth <= 0 ? ""
                        : StringUtilities.padBounded(toPad, valueWidth, alignment, fill));
                    sb.append(formatted);
                };
            }

            @Override
            public BinaryOperator<StringBuilder> combiner()
            {
                // The combiner just concatenates, so width positions across partial results are
                // not realigned.
                return StringBuilder::append;
            }

            @Override
            public Function<StringBuilder, String> finisher()
            {
                return StringBuilder::toString;
            }

            @Override
            public Set<Characteristics> characteristics()
            {
                // No characteristics: no IDENTITY_FINISH, so the finisher always runs, and no
                // CONCURRENT or UNORDERED.
                return COLLECTOR_CHARACTERISTIC_NONE;
            }
        };
    }
}
