package com.quaranix.his.cer.utility.format.fixed;

import com.quaranix.his.cer.utility.format.StringUtilities;
import com.quaranix.his.cer.utility.format.ValueAlignment;
import com.quaranix.his.cer.utility.format.field.Fields;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Utilities for common formatting of fixed-width data fields.
 */
public final class FormatUtilities
{
    private static final Comparator<FixedWidthField<?>> FIELD_ORDER_ASCENDING = new FixedWidthField.OrderedByStart();
    private static final char DEFAULT_FILL = ' ';

    private FormatUtilities()
    {
        // Static utility
    }

    /**
     * Parses a value.
     *
     * @param <D> the common java data type
     * @param fieldDefinition the fixed-width field definition to parse
     * @param value the String value to parse
     * @return the parsed value
     * @see #trimValue(FixedWidthField, String)
     */
    public static <D> D parseValue(final FixedWidthField<D> fieldDefinition, final String value)
    {
        // Filler is trimmed before parsing so that the padding is not passed on to the value
        // parser.
        final String trimmedValue = trimValue(fieldDefinition, value);
        return Fields.parseValue(fieldDefinition, trimmedValue);
    }

    /**
     * Formats the specified value, using the specified field's format to obtain a {@code String} representation
     * of the fixed-width field.
     *
     * @param fieldDefinition the field definition
     * @param fieldValue the value to format
     * @return the formatted value
     * @see #padValue(FixedWidthField, String)
     */
    public static String formatGenericValue(final FixedWidthField<?> fieldDefinition, final Object fieldValue)
    {
        // Obtain the filled value
        String formattedValue = Fields.formatGenericValue(fieldDefinition, fieldValue);

        // Pad the value to the correct size
        return padValue(fieldDefinition, formattedValue);
    }

    /**
     * Formats the specified value, using the specified field's format to obtain a {@code String} representation
     * of the fixed-width field.
     *
     * <p>
     * The value of the field within the {@code Map} is accessed and formatted.
     *
     * @param fieldDefinition the field definition
     * @param data the Map of fields for extracting the specified field
     * @return the formatted value
     */
    public static Optional<String> formatValue(final FixedWidthField<?> fieldDefinition,
        final Map<String, Object> data)
    {
        // Obtain the field
        final String fieldName = fieldDefinition.getName().orElse(null);
        // A field without a name looks up the null key; a missing entry is formatted as a null
        // value.
        final Object value = data.get(fieldName);

        // Obtain the filled value
        String formattedValue = formatGenericValue(fieldDefinition, value);
        return Optional.of(formattedValue);
    }

    /**
     * Formats the specified value, using the specified field's format to obtain a {@code String} representation
     * of the fixed-width field.
     *
     * @param fieldDefinition the field definition
     * @param fieldValue the value to format
     * @return the formatted value
     * @see #padValue(FixedWidthField, String)
     */
    public static <D> String formatValue(final FixedWidthField<D> fieldDefinition, final D fieldValue)
    {
        // Obtain the filled value
        String formattedValue = Fields.formatValue(fieldDefinition, fieldValue);

        // Pad the value to the correct size
        return padValue(fieldDefinition, formattedValue);
    }

    /**
     * Trims filler only from the padded side, keeping the given number of characters; no filler or
     * other alignment returns the value unchanged.
     */
    public static String trimValue(final FixedWidthField<?> fieldDefinition, final String value)
    {
        // Obtain the correct trim character
        Optional<Character> mayBeFiller = fieldDefinition.getFill();

        if (mayBeFiller.isPresent()) {
            int preserve = fieldDefinition.getTrimPreserveNumChars();

            if (fieldDefinition.getAlignment() == ValueAlignment.RIGHT) {
                return StringUtilities.trimLeft(value, preserve, mayBeFiller.get());
            } else if (fieldDefinition.getAlignment() == ValueAlignment.LEFT) {
                return StringUtilities.trimRight(value, preserve, mayBeFiller.get());
            }
        }

        return value;
    }

    public static String padValue(final FixedWidthField<?> fieldDefinition, final String fieldValue)
    {
        // Fields with no filler are padded with spaces.
        return StringUtilities.padBounded(fieldValue, fieldDefinition.getFieldWidth(), fieldDefinition.getAlignment(),
            fieldDefinition.getFill().orElse(DEFAULT_FILL));
    }

    // Format the data as a fixed-width String
    /**
     * <b>Usage</b>
     * <pre>{@code
     * private static String formatFixedWidthString(FixedWidthField<?>[] fieldDefinitions)
     * {
     *     return formatFixedWidthString(fieldDefinitions, data);
     * }
     * }</pre>
     *
     * @param fields the field definitions
     * @param data the data to format
     * @return the formatted fixed-width data
     */
    public static String formatFixedWidthString(final FixedWidthField<?>[] fields, final Map<String, Object> data)
    {
        return formatFixedWidthString(Arrays.asList(fields), null, data);
    }

    public static String formatFixedWidthString(final FixedWidthField<?>[] fields, final Integer maxCharacterWidth,
        final Map<String, Object> data)
    {
        return formatFixedWidthString(Arrays.asList(fields), maxCharacterWidth, data);
    }

    public static String formatFixedWidthString(final List<FixedWidthField<?>> fields, final Map<String, Object> data)
    {
        return formatFixedWidthString(fields, null, data);
    }

    public static String formatFixedWidthString(final List<FixedWidthField<?>> fields,
        Integer maxCharacterWidth, final Map<String, Object> data)
    {
        // Obtain the max width (if it is not known)
        if (maxCharacterWidth == null) {
            // The field ordered last by start supplies the record length via its end position; no
            // fields yields "".
            Optional<FixedWidthField<?>> mayBeMax = fields.stream().max(FIELD_ORDER_ASCENDING);
            if (!mayBeMax.isPresent()) {
                return "";
            }

            maxCharacterWidth = mayBeMax.get().getEndCharacterPosition();
        }

        // Format the individual fields into a buffer
        final StringBuilder formatted = StringUtilities.newBlankBuilder(maxCharacterWidth);
        for (FixedWidthField<?> field : fields) {
            try {
                final Optional<String> mayBeValue = formatValue(field, data);
                final String formattedValue = mayBeValue.orElse("");

                if (!formattedValue.isEmpty()) {
                    final int start = field.getStartCharacterPosition();
                    final int end = field.getEndCharacterPosition();

                    StringUtilities.setBoundedBufferValue(formatted, formattedValue, start, end);
                }
            } catch (Exception exc) {
                throw new FixedWidthFormatFailure("Failed to format field '"
                    + field.getName().orElse("") + "'", exc);
            }
        }

        return formatted.toString();
    }

    /**
     * <i>Sets</i> a value of the specified field within the specified StringBuilder.
     *
     * @param <D> the common java data type
     * @param buffer the StringBuilder to write into
     * @param fieldDefinition the fixed width field definition
     * @param value the value of the specified field
     */
    public static <D> void insertFixedWidthValue(final StringBuilder buffer, final FixedWidthField<D> fieldDefinition,
        final D value)
    {
        // Obtain the correctly formatted value
        final String formattedValue = formatValue(fieldDefinition, value);
        insertFixedWidthStringValue(buffer, fieldDefinition, formattedValue);
    }

    /**
     * <i>Sets</i> a value of the specified field within the specified StringBuilder.
     *
     * @param <D> the common java data type
     * @param buffer the StringBuilder to write into
     * @param fieldDefinition the fixed width field definition
     * @param value the value of the specified field
     */
    public static <D> void insertFixedWidthStringValue(final StringBuilder buffer,
        final FixedWidthField<D> fieldDefinition, final String value)
    {
        // Null or empty values are skipped, leaving the buffer's existing content in that span.
        if (value != null && !value.isEmpty()) {
            final int start = fieldDefinition.getStartCharacterPosition();
            final int end = fieldDefinition.getEndCharacterPosition();

            StringUtilities.setBoundedBufferValue(buffer, value, start, end);
        }
    }

    // Parse the fixed-width String into a Map
    /**
     * <b>Usage</b>
     * <pre>{@code
     * private static Map<String, Object> parseFixedWidthString(FixedWidthField<?>[] filteredFields)
     * {
     *     return parseFixedWidthString(filteredFields, record);
     * }
     * }</pre>
     *
     * @param fields the field definitions
     * @param fixedWidthRecord the data to parse
     * @return the parsed data
     */
    public static Map<String, Object> parseFixedWidthString(final FixedWidthField<?>[] fields,
        final String fixedWidthRecord)
    {
        return parseFixedWidthString(Arrays.asList(fields), fixedWidthRecord);
    }

    public static Map<String, Object> parseFixedWidthString(final List<FixedWidthField<?>> fields,
        final String fixedWidthRecord)
    {
        // Insertion order keeps the map in the order of the given fields; a repeated name keeps
        // only the last value.
        final Map<String, Object> data = new LinkedHashMap<>();

        // Extract the individual fields from the record
        for (FixedWidthField<?> field : fields) {
            final String fieldName = field.getName().orElse(null);

            try {
                // Ensure the record contains at least the first position
                if (field.getStartCharacterPosition() <= fixedWidthRecord.length()) {
                    Object value = extractFixedWidthValue(field, fixedWidthRecord);
                    data.put(fieldName, value);
                } else {
                    Object value = Fields.parseValue(field, "");
                    data.put(fieldName, value);
                }
            } catch (Exception exc) {
                throw new FixedWidthFormatFailure("Failed to parse field '" + fieldName + "'", exc);
            }
        }

        return data;
    }

    public static String extractFixedWidthStringValue(final FixedWidthField<?> fieldDefinition,
        final String fixedWidthRecord)
    {
        return StringUtilities.getSubstring(fixedWidthRecord, fieldDefinition.getStartCharacterPosition(),
            fieldDefinition.getEndCharacterPosition());
    }

    /**
     * <i>Obtains</i> the trimmed value of the specified field from the specified record.
     *
     * @param fieldDefinition the fixed width field definition
     * @param fixedWidthRecord the full fixed-width record from which to extract the specified value
     * @return the trimmed String value
     * @see #trimValue(FixedWidthField, String)
     */
    public static String extractFixedWidthStringValueTrimmed(final FixedWidthField<?> fieldDefinition,
        final String fixedWidthRecord)
    {
        String value = extractFixedWidthStringValue(fieldDefinition, fixedWidthRecord);
        return trimValue(fieldDefinition, value);
    }

    /**
     * <i>Obtains</i> the parsed value of the specified field from the specified record.
     *
     * @param <D> the common java data type
     * @param fieldDefinition the fixed width field definition
     * @param fixedWidthRecord the full fixed-width record from which to extract the specified value
     * @return the parsed java value
     */
    public static <D> D extractFixedWidthValue(final FixedWidthField<D> fieldDefinition, final String fixedWidthRecord)
    {
        String value = extractFixedWidthStringValue(fieldDefinition, fixedWidthRecord);
        return parseValue(fieldDefinition, value);
    }
}
