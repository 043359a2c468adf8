package com.quaranix.his.cer.utility.format.field;

import java.util.Map;
import java.util.Optional;

/**
 * Utility with functions to help support field definition data handling
 * operations.
 * 
 */
public final class Fields {

  /**
   * Private constructor to prevent instantiation of this utility class.
   */
  private Fields() {
    // Private constructor to prevent instantiation of a utility class
  }

  /**
   * Parse a raw value according to the data point specification. Parsing an
   * input value of a given type {@code D} given the data point definition. The
   * parsing step converts the raw {@code String} representation of the
   * {@code value} to a {@literal typed} representation of some defined data
   * type {@code D}.
   *
   * @param fieldDefinition Data point specification on how to format the
   *          field's value.
   * @param fieldValue Input representation of a data point of type {@code D}.
   * 
   * @param <D> Data type of the field's value after being parsed.
   *
   * @return Parsed value.
   */
  public static <D> D parseValue(FieldDefinition<D, ?> fieldDefinition, String fieldValue) {
    return FieldConversion.convertFromInputString(fieldDefinition, fieldValue);
  }

  /**
   * Format a typed value according to the field specifications. Formats into a
   * raw {@code String} representation of the {@code value} from some defined
   * data type {@code D}.
   *
   * @param fieldDefinition Field definition specifying the field's properties.
   * @param fieldValue Data point object value of type {@code D} to be formatted
   *          into a string representation. In some cases, this is a
   *          {@code null} data point value that has to be formatted.
   * 
   * @param <D> Data type of the field's value after being parsed.
   *
   * @return Formatted out value.
   */
  public static <D> String formatValue(FieldDefinition<D, ?> fieldDefinition, D fieldValue) {
    // The value is handed over unchanged; null is allowed and gets formatted as well.
    return FieldConversion.convertToOutputString(fieldDefinition, fieldValue);
  }

  /**
   * Format the value stored in the data map under the field's name into a
   * string given the provided field definition. Returns an empty
   * {@link Optional} if the data map has no entry for the field's name. A
   * present entry is formatted (also if its value is {@code null}) and
   * returned as an {@code Optional} with data.
   *
   * @param fieldDefinition Field definition of the data point.
   * @param data Data to be formatted according to the output data point
   *          definition, keyed by field name.
   *
   * @return Empty {@code Optional} if the {@code fieldDefinition}'s name is
   *         missing as key in the data map. Else a {@code Optional} with the
   *         formatted data.
   */
  public static Optional<String> formatValue(FieldDefinition<?, ?> fieldDefinition, Map<String, Object> data) {
    // A field without a name looks up the null key; maps that do not permit null keys, such as
    // those from Map.of, throw on containsKey.
    String fieldName = fieldDefinition.getName().orElse(null);
    // containsKey before get separates an absent key, which gives an empty Optional, from a key
    // mapped to null, which is still formatted; without an output function that null becomes "".
    if (data.containsKey(fieldName)) {
      Object value = data.get(fieldName);
      // The value's runtime type is checked against the field's data type, and a String on a
      // non-string field is returned unconverted.
      String formattedValue = FieldConversion.convertAnyTypeToOutputString(fieldDefinition, value);
      return Optional.of(formattedValue);
    }
    // The data map has no entry for this field. Do not apply any field
    // conversion
    return Optional.empty();
  }

  /**
   * Method to format a value of any type using the formatting function of the
   * field definition, given its defined type.
   *
   * @param fieldDefinition Data point specification providing the definition of
   *          how to format the value.
   * @param fieldValue Value to be formatted according to the output data point
   *          definition.
   *
   * @return Formatted string.
   */
  public static String formatGenericValue(FieldDefinition<?, ?> fieldDefinition, Object fieldValue) {
    // Unlike formatValue(FieldDefinition, Map), this always formats, including null values.
    return FieldConversion.convertAnyTypeToOutputString(fieldDefinition, fieldValue);
  }
}
