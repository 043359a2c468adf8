/*
 * Checks the typed field abstraction: a Field built with optional parse and format conversions,
 * how parse and format behave with and without those conversions, how Fields formats a value
 * looked up by field name in a data map, and how FieldTypeReference keeps a generic type. Each
 * test builds fields through the builder and asserts either a result or the exception thrown. The
 * shared AGE field parses with Integer.valueOf and formats with a leading "#".
 */
package com.quaranix.his.cer.utility.format.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FieldTest {

  /**
   * The output conversion does not guard against null, so formatRules gets "#null" from it.
   */
  private static final Field<Integer> AGE = Field.builder(Integer.class)
      .withName("AGE")
      .withFromInputStringConversion(Integer::valueOf)
      .withToOutputStringConversion(age -> "#" + age)
      .build();

  @Test
  void jobTypedFields() {
    assertEquals(42, AGE.parse("42"));
    assertEquals("#7", AGE.format(7));
    assertEquals("#7", Fields.formatValue(AGE, 7));

    // parse wraps a failing conversion in FieldConversionFailure and keeps the original exception
    // as the cause, so callers catch one type.
    FieldConversionFailure failure = assertThrows(FieldConversionFailure.class, () -> AGE.parse("abc"));
    assertInstanceOf(NumberFormatException.class, failure.getCause());

    // The anonymous subclass is what lets the List<Integer> argument be read back; getDataType
    // below still reports only the raw List class.
    FieldTypeReference<List<Integer>> listType = new FieldTypeReference<List<Integer>>() {};
    Field<List<Integer>> list = Field.builder(listType)
        .withName("LIST")
        .withFromInputStringConversion(s -> Arrays.stream(s.split(",")).map(Integer::valueOf).collect(Collectors.toList()))
        .build();
    assertEquals(Optional.of(List.class), list.getDataType());
    assertEquals(List.of(1, 2), list.parse("1,2"));
    // LIST has no output conversion, so format falls back to the value's toString and gives "[3,
    // 4]".
    assertEquals("[3, 4]", list.format(List.of(3, 4)));
  }

  @Test
  void parseWithoutConversionOnlyPassesStringsThrough() {
    // A typed field with no input conversion cannot turn "1" into an Integer, so parse fails. The
    // untyped builder() and an Object field return the input unchanged, null included.
    Field<Integer> noConversion = Field.builder(Integer.class).withName("N").build();
    assertThrows(FieldConversionFailure.class, () -> noConversion.parse("1"));
    assertEquals("x", Field.builder().build().parse("x"));
    assertNull(Field.builder().build().parse(null));
    assertEquals("z", Field.builder(Object.class).build().parse("z"));
    // With a conversion a null input is refused before the function runs, and is not wrapped.
    assertThrows(NullPointerException.class, () -> AGE.parse(null));
  }

  @Test
  void formatRules() {
    // Without an output conversion, format uses toString and maps null to "". AGE instead hands
    // null to its function.
    Field<Integer> noConversion = Field.builder(Integer.class).build();
    assertEquals("5", noConversion.format(5));
    assertEquals("", noConversion.format(null));
    assertEquals("#null", AGE.format(null));
    // A conversion that returns null makes format fail with a NullPointerException cause, so no
    // null output reaches the caller here.
    Field<Integer> nullOutput = Field.builder(Integer.class).withToOutputStringConversion(i -> null).build();
    FieldConversionFailure failure = assertThrows(FieldConversionFailure.class, () -> nullOutput.format(1));
    assertInstanceOf(NullPointerException.class, failure.getCause());
  }

  @Test
  void formatValueFromDataMap() {
    // A HashMap is used because Map.of refuses null values, and NOTE must map to null.
    Map<String, Object> data = new HashMap<>();
    data.put("AGE", 3);
    data.put("NOTE", null);
    // The value is found by the field's name. A present key is formatted, and a null value gives
    // "". An absent key gives Optional.empty.
    assertEquals(Optional.of("#3"), Fields.formatValue(AGE, data));
    assertEquals(Optional.of(""), Fields.formatValue(Field.builder().withName("NOTE").build(), data));
    assertEquals(Optional.empty(), Fields.formatValue(Field.builder().withName("MISSING").build(), data));

    // A String on a non-string field counts as already formatted; another type is refused.
    data.put("AGE", "raw");
    assertEquals(Optional.of("raw"), Fields.formatValue(AGE, data));
    data.put("AGE", 1.5);
    assertThrows(FieldConversionFailure.class, () -> Fields.formatValue(AGE, data));
    // formatGenericValue formats an untyped value through the field's own conversion, the same as
    // format.
    assertEquals("#9", Fields.formatGenericValue(AGE, 9));
  }

  @Test
  @SuppressWarnings("rawtypes")
  void typeReferenceNeedsATypeArgument() {
    assertEquals(Integer.class, new FieldTypeReference<Integer>() {}.getRawType());
    // A raw anonymous subclass has no type argument to read, so construction throws.
    assertThrows(RuntimeException.class, () -> new FieldTypeReference() {});
  }
}
