package com.quaranix.his.cer.utility.format.field;

import java.util.Optional;
import java.util.function.Function;

/**
 * Interface defining a data point as a field of some data type D. The field
 * definition holds all elements needed to perform a parsing (converting from
 * input string to the data point) or formatting (converting from data point to
 * output string).
 * 
 *
 * @param <D> Data type of the field's value after being parsed.
 * @param <B> Type of the builder returned by {@link #toBuilder()}.
 */
public interface FieldDefinition<D, B> {

  /**
   * Method to acquire the pre-configured builder instance to set up a new
   * field. This builder is pre-configured with current field settings.
   * 
   * <p>
   * The field builder interface is strictly typed and requires that the
   * creation of a field as a builder is controlled by each implementing class.
   * This also requires the need to specify the fields builder type
   * {@code B}.
   * 
   * <p>
   * Example of use:
   * 
   * <pre>
   * static FixedWidthField&lt;Boolean&gt; FIELD_SPECIAL1 = FIELD_OTHER.toBuilder()
   *     .withName("SPECIAL1")
   *     .withFromInputStringConversion( value -&gt; Boolean.parseBoolean(value) )
   *     .withToOutputStringConversion( value -&gt; {
   *       if ( value == null ) { return "";
   *       } else { return String.valueOf( value ); } } )
   *     .build();
   * </pre>
   * 
   * @return New field definition builder that is pre-configured with the
   *         current field's settings.
   * 
   * @see FieldDefinitionBuilder
   */
  B toBuilder();

  /**
   * Name of the field.
   *
   * @return Field name, {@code empty} if not set.
   */
  Optional<String> getName();

  /**
   * The field's data type. If set the field holds values of the specified
   * data type ({@code D}). If {@code empty} the field holds values of
   * un-specified type.
   *
   * @return {@code empty} if no data type is defined.
   */
  Optional<Class<D>> getDataType();

  /**
   * The field's conversion function from input {@code String} data to the data
   * point's data type {@code D}. If {@code empty} no explicit conversion
   * function is defined and the field is to be handled as of type
   * {@code String}.
   * 
   * @return Input string to data type conversion function. {@code Optional}
   *         empty for no conversion function, that is field works on
   *         {@code String}.
   */
  Optional<Function<String, D>> getFromInputStringConversion();

  /**
   * The field's conversion function from data point's data type {@code D} to
   * output {@code String} data. If {@code empty} a default conversion is used.
   * 
   * @return Data type D to string conversion function. {@code Optional} empty
   *         for no conversion function.
   */
  Optional<Function<D, String>> getToOutputStringConversion();

  /**
   * Shortcut to the field specific (or default) parsing to a data point of the
   * field's data type.
   * 
   * @param value Input string to be parsed to a data point value.
   * 
   * @return Parsed data point.
   */
  D parse(String value);

  /**
   * Shortcut to the field specific (or default) formatting of a data point of
   * the field's data type.
   * 
   * @param value Value of the data point to be formatted into an output
   *          string.
   * 
   * @return Formatted string.
   */
  String format(D value);

  /**
   * Identity function returning the given value unchanged, typed as the field's
   * data type {@code D}. Does not perform any data type conversion.
   *
   * @param value The value to return.
   * 
   * @return The {@code value} unchanged.
   */
  default D typed(D value) {
    // Nothing is checked or converted at runtime. The call only fixes the static type to D, e.g.
    // to hand a value to format(D) without writing a cast.
    return value;
  }

  /**
   * Interface to specify basic functionality of all field builders (such as
   * {@link Field.FieldBuilder} and fixed width) as a generic strictly typed
   * builder function interface to extend functionally of the base field
   * definition.
   *
   * @param <D> Data type of the field's value after being parsed.
   * @param <F> The field definition instance to be created by the builder.
   * @param <B> The builder type itself, returned by the fluent methods.
   */
  interface FieldDefinitionBuilder<D, F, B extends FieldDefinitionBuilder<D, F, B>> {

    /**
     * @param name Name of the field.
     *
     * @return This builder instance.
     */
    B withName(String name);

    /**
     * @param fromInputStringConversion Conversion function from input string
     *          to data type {@code D}.
     *
     * @return This builder instance.
     */
    B withFromInputStringConversion(Function<String, D> fromInputStringConversion);

    /**
     * @param toOutputStringConversion Conversion function from data type
     *          {@code D} to output string.
     *
     * @return This builder instance.
     */
    B withToOutputStringConversion(Function<D, String> toOutputStringConversion);

    /**
     * Build the field by specifying all field's properties. The implementing
     * builder can implement a build or enforce that the build is made by the
     * field's own implementation if this is meant to be read-only (what this
     * library does).
     * 
     * @return The built field.
     */
    F build();
  }
}
