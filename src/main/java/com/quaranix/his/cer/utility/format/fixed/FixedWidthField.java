package com.quaranix.his.cer.utility.format.fixed;

import com.quaranix.his.cer.utility.format.ValueAlignment;
import com.quaranix.his.cer.utility.format.field.Field;
import com.quaranix.his.cer.utility.format.field.FieldDefinition;
import com.quaranix.his.cer.utility.format.field.FieldTypeReference;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Definition of a field in a fixed width format.
 * 
 * This class is immutable. New instances should be created either via the
 * {@link FixedWidthFieldBuilder builder}, {@link #toBuilder()} or constructors
 * from other field specifications.
 * 
 *
 * @param <D>
 *          Data type of the field. Used to support custom (de)formatting data
 *          types rather than surrogating all data as primitives.
 */
public final class FixedWidthField<D> implements FieldDefinition<D, FixedWidthField.FixedWidthFieldBuilder<D>> {

  /**
   * Internal character position for the first position of the fixed width text.
   */
  public static final int FIRST_CHARACTER_POSITION = 1;

  /**
   * Default value alignment to be used if no custom alignment is set.
   */
  private static final ValueAlignment DEFAULT_ALIGNMENT = ValueAlignment.RIGHT;

  /**
   * Field description - name, possible formatting function and its data type.
   */
  private final Field<D> field;

  /**
   * Start character position for the field. Character base position 1 maps to
   * index value 0 in the string. Inclusive start position.
   */
  private final int startCharacterPosition;

  /**
   * End character position for the field. Character base position 1 maps to
   * index value 0 in the string. Inclusive end position.
   */
  private final int endCharacterPosition;

  /**
   * Alignment of the value of the fixed width field.
   */
  private final ValueAlignment alignment;

  /**
   * The fill character used to pad out the fixed width field. May be
   * {@code null}.
   */
  private final Character fill;

  /**
   * Number of characters to preserve when trimming the fill while formatting.
   */
  private final int trimPreserveNumChars;

  /**
   * Private fixed width field constructor that builds from its properties. Only
   * constructable through the builder interface {@link FixedWidthFieldBuilder}.
   *
   * @param field The underlying field definition.
   * @param startCharacterPosition See
   *          {@link FixedWidthFieldBuilder#withStartCharacterPosition(int)}.
   * @param endCharacterPosition See
   *          {@link FixedWidthFieldBuilder#withEndCharacterPosition(int)}.
   * @param alignment See {@link FixedWidthFieldBuilder#withAlignment(ValueAlignment)}.
   * @param fill See {@link FixedWidthFieldBuilder#withFill(Character)}.
   * @param trimPreserveNumChars See
   *          {@link FixedWidthFieldBuilder#withFill(Character, int)}.
   */
  private FixedWidthField(
      Field<D> field,
      Integer startCharacterPosition,
      Integer endCharacterPosition,
      ValueAlignment alignment,
      Character fill,
      int trimPreserveNumChars) {

    // Validate input
    Objects.requireNonNull(startCharacterPosition, "The start character position is required");
    // Positions arrive as Integer because the builder fields stay null until set; a builder
    // without a start or end position fails here with a message naming the missing one.
    Objects.requireNonNull(endCharacterPosition, "The end character position is required");
    // A builder given withAlignment(null) fails here; its default is RIGHT.
    Objects.requireNonNull(alignment, "A value alignment has to be provided");

    // The field is not checked; build() and the legacy constructors always pass a built Field.
    this.field = field;

    // Positions are 1-based: 0 and negatives are rejected, and position 1 maps to string index 0.
    if (startCharacterPosition <= 0) {
      throw new IllegalArgumentException(
          "Character position " + startCharacterPosition + " is not valid. First character starts with "
              + FIRST_CHARACTER_POSITION);
    }
    // Equal start and end are allowed and give a one-character field; e.g. 5->5 has width 1.
    if (endCharacterPosition < startCharacterPosition) {
      throw new IllegalArgumentException(
          "End character position " + endCharacterPosition + " has to be equal or after start character position "
              + startCharacterPosition);
    }
    // 0 is the value set by the builder default and by the legacy constructors.
    if (trimPreserveNumChars < 0) {
      throw new IllegalArgumentException("Number of characters to preserve on trim has to be >= 0. Is " + trimPreserveNumChars);
    }
    this.startCharacterPosition = startCharacterPosition;
    this.endCharacterPosition = endCharacterPosition;
    this.alignment = alignment;
    this.fill = fill;
    this.trimPreserveNumChars = trimPreserveNumChars;
  }

  /**
   * Legacy constructor to ease up backwards compatibility. Initializes an
   * instance of a generic field with no formatting functions.
   * 
   * <p>
   * Preferred methods of field instantiation is via the fields
   * {@link #builder()}, {@link #toBuilder()} or constructors from other field
   * definitions.
   *
   * @param name See {@link Field.FieldBuilder#withName(String)}.
   * @param startCharacterPosition See
   *          {@link FixedWidthFieldBuilder#withStartCharacterPosition(int)}.
   * @param endCharacterPosition See
   *          {@link FixedWidthFieldBuilder#withEndCharacterPosition(int)}.
   */
  @Deprecated
  public FixedWidthField(String name, int startCharacterPosition, int endCharacterPosition) {
    // Builds a name-only field with no data type or conversions, aligned RIGHT and without fill.
    this(legacyConstructorRawFieldType(name), startCharacterPosition, endCharacterPosition, DEFAULT_ALIGNMENT, null, 0);
  }

  /**
   * Legacy constructor to ease up backwards compatibility. Initializes an
   * instance of a generic field with no formatting functions.
   * 
   * <p>
   * Preferred methods of field instantiation is via the fields
   * {@link #builder()}, {@link #toBuilder()} or constructors from other field
   * definitions.
   *
   * @param name See {@link Field.FieldBuilder#withName(String)}.
   * @param startCharacterPosition See
   *          {@link FixedWidthFieldBuilder#withStartCharacterPosition(int)}.
   * @param endCharacterPosition See
   *          {@link FixedWidthFieldBuilder#withEndCharacterPosition(int)}.
   * @param alignment See {@link FixedWidthFieldBuilder#withAlignment(ValueAlignment)}.
   * @param fill See {@link FixedWidthFieldBuilder#withFill(Character)}.
   */
  @Deprecated
  public FixedWidthField(String name, int startCharacterPosition, int endCharacterPosition, ValueAlignment alignment, Character fill) {
    // Same as above but with caller-chosen alignment and fill; a null alignment is rejected by the
    // main constructor.
    this(legacyConstructorRawFieldType(name), startCharacterPosition, endCharacterPosition, alignment, fill, 0);
  }

  /**
   * Initialize a {@link #field} of raw type to support the legacy constructors.
   * 
   * @param name Field name
   * 
   * @return A field definition of raw type.
   */
  private static Field legacyConstructorRawFieldType(String name) {
    // Field.builder() is typed String; the raw Field return type lets the result be passed as a
    // Field of any D, unchecked.
    return Field.builder().withName(name).build();
  }

  /**
   * Static construction of a field builder of type {@code String} to create new
   * instances of this class.
   * 
   * @return New {@link FixedWidthFieldBuilder} instance to create a new field.
   */
  public static FixedWidthFieldBuilder<String> builder() {
    // Starts with no data type, so parsing without a conversion returns the input string as is.
    return new FixedWidthFieldBuilder<>(Field.builder());
  }

  /**
   * Static construction of a field builder to create new instances of this
   * class.
   * 
   * @param dataType Data type of the field's value.
   * @param <D> Data type of the field's value.
   * 
   * @return New {@link FixedWidthFieldBuilder} instance to create a new field.
   */
  public static <D> FixedWidthFieldBuilder<D> builder(Class<D> dataType) {
    return new FixedWidthFieldBuilder<>(dataType);
  }

  /**
   * Static construction of a field builder to create new instances of this
   * class.
   * 
   * @param dataType Data type of the field's value.
   * @param <D> Data type of the field's value.
   * @param <T> The field type reference instance of type {@code D}.
   * 
   * @return New {@link FixedWidthFieldBuilder} instance to create a new field.
   */
  public static <T extends FieldTypeReference<D>, D> FixedWidthFieldBuilder<D> builder(T dataType) {
    // Only the raw class is kept; see FieldTypeReference.getRawType().
    return new FixedWidthFieldBuilder<>(dataType.getRawType());
  }

  @Override
  public FixedWidthFieldBuilder<D> toBuilder() {
    return new FixedWidthFieldBuilder<>(this);
  }

  @Override
  public Optional<String> getName() {
    return field.getName();
  }

  @Override
  public Optional<Class<D>> getDataType() {
    return field.getDataType();
  }

  @Override
  public Optional<Function<String, D>> getFromInputStringConversion() {
    return field.getFromInputStringConversion();
  }

  @Override
  public Optional<Function<D, String>> getToOutputStringConversion() {
    return field.getToOutputStringConversion();
  }

  public int getStartCharacterPosition() {
    return startCharacterPosition;
  }

  public int getEndCharacterPosition() {
    return endCharacterPosition;
  }

  public int getFieldWidth() {
    // Both ends are inclusive: start 5 and end 9 give width 5.
    return endCharacterPosition - startCharacterPosition + 1;
  }

  public ValueAlignment getAlignment() {
    return alignment;
  }

  public Optional<Character> getFill() {
    // Empty when no fill was set; null is an accepted setting.
    return Optional.ofNullable(fill);
  }

  public int getTrimPreserveNumChars() {
    return trimPreserveNumChars;
  }

  /**
   * Convenience method to perform the conversion of the field value from input
   * string to typed data point on a given field using its
   * {@code FixedWidthField} specification.
   *
   * @param value The input string to be converted (parsed).
   *
   * @return Parsed input value to a typed data point according to the field.
   */
  @Override
  public D parse(String value) {
    return FormatUtilities.parseValue(this, value);
  }

  /**
   * Convenience method to perform the conversion of the data point value from
   * typed to output string using the field's specification.
   *
   * @param value The typed data point to be converted to an output string.
   *
   * @return Formatted output string of the data point according to the field.
   */
  @Override
  public String format(D value) {
    return FormatUtilities.formatValue(this, value);
  }

  /**
   * Shortcut to {@code FormatUtilities.extractFixedWidthValue} on a given field
   * using its specification.
   *
   * @param wholeFixedWidthRecord The whole record the value of the fixed width
   *          field is extracted from. Expected in correct format (character
   *          count) and populated up to the last field.
   *
   * @return Extracted data point value parsed to the field's data type.
   */
  public D extract(String wholeFixedWidthRecord) {
    return FormatUtilities.extractFixedWidthValue(this, wholeFixedWidthRecord);
  }

  /**
   * Shortcut to {@code FormatUtilities.extractFixedWidthStringValue} on a given
   * field using its specification. The outcome is the raw, not (formatting)
   * converted, field string value.
   *
   * @param wholeFixedWidthRecord The whole record the value of the fixed width
   *          field is extracted from. Expected in correct format (character
   *          count) and populated up to the last field.
   *
   * @return Extracted data point value in its original {@code String} format.
   * 
   * @see #extract(String)
   */
  public String extractRaw(String wholeFixedWidthRecord) {
    return FormatUtilities.extractFixedWidthStringValue(this, wholeFixedWidthRecord);
  }

  /**
   * Shortcut to {@code FormatUtilities.insertFixedWidthValue} on a given field
   * using its specification.
   *
   * @param wholeFixedWidthBuffer The whole record to insert the fixed width
   *          value into. Must be of sufficient character length to insert the
   *          value at the specified character positions.
   * @param value Data point value to be formatted into the buffer at the field's
   *          character positions.
   * 
   */
  public void insert(StringBuilder wholeFixedWidthBuffer, D value) {
    FormatUtilities.insertFixedWidthValue(wholeFixedWidthBuffer, this, value);
  }

  /**
   * Shortcut to {@code FormatUtilities.insertFixedWidthStringValue} on a given
   * field using its specification. The value is inserted as raw, none
   * formatting converted, field string value.
   *
   * @param wholeFixedWidthBuffer The whole record to insert the fixed width string
   *          value into. Must be of sufficient character length to insert the
   *          value at the specified character positions.
   * @param value Data point value to be inserted into the buffer at the field's
   *          character positions.
   * 
   * @see #insert(StringBuilder, Object)
   */
  public void insertRaw(StringBuilder wholeFixedWidthBuffer, String value) {
    FormatUtilities.insertFixedWidthStringValue(wholeFixedWidthBuffer, this, value);
  }

  @Override
  public int hashCode() {
    // Uses the same six properties as equals; the inner field brings in the name, data type and
    // both conversion functions.
    return Objects.hash(alignment, endCharacterPosition, field, fill, startCharacterPosition, trimPreserveNumChars);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof is enough here since the class is final, so the cast below cannot fail.
    if (!(obj instanceof FixedWidthField)) {
      return false;
    }

    @SuppressWarnings("rawtypes")
    FixedWidthField<?> other = (FixedWidthField) obj;

    return (alignment == other.alignment)
        && (endCharacterPosition == other.endCharacterPosition)
        && Objects.equals(field, other.field)
        && Objects.equals(fill, other.fill)
        && (startCharacterPosition == other.startCharacterPosition)
        && (trimPreserveNumChars == other.trimPreserveNumChars);
  }

  /**
   * String representation of the field: the field, its character positions and
   * its width.
   * 
   * @return Print representation of the fixed width field.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Example: name "AGE", type Integer and positions 5 to 7 print as "AGE<Integer> 5->7 (3)";
    // without a data type the positions follow the name directly, as "AGE5->7 (3)".
    sb.append(field.toString());
    sb.append(startCharacterPosition);
    sb.append("->");
    sb.append(endCharacterPosition);
    sb.append(" (");
    sb.append(getFieldWidth());
    sb.append(")");
    return sb.toString();
  }

  /**
   * Field builder to specify the field's elements in a fluent API style and
   * create a field instance. Builds on-top of the {@link FieldDefinition}'s
   * interface field builder elements.
   */
  public static final class FixedWidthFieldBuilder<D>
      implements FieldDefinition.FieldDefinitionBuilder<D, FixedWidthField<D>, FixedWidthFieldBuilder<D>> {

    /**
     * Builder of the underlying field.
     */
    private Field.FieldBuilder<D> fieldBuilder;

    /**
     * See {@link #withStartCharacterPosition(int)}.
     */
    private Integer startCharacterPosition;

    /**
     * See {@link #withEndCharacterPosition(int)}.
     */
    private Integer endCharacterPosition;

    /**
     * See {@link #withAlignment(ValueAlignment)}.
     */
    private ValueAlignment alignment = DEFAULT_ALIGNMENT;

    /**
     * See {@link #withFill(Character)}.
     */
    private Character fill;

    /**
     * See {@link #withFill(Character, int)}.
     */
    private int trimPreserveNumChars = 0;

    /**
     * Default constructors as the only place from where a builder can be
     * created.
     */
    private FixedWidthFieldBuilder(Field.FieldBuilder<D> fieldBuilder) {
      // This field builder is kept for the life of this builder; the name and conversion
      // with-calls go straight into it.
      this.fieldBuilder = fieldBuilder;
    }

    /**
     * Default constructors as the only place from where a builder can be
     * created.
     */
    private FixedWidthFieldBuilder(Class<D> dataType) {
      this.fieldBuilder = Field.<D> builder(dataType);
    }

    /**
     * Private constructor to create a builder with pre-populated values form a
     * fixed width field instance.
     * 
     * @param copy Producing instance.
     * 
     */
    private FixedWidthFieldBuilder(FixedWidthField<D> copy) {
      // toBuilder gives a fresh field builder, so changes made through this builder never reach
      // the copied field.
      this.fieldBuilder = copy.field.toBuilder();
      this.startCharacterPosition = copy.startCharacterPosition;
      this.endCharacterPosition = copy.endCharacterPosition;
      this.alignment = copy.alignment;
      this.fill = copy.fill;
      this.trimPreserveNumChars = copy.trimPreserveNumChars;
    }

    /**
     * @param name See {@link Field.FieldBuilder#withName(String)}.
     *
     * @return This builder instance.
     */
    @Override
    public FixedWidthFieldBuilder<D> withName(String name) {
      fieldBuilder.withName(name);
      return this;
    }

    /**
     * @param fromInputStringConversion See
     *          {@link Field.FieldBuilder#withFromInputStringConversion(Function)}.
     *
     * @return This builder instance.
     */
    @Override
    public FixedWidthFieldBuilder<D> withFromInputStringConversion(Function<String, D> fromInputStringConversion) {
      this.fieldBuilder.withFromInputStringConversion(fromInputStringConversion);
      return this;
    }

    /**
     * @param toOutputStringConversion See
     *          {@link Field.FieldBuilder#withToOutputStringConversion(Function)}.
     *
     * @return This builder instance.
     */
    @Override
    public FixedWidthFieldBuilder<D> withToOutputStringConversion(Function<D, String> toOutputStringConversion) {
      this.fieldBuilder.withToOutputStringConversion(toOutputStringConversion);
      return this;
    }

    /**
     * Method to set both the field's start and end character position given the
     * field width. The field width is needed as redundancy to verify that no
     * misalignment has occurred.
     * 
     * @param startCharacterPosition See
     *          {@link #withStartCharacterPosition(int)}.
     * @param fieldWidth Field width. Verify operation that
     * {@code startCharacterPosition + fieldWidth - 1} equal
     *          {@code endCharacterPosition}
     * @param endCharacterPosition See
     *          {@link #withEndCharacterPosition(int)}.
     *
     * @return This builder instance.
     */
    public FixedWidthFieldBuilder<D> withBoundaries(
        int startCharacterPosition,
        int fieldWidth,
        int endCharacterPosition) {

      // Inclusive ends: start 5, width 3 and end 7 pass since 7 - 5 + 1 = 3, while end 8 would
      // throw.
      int calculatedWidth = endCharacterPosition - startCharacterPosition + 1;

      if (calculatedWidth != fieldWidth) {
        throw new IllegalArgumentException(
            "Start-end character position distance (" + calculatedWidth + ") and field width (" + fieldWidth + ") do not align");
      }

      // Only the width agreement is checked here; a start of 0 or less is rejected at build().
      this.startCharacterPosition = startCharacterPosition;
      this.endCharacterPosition = endCharacterPosition;
      return this;
    }

    /**
     * Method provides setting both start and end character position at the same
     * time.
     * 
     * @param startCharacterPosition See
     *          {@link #withStartCharacterPosition(int)}.
     * @param endCharacterPosition See
     *          {@link #withEndCharacterPosition(int)}.
     *
     * @return This builder instance.
     * 
     * @see #withStartCharacterPosition(int)
     * @see #withEndCharacterPosition(int)
     */
    public FixedWidthFieldBuilder<D> withCharacterPosition(int startCharacterPosition, int endCharacterPosition) {
      // No checks here; start > 0 and end >= start are enforced by build().
      this.startCharacterPosition = startCharacterPosition;
      this.endCharacterPosition = endCharacterPosition;
      return this;
    }

    /**
     * Method to set {@link #startCharacterPosition} and
     * {@link #endCharacterPosition} from a start character position and a field
     * width.
     * 
     * <p>
     * This method can be used instead of
     * {@link #withStartCharacterPosition(int)} and
     * {@link #withEndCharacterPosition(int)} when a field state definition uses
     * the length (field width) when calculating next field's start character
     * position.
     * 
     * @param startCharacterPosition See
     *          {@link #withStartCharacterPosition(int)}.
     * @param fieldWidth Length (number of characters) of the field. Must be
     *          greater than 0.
     *
     * @return This builder instance.
     * 
     * @see #withStartCharacterPosition(int)
     * @see #withEndCharacterPosition(int)
     * @see #withCharacterPosition(int, int)
     */
    public FixedWidthFieldBuilder<D> withFieldWidth(int startCharacterPosition, int fieldWidth) {
      // A width of 0 or less would give an end before the start; it is rejected here instead of at
      // build().
      if (fieldWidth <= 0) {
        throw new IllegalArgumentException("Field width must be > 0");
      }
      this.startCharacterPosition = startCharacterPosition;
      // Inclusive end: start 5 with width 3 gives end 7. A sum beyond Integer.MAX_VALUE wraps
      // negative and is then rejected at build() as an end before the start.
      this.endCharacterPosition = startCharacterPosition + fieldWidth - 1;
      return this;
    }

    /**
     * @param startCharacterPosition Start character position of the field,
     *          using the internal base form (first character is 1).
     *
     * @return This builder instance.
     * 
     * @see #withCharacterPosition(int, int)
     */
    public FixedWidthFieldBuilder<D> withStartCharacterPosition(int startCharacterPosition) {
      // Checked against the end position only at build(), so start and end can be set in either
      // order.
      this.startCharacterPosition = startCharacterPosition;
      return this;
    }

    /**
     * @param endCharacterPosition End character position of the field, using
     *          the internal base form (first character is 1). Inclusive end
     *          position. Must be of equal or higher value than the
     *          {@link #startCharacterPosition}.
     *
     * @return This builder instance.
     * 
     * @see #withCharacterPosition(int, int)
     */
    public FixedWidthFieldBuilder<D> withEndCharacterPosition(int endCharacterPosition) {
      this.endCharacterPosition = endCharacterPosition;
      return this;
    }

    /**
     * Method to manually set the field's alignment.
     * 
     * @param alignment The alignment of the formatted value within the field's
     *          width. Value defaults to {@link ValueAlignment#RIGHT}
     *
     * @return This builder instance.
     */
    public FixedWidthFieldBuilder<D> withAlignment(ValueAlignment alignment) {
      // null is accepted here but rejected at build().
      this.alignment = alignment;
      return this;
    }

    /**
     * Field fill character used when formatting the field. Defaults to
     * {@code null}.
     * 
     * @param fill The character used to fill a fixed width field.
     *
     * @return This builder instance.
     * 
     * @see #withFill(Character, int)
     */
    public FixedWidthFieldBuilder<D> withFill(Character fill) {
      // Leaves trimPreserveNumChars as previously set, unlike withFill(Character, int).
      this.fill = fill;
      return this;
    }

    /**
     * Field fill character and trim preserving character count when formatting
     * the field.
     * 
     * @param fill The character used to fill a fixed width field. See
     *          {@link #withFill(Character)}.
     * @param trimPreserveNumChars Number of characters to preserve after pad
     *          {@link #fill} trim. Must be &gt;= 0.
     *
     * @return This builder instance.
     * 
     * @see #withFill(Character)
     */
    public FixedWidthFieldBuilder<D> withFill(Character fill, int trimPreserveNumChars) {
      this.fill = fill;
      // A negative count is accepted here but rejected at build().
      this.trimPreserveNumChars = trimPreserveNumChars;
      return this;
    }

    /**
     * Build the field by specifying all field's properties. The field
     * definition builder can implement a build or enforce that the build is
     * made by the field's own implementation if this is meant to be read-only
     * (as is the case with this library).
     * 
     * @return Fixed width field instance of data type {@code D}.
     */
    @Override
    public FixedWidthField<D> build() {
      // Each call builds a new field from the current state, so the builder can be reused; a
      // missing start or end position fails here.
      return new FixedWidthField<>(
          fieldBuilder.build(),
          startCharacterPosition,
          endCharacterPosition,
          alignment,
          fill,
          trimPreserveNumChars);
    }
  }

  /**
   * Comparator class for ordering the fields by their start position in the
   * fixed-width field record. The comparator enforces ascending order.
   */
  public static class OrderedByStart implements Comparator<FixedWidthField<?>> {

    @Override
    public int compare(FixedWidthField<?> o1, FixedWidthField<?> o2) {
      // Only start positions are compared: fields with the same start compare as 0 whatever their
      // end, so a TreeSet keeps only the first of them added.
      if (o1.startCharacterPosition > o2.startCharacterPosition) {
        return 1;
      } else if (o1.startCharacterPosition < o2.startCharacterPosition) {
        return -1;
      } else {
        return 0;
      }
    }
  }
}
