package com.quaranix.his.cer.utility.format.field;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Utility to perform conversions of field values from input string (parsing)
 * and to output string (formatting). This utility implements the default,
 * field, functionality for this conversion process.
 */
final class FieldConversion {

  /**
   * Default to output string conversion function expected to work on any data
   * type for which no field-specific conversion function was provided.
   */
  private static final Function<Object, String> DEFAULT_TO_OUTPUT_CONVERSION = String::valueOf;

  /**
   * Private constructor to prevent instantiation of a static utility class.
   */
  private FieldConversion() {
    // Private constructor to prevent instantiation of a static utility class
  }

  /**
   * Method to perform the conversion of the field value from input string to
   * typed data point. The core of the parsing functionality.
   *
   * <p>
   * If a conversion function is defined, missing (NULL) data will throw an
   * exception since a conversion function can not handle NULL as input. Without
   * a conversion function the value is passed through as is.
   *
   * @param field Field definition of the field to convert.
   * @param fieldValue Value of the field or data point that has to be converted. Expects the
   *          field's value to have already been extracted from the original
   *          record.
   * 
   * @param <D> Data type of the field's value after being parsed.
   *
   * @return Converted output data point of data type {@code D}. If no
   *         conversion function is defined the original string is returned,
   *         which requires the field's data type to be absent or assignable
   *         from {@code String}.
   */
  static <D> D convertFromInputString(FieldDefinition<D, ?> field, String fieldValue) {
    Optional<Function<String, D>> conversionFunction = field.getFromInputStringConversion();
    // Without an input conversion the string can only be returned as is, which is valid only when
    // D can hold a String; a null input is then also returned as null.
    if (!conversionFunction.isPresent()) {
      // No custom conversion function
      Optional<Class<D>> dataType = field.getDataType();
      // An absent data type counts as generic and passes. isAssignableFrom accepts String and its
      // supertypes such as Object or CharSequence; a type like Integer throws here.
      if (dataType.isPresent() && !dataType.get().isAssignableFrom(String.class)) {
        // Field is of a non-string type which requires a conversion function.
        // Not possible to pass-through the string
        throw new FieldConversionFailure(
            "Field '" + field.getName().orElse(null)
                + "' is defined as type " + dataType.get().getName()
                + " and requires a input string conversion function");
      }
      // Return the original string as the data point's value. Pass-through
      @SuppressWarnings("unchecked")
      D out = (D) fieldValue; // NOSONAR Known to be of the same type or 'Object'
                              // when generic
      return out;
    } else {
      // Convert using the provided conversion function. Missing NULL value is a
      // faulty value that is not supported
      Objects.requireNonNull(fieldValue, "Input string can not be NULL");
      // The null check above sits outside this try, so a null input surfaces as a
      // NullPointerException and not as a FieldConversionFailure. Any Exception from the function
      // is wrapped with the field name and raw value; Errors propagate unwrapped.
      try {
        return conversionFunction.get().apply(fieldValue);
      } catch (Exception exc) {
        throw new FieldConversionFailure(
            "Failure when executing the input string conversion (parsing) function. On field:value '"
                + field.getName().orElse(null) + "':'" + fieldValue + "'",
            exc);
      }
    }
  }

  /**
   * Method to perform the conversion of the typed data point to a formatted
   * (un-typed) output string. The core of the formatting functionality.
   *
   * <p>
   * Without a field conversion function, missing (NULL) data is converted to
   * an empty string, a {@code String} value is passed through as is and any
   * other value is converted using {@link String#valueOf(Object)}. With a
   * conversion function, the function is applied to the value (also when
   * NULL) and is not allowed to return NULL.
   *
   * @param field Field definition of the field to convert.
   * @param outputValue Value of the field or data point to be converted.
   * 
   * @param <D> Data type of the field's value after being parsed.
   *
   * @return Converted output string.
   */
  static <D> String convertToOutputString(FieldDefinition<D, ?> field, D outputValue) {
    Optional<Function<D, String>> conversionFunction = field.getToOutputStringConversion();
    // Without a function, null becomes "" and any other value its String.valueOf text, e.g.
    // Integer 42 gives "42".
    if (!conversionFunction.isPresent()) {
      // No custom conversion function
      if (outputValue == null) {
        // Pass-through missing data as blank data
        return "";
      } else if (outputValue instanceof String) {
        // Pass-through the original string as is
        return (String) outputValue;
      } else {
        // Use the assumed to work default conversion function
        return DEFAULT_TO_OUTPUT_CONVERSION.apply(outputValue);
      }
    } else {
      // Convert using the provided conversion function
      try {
        // The function also receives null values and has to decide itself how to render them.
        String convertedValue = conversionFunction.get().apply(outputValue);
        // This check sits inside the try, so a null result is reported as a FieldConversionFailure
        // whose cause is the NullPointerException.
        Objects.requireNonNull(convertedValue, "Output string conversion returned NULL. Not allowed.");
        return convertedValue;
      } catch (Exception exc) {
        throw new FieldConversionFailure(
            "Failure when executing the output string conversion (formatting) function. On field:value '"
                + field.getName().orElse(null) + "':'" + outputValue + "'",
            exc);
      }
    }
  }

  /**
   * Version of {@code convertToOutputString(FieldDefinition, Object)} that
   * allows a field value to be of any type.
   * 
   * <p>
   * A {@code String} value on a field whose data type is not assignable from
   * {@code String} is returned as is. Any other value has to be of a type
   * applicable to the field's data type (or the data type is missing), else a
   * runtime exception is thrown. Applicable values are converted using
   * {@code convertToOutputString(FieldDefinition, Object)}.
   *
   * @param field Field definition of the field to convert.
   * @param fieldValue Value of the field or data point to be converted.
   * 
   * @param <D> Data type of the field's value after being parsed.
   *
   * @return Converted output string.
   */
  static <D> String convertAnyTypeToOutputString(FieldDefinition<D, ?> field, Object fieldValue) {
    // Because of erasure this cast checks nothing at runtime; the type checks below guard the call
    // instead.
    @SuppressWarnings("unchecked")
    D tmpFieldValue = (D) fieldValue; // NOSONAR - Java generic safety,
                                      // function can handle any object.
    if (fieldValue == null) {
      // Known NULL is NULL
      return convertToOutputString(field, tmpFieldValue);
    }

    Optional<Class<D>> mayBeDataType = field.getDataType();
    // An absent data type counts as generic, and any value goes on to the conversion.
    if (mayBeDataType.isPresent()) {
      Class<D> dataType = mayBeDataType.get();
      // A String on a non-string field is taken as already formatted and returned without the
      // field's output function, e.g. "42" on an Integer field stays "42". On a field typed Object
      // or String it still goes through the conversion.
      if ((fieldValue instanceof String) && !dataType.isAssignableFrom(String.class)) {
        // No conversion needed
        return (String) fieldValue;
      } else if (!dataType.isAssignableFrom(fieldValue.getClass())) {
        // Mismatch of classes
        throw new FieldConversionFailure(
            "The value in field '" + field.getName().orElse(null)
                + "' is not of a type applicable to the field definition. Type of value is "
                + fieldValue.getClass().getName() + " with value='" + fieldValue + "'. Field definition type is "
                + mayBeDataType.get().getName());
      }
    }
    // Either it is matching or field definition is generic
    return convertToOutputString(field, tmpFieldValue);
  }
}
