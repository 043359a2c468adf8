package com.quaranix.his.cer.utility.format.field;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Implementation of a field describing a value of given type {@code D} and its
 * conversion functions from input (parsing) and to output (formatting).
 * 
 * This class is immutable. New instances should be created either via the
 * {@link FieldBuilder builder}, {@link #toBuilder()} or constructors from other
 * field specifications.
 * 
 *
 * @param <D>
 *          Data type of the field's value.
 */
public final class Field<D> implements FieldDefinition<D, Field.FieldBuilder<D>> {

  /**
   * Any of the four elements may be null, because the builder validates nothing; the getters wrap
   * each one in an Optional. The functions are held by reference, so immutability reaches only as
   * far as the functions themselves hold no mutable state.
   */
  private final String name;
  private final Class<D> dataType;
  private final Function<String, D> fromInputStringConversion;
  private final Function<D, String> toOutputStringConversion;

  /**
   * Private constructor to create a field from it's elements. The only way to
   * create a field is using the fields {@link FieldBuilder builder} or through
   * {@link #toBuilder()}.
   * 
   * @param name See {@link FieldBuilder#withName(String)}.
   * @param dataType Data type.
   * @param fromInputStringConversion See
   *          {@link FieldBuilder#withFromInputStringConversion(Function)}.
   * @param toOutputStringConversion See
   *          {@link FieldBuilder#withToOutputStringConversion(Function)}.
   */
  private Field(
      String name,
      Class<D> dataType,
      Function<String, D> fromInputStringConversion,
      Function<D, String> toOutputStringConversion) {
    this.name = name;
    this.dataType = dataType;
    this.fromInputStringConversion = fromInputStringConversion;
    this.toOutputStringConversion = toOutputStringConversion;
  }

  /**
   * Static construction of a field builder to create new instances of this
   * class.
   * 
   * @return New {@link FieldBuilder} instance to create a new field.
   */
  public static FieldBuilder<String> builder() {
    // Typed as String but with no data type set, so getDataType() is empty and parsing without a
    // conversion passes the input string through.
    return new FieldBuilder<>();
  }

  /**
   * Static construction of a field builder to create new instances of this
   * class.
   * 
   * @param dataType Data type of the field's value.
   * @param <D> Data type of the field's value.
   * 
   * @return New {@link FieldBuilder} instance to create a new field.
   */
  public static <D> FieldBuilder<D> builder(Class<D> dataType) {
    return new FieldBuilder<>(dataType);
  }

  /**
   * Static construction of a field builder to create new instances of this
   * class.
   * 
   * @param dataType Data type of the field's value.
   * @param <D> Data type of the field's value.
   * @param <T> The field type reference instance of type {@code D}.
   * 
   * @return New {@link FieldBuilder} instance to create a new field.
   */
  public static <T extends FieldTypeReference<D>, D> FieldBuilder<D> builder(T dataType) {
    // Only the raw class of the captured type is kept; a reference to List<Integer> stores
    // List.class as the data type.
    return new FieldBuilder<>(dataType.getRawType());
  }

  @Override
  public FieldBuilder<D> toBuilder() {
    // The new builder starts from this field's four elements; building from it leaves this
    // instance unchanged.
    return new FieldBuilder<>(this);
  }

  @Override
  public Optional<String> getName() {
    return Optional.ofNullable(name);
  }

  @Override
  public Optional<Class<D>> getDataType() {
    return Optional.ofNullable(dataType);
  }

  @Override
  public Optional<Function<String, D>> getFromInputStringConversion() {
    return Optional.ofNullable(fromInputStringConversion);
  }

  @Override
  public Optional<Function<D, String>> getToOutputStringConversion() {
    return Optional.ofNullable(toOutputStringConversion);
  }

  @Override
  public D parse(String value) {
    return Fields.parseValue(this, value);
  }

  @Override
  public String format(D value) {
    return Fields.formatValue(this, value);
  }

  @Override
  public int hashCode() {
    // Conversion functions take part in hashing and equality through their own equals, which
    // lambdas do not override, so two fields with identical but separately created lambdas are not
    // equal.
    return Objects.hash(name, dataType, fromInputStringConversion, toOutputStringConversion);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires an exact class match; the class is final, so only other Field instances get past
    // this.
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    if (!(obj instanceof Field)) {
      return false;
    }
    @SuppressWarnings("unchecked")
    Field<D> fieldObj = (Field<D>) obj;
    return Objects.equals(name, fieldObj.name)
        && Objects.equals(dataType, fieldObj.dataType)
        && Objects.equals(fromInputStringConversion, fieldObj.fromInputStringConversion)
        && Objects.equals(toOutputStringConversion, fieldObj.toOutputStringConversion);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // A missing name prints as "null". Example: name "AGE" with type Integer gives "AGE<Integer>
    // ", and FixedWidthField.toString appends its positions directly after that.
    sb.append(name);
    if (dataType != null) {
      sb.append("<").append(dataType.getSimpleName()).append("> ");
    }
    return sb.toString();
  }

  /**
   * Field builder to specify the field's elements in a fluent API style and
   * create a field instance. {@link FieldDefinition} functions but without any
   * character related functionality.
   *
   * @param <D> Data type of the field's value after being parsed.
   */
  public static final class FieldBuilder<D> implements FieldDefinition.FieldDefinitionBuilder<D, Field<D>, Field.FieldBuilder<D>> {
    private String name;
    private Class<D> dataType;
    private Function<String, D> fromInputStringConversion;
    private Function<D, String> toOutputStringConversion;

    /**
     * Default constructors as the only place from where a builder can be
     * created.
     */
    private FieldBuilder() {
    }

    private FieldBuilder(Class<D> dataType) {
      this.dataType = dataType;
    }

    private FieldBuilder(Field<D> copy) {
      // A null copy yields an empty builder instead of failing.
      if (copy != null) {
        this.name = copy.name;
        this.dataType = copy.dataType;
        this.fromInputStringConversion = copy.fromInputStringConversion;
        this.toOutputStringConversion = copy.toOutputStringConversion;
      }
    }

    @Override
    public FieldBuilder<D> withName(String name) {
      this.name = name;
      return this;
    }

    @Override
    public FieldBuilder<D> withFromInputStringConversion(Function<String, D> fromInputStringConversion) {
      this.fromInputStringConversion = fromInputStringConversion;
      return this;
    }

    @Override
    public FieldBuilder<D> withToOutputStringConversion(Function<D, String> toOutputStringConversion) {
      this.toOutputStringConversion = toOutputStringConversion;
      return this;
    }

    @Override
    public Field<D> build() {
      // Each call creates a new field from the current settings, so one builder can produce
      // several fields that differ only in later with-calls.
      return new Field<>(name, dataType, fromInputStringConversion, toOutputStringConversion);
    }
  }
}
