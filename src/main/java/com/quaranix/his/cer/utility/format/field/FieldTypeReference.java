package com.quaranix.his.cer.utility.format.field;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * {@code FieldTypeReference} is an abstract class for capturing generic type
 * information at runtime with no access to the original class. The general idea
 * is to create a type reference instance by subclassing {@link FieldTypeReference}. Any
 * type must exactly match the generic type referred by the reference.
 *
 * <p>
 * For example, to create a type literal for {@code List<Integer>}, type must
 * subclass the class and specify the type argument by parameterizing that
 * subclass:
 * 
 * <pre>
 * FieldTypeReference&lt;List&lt;Integer&gt;&gt; listOfIntegerTypeRef = new FieldTypeReference&lt;List&lt;Integer&gt;&gt;() {};
 * </pre>
 *
 * <p>
 * This is useful in trying to access the information beyond Java's usual type
 * erasure (like {@link ParameterizedType}).
 * 
 *
 * @param <T> type parameter that represents type information at runtime with no
 *          access to the original class.
 */
public abstract class FieldTypeReference<T> {

  /** The original generic type captured by this object. */
  private final Type type;

  /**
   * Default constructor that must be called in a direct sub-class and the type
   * parameter must be specified when the sub-inherits from the class.
   */
  protected FieldTypeReference() {
    // Steps to read the captured type
    // Step 1 - Get class of type:
    // Figure out which subclass is being used. In general it should be a direct
    // subclass that specifies T in angle brackets.

    // Step 2 - Get type parameter of generic type
    // Superclass contains the type parameter. Without more exploration or
    // narrowing the type will return is an instance of the ParameterizedType
    // interface.

    Type superclass = getClass().getGenericSuperclass();
    // getGenericSuperclass returns a plain Class when the subclass extends FieldTypeReference
    // without a type argument, leaving no type to capture. Only the immediate superclass is read,
    // so the argument has to be given on a direct subclass, such as new
    // FieldTypeReference<List<Integer>>() {}.
    if ( superclass instanceof Class ) {
      throw new RuntimeException( "Missing type parameter." );
    }

    // Step 3 - Get type argument. This subclass of this class, where the type
    // argument is explicitly specified in angle brackets. This is the captured
    // type.
    type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
  }

  /**
   * Public accessor to the underlying generic type.
   *
   * @return The raw type as a {@link Class} object, or the class in which a
   *         type defined if it is parameterized.
   * 
   */
  @SuppressWarnings("unchecked")
  public Class<T> getRawType() {
    // A plain class is returned as is, and a parameterized type yields its raw class; e.g.
    // List<Integer> gives List.class and its type arguments are dropped.
    return (type instanceof Class) ? (Class<T>) type : (Class<T>) ((ParameterizedType) type).getRawType();
  }

  /**
   * Public accessor to the underlying generic type.
   *
   * @return The type on which this instance is created.
   */
  public Type getType() {
    return type;
  }
}
