package com.quaranix.his.cer.utility.format;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * Static helpers for fixed-width text. Character positions taken by these methods are one-based,
 * as set by FIRST_CHARACTER_POSITION, and are turned into zero-based indexes before String or
 * StringBuilder is called.
 */
public final class StringUtilities {
    /**
     * Shared empty set, so joiningBlankNone declares no collector characteristics.
     */
    private static final Set<Collector.Characteristics> COLLECTOR_CHARACTERISTIC_NONE = Collections.emptySet();
	/**
	 * Subtracted from a one-based position to get a zero-based index: position 1 maps to index 0.
	 */
	public static final int FIRST_CHARACTER_POSITION = 1;
	/**
	 * Two double-quote characters. joinBlankNone writes this for a single empty element and split
	 * turns it back into one empty string, so a lone "" survives the round trip instead of reading
	 * as no elements.
	 */
	public static final String SINGLE_BLANK_VALUE = "\"\"";

   /**
     * Constructor made private for Utilities Checkstyle.
     */
    private StringUtilities() {
        super();
    }
    
    /**
     * Utility method for getting a subset of a string based on start and end
     * positions. This method operates on one-based string character positions.
     * <em>Note:</em> the operation is inclusive, therefore it will return a
     * substring that INCLUDES the character at the position indicated by
     * {@code endCharacterPosition}
     * @param str The origin String
     * @param startCharacterPosition the start of the substring
     * @param endCharacterPosition the end of the substring. If the end position is higher than the size of the string, then
     *     the substring portion including up through the end is returned.
     * @return the substring
     * @throws IndexOutOfBoundsException if the startCharacterPosition is greater than the end position or
     *     if the start position is higher than the string size
     * @see StringUtilities#getSubstring(String, int) getSubstring
     */
	public static String getSubstring(
	        final String str, 
	        final int startCharacterPosition, 
	        final int endCharacterPosition) {

	    // Null or empty input yields "" before any bounds check, so out-of-range positions never
	    // throw for it.
	    if (str == null || str.isEmpty()) {
	        return "";
	    }
	    
        // A start equal to the length still passes and yields at most the last character.
        if (startCharacterPosition > str.length()) {
            throw new IndexOutOfBoundsException(
                    "Start character position (" + startCharacterPosition + ") is higher than string length ("
                            + str.length() + ")");
        } else if (startCharacterPosition > endCharacterPosition) {
            throw new IndexOutOfBoundsException("Start character position (" + startCharacterPosition
                    + ") is higher than end position (" + endCharacterPosition + ")");
        }

        // The one-based inclusive end is the same number as the zero-based exclusive end that
        // substring takes, so only the start is shifted. Example: "ABCDEF" with 2 and 4 gives
        // start index 1 and end 4, returning "BCD". A start of 0 or below is read as 1.
        int start = startCharacterPosition - FIRST_CHARACTER_POSITION;
        if (start <= 0) {
            start = 0;
        }
        
        // An end past the string is clamped: "ABC" with 2 and 10 returns "BC".
        int end = Math.min(endCharacterPosition, str.length());

        return str.substring(start, end);
	}

    /**
     * Utility method for getting a subset of a string based on start and end
     * positions. This method operates on one-based string character positions.
     * If the startCharacterPosition is higher than the length of the string,
     * then an error is thrown.
     * 
     * @param str
     *            The origin String
     * @param startCharacterPosition
     *            the start of the substring
     * @return the substring or an empty sting ("") if {@code str} is null or
     *         empty
     * @throws IndexOutOfBoundsException
     *             if the start position is higher than the string size
     * @see StringUtilities#getSubstring(String, int, int) getSubstring
     */
	public static String getSubstring(final String str, final int startCharacterPosition) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        
        if (startCharacterPosition > str.length()) {
            throw new IndexOutOfBoundsException(
                    "Start character position (" + startCharacterPosition + ") is higher than string length ("
                            + str.length() + ")");
        }

        // Same one-based conversion: "ABCDEF" from position 3 returns "CDEF", and positions 0 and
        // below return the whole string.
        int start = startCharacterPosition - FIRST_CHARACTER_POSITION;
        if (start <= 0) {
            start = 0;
        }
        
        return str.substring(start);
    }
    
    /**
     * Utility method for setting a subset of a a buffer based on start position
     * and size of inputed value. Note: Inputed values larger than the start
     * position will be truncated
     * 
     * @param targetBuffer
     *            the StringBuilder to modify
     * @param value
     *            the value to be inserted into the targetBuffer at the start
     *            position. Note: if value is longer that buffer space then a
     *            substring will be placed into the buffer
     * @param startCharacterPosition
     *            the start of the substring
     */
	public static void setBoundedBufferValue(
	        final StringBuilder targetBuffer, 
	        final String value, 
	        final int startCharacterPosition) {
		// A null end makes the range follow the value's length, and the buffer's current length is
		// the bound, so the buffer never grows.
		setBoundedBufferValue(
		        targetBuffer.length(), 
		        value, 
		        startCharacterPosition, 
		        null, 
		        targetBuffer::replace);
	}

	/**
	 * Utility method for setting a subset of a a buffer based on start and end
	 * positions. This method operates on one-based string character positions.
	 * 
	 * @param targetBuffer
	 *            the StringBuilder to modify
	 * @param value
	 *            the value to be inserted into the target buffer at the start
	 *            position. Note: if value is longer that buffer space then a
	 *            substring will be placed into the buffer
	 * @param startCharacterPosition
	 *            the start of the substring
	 * @param endCharacterPosition
	 *            the end of the substring
	 * @see StringUtilities#setBoundedBufferValue( StringBuilder, String, int)
	 *      setBoundedBufferValue
	 * @throws StringIndexOutOfBoundsException
	 *             if the {@code startCharacterPosition} is less than 1 or the
	 *             {@code startCharacterPosition} is greater than the {@code targetBuffer} size
	 */
	public static void setBoundedBufferValue(
	        final StringBuilder targetBuffer,
			final String value,
			final int startCharacterPosition,
			final int endCharacterPosition) {
		// The end position is clamped to the buffer length, and the value is written only up to
		// the shorter of that range and its own length.
		setBoundedBufferValue(
		        targetBuffer.length(), 
		        value, 
		        startCharacterPosition, 
		        endCharacterPosition, 
		        targetBuffer::replace);
	}

    /**
     * Utility method for setting a subset of a a buffer based on start and end
     * positions, with behavior as described in {@link StringBuilder#replace(int, int, String)}. 
     * This method operates on one-based string character positions.
     * 
     * @param targetBufferMaxLength
     *            the length of the buffer to modify
     * @param value
     *            the value to be inserted into the buffer at the start
     *            position. Note: if value is longer that buffer space then a
     *            substring will be placed into the buffer
     * @param startCharacterPosition
     *            the start of the substring
     * @param endCharacterPosition
     *            the end of the substring or NULL if the end should be set to
     *            {@code startIndex + value.length}
     * @param set the function that sets buffer values. It is invoked with the minimum and 
     *      maximum positions, which are zero-based, as well as with the value to set.
     *      The implementation must behave like {@link StringBuilder#replace(int, int, String)}.
     * @throws NullPointerException if set is NULL
 */
	public static void setBoundedBufferValue(
	        final int targetBufferMaxLength, 
	        String value,
	        final int startCharacterPosition,
	        Integer endCharacterPosition,
	        TriConsumer<Integer, Integer, String> set) {

	    // The setter is checked first, so a null setter fails even when the call would otherwise
	    // do nothing.
	    Objects.requireNonNull(set, "The buffer-setter function may not be NULL");
	    
	    // A zero-length buffer or a null or empty value leaves the buffer untouched and skips the
	    // position checks, so bad positions do not throw in this case.
	    if (targetBufferMaxLength <= 0 || value == null || value.isEmpty()) {
	        return;
	    }
	    
        if (endCharacterPosition == null) {
            // start plus length is one past the last written position. The min with startIndex +
            // value.length below removes the extra. Example: start 3 and "AB" give end 5,
            // startIndex 2, endIndex 4.
            endCharacterPosition = startCharacterPosition + value.length();
        }

        if (startCharacterPosition < FIRST_CHARACTER_POSITION) {
            throw new StringIndexOutOfBoundsException(
                    "First allowed character position is " + FIRST_CHARACTER_POSITION + ". Provided: "
                            + startCharacterPosition);
        } else if (startCharacterPosition > targetBufferMaxLength) {
            throw new StringIndexOutOfBoundsException("First character position (" + startCharacterPosition
                    + ") exceeds buffer size (" + targetBufferMaxLength + ")");
        }

        // Clamping keeps the write inside the existing buffer, so replace never extends it.
        if (endCharacterPosition > targetBufferMaxLength) {
            endCharacterPosition = targetBufferMaxLength;
        }
        
        // A short value replaces only as many characters as it has. Example: buffer length 10,
        // value "AB", positions 1 to 5 give replace(0, 2, "AB"), and characters 3 to 5 keep their
        // content.
        int startIndex = startCharacterPosition - FIRST_CHARACTER_POSITION;
        int endIndex = Math.min(endCharacterPosition, startIndex + value.length());

        // A long value is cut to the range width. Example: buffer length 10, "HELLO" at position 8
        // with no end: end 13 is clamped to 10, startIndex 7, endIndex 10, and the value becomes
        // "HEL".
        if (endIndex >= startIndex) {
            int fillWidth = (endIndex - startIndex);
            if (value.length() > fillWidth) {
                value = value.substring(0, fillWidth);
            }
        }

        // Indexes here are zero-based with an exclusive end. For a valid range the value's length
        // now equals endIndex - startIndex, so the buffer length stays the same.
        set.accept(startIndex, endIndex, value);
	}
	
	/**
	 * Creates a blank {@link StringBuilder} with all characters filled with
	 * blank spaces and total capacity as specified in {@code size}
	 * @param size the total final size of the blank {@link StringBuilder}
	 * @return the {@link StringBuilder} instance
	 * @see StringUtilities#newBlankBuilder(String, int)
	 */
	public static StringBuilder newBlankBuilder(final int size) {
		// A null start string gives a builder of size spaces.
		return newBlankBuilder(null, size);
	}

	/**
	 * Creates a blank {@link StringBuilder} with all characters filled with
	 * blank spaces and total capacity as specified in {@code size}
	 *
	 * @param startString
	 *            initial characters to instantiate the {@link StringBuilder}.
	 * <br>
	 * <b>Warning:</b> {@code startString.length} can not be longer than
	 * {@code totalSize}
	 * @param totalSize
	 *            the total final size of the builder, including the
	 *            {@code startString} length. <b>Warning:</b> must be larger or
	 *            equal to {@code startString.length}
	 * @return the {@link StringBuilder} instance
	 * @throws IllegalArgumentException
	 *             if {@code startString.length} is longer than {@code totalSize}
	 */
	public static StringBuilder newBlankBuilder(String startString, final int totalSize) {
		// A negative totalSize fails here with NegativeArraySizeException, before the start string
		// is checked.
		StringBuilder sb = new StringBuilder(totalSize);
		if (startString == null) {
			// Null is swapped for "" only so the blank count below can read a length. Nothing is
			// appended for it.
			startString = "";
		} else if (startString.length() > totalSize) {
			throw new IllegalArgumentException("Start string (" + startString.length()
					+ ") can not be longer than max size (" + totalSize + ")");
		} else {
			sb.append(startString);
		}
		
		// The blanks make the builder's length, not only its capacity, equal totalSize. Example:
		// "AB" with 5 gives "AB   ".
		char[] blanks = new char[totalSize - startString.length()];
		Arrays.fill(blanks, ' ');
		
		sb.append(blanks);		
		return sb;
	}
	
    /**
     * Appends a String to a {@link StringBuilder} like
     * {@link java.lang.StringBuilder#append(String)} only it makes sure that
     * the StringBuilder does not exceeds a certain length. If that happens
     * only the portion that fits will be added to the StringBuilder.
     * 
     * @param buffer
     *            the builder to append to
     * @param maxWidth
     *            the max buffer length. There is no check performed to see if
     *            the actual length of buffer is smaller
     * @param value
     *            the value to append if and as much as it fits, starting at the
     *            head. If longer than the max remaining until maxWidth, then it
     *            will be truncated so it fits.
     * @return {@code true} if appending the entire {@code value} leaves the
     *         {@code buffer} length smaller than {@code maxWidth}, else
     *         {@code false.
     * } 
     * If the {@code buffer.size} already is larger than or equal to {@code maxWidth}, 
     * then nothing is appended and {@code false} is returned.
     * If {@code value} is {@code null} or empty, it returns true and nothing is appended to {@code buffer}.
     * @see StringBuilder#append(String)
     */
	public static boolean appendBounded(StringBuilder buffer, int maxWidth, String value) {
		// The buffer may already be at or past maxWidth, which makes remaining zero or negative so
		// nothing is appended. This check runs before the null check, so a full buffer returns
		// false even for a null value.
		int remaining = maxWidth - buffer.length();
		if (remaining <= 0) {
			return false;
		} else if (value == null || value.isEmpty()) {
			return true;
		}
		
		// Only the head of value that fits is kept. Example: length 7, maxWidth 10 and "ABCDE"
		// append "ABC".
		if (remaining < value.length()) {
			value = value.substring(0, remaining);
		}
		
		buffer.append(value);
		// True means room is left after appending. Example: length 7, maxWidth 10: "AB" returns
		// true, while "ABC" or any cut value returns false.
		return remaining > value.length();
	}

	/**
	 * Like {@link #appendBounded(StringBuilder, int, String)}, adding {@code value} as one more
	 * element. The delimiter the joiner puts before it also counts against {@code maxWidth}; a
	 * StringJoiner cannot tell its delimiter, so pass the one it was made with.
	 */
	public static boolean appendBounded(StringJoiner buffer, CharSequence delimiter, int maxWidth, String value) {
		// Same rules as the StringBuilder form. The joiner's length counts its prefix, suffix and
		// the delimiters already added, so these use up part of maxWidth.
		int remaining = maxWidth - buffer.length();
		if (remaining <= 0) {
			return false;
		} else if (value == null || value.isEmpty()) {
			return true;
		}
		
		// The delimiter goes first only if buffer has elements, which is when merging buffer
		// lengthens a probe that holds one empty element.
		if (new StringJoiner(" ").add("").merge(buffer).length() > 0) {
			remaining -= delimiter.length();
		}
		if (remaining <= 0) {
			return false;
		} else if (remaining < value.length()) {
			value = value.substring(0, remaining);
		}
		
		buffer.add(value);
		return remaining > value.length();
	}

	/**
	 * Formats a string for printing in fixed width reports
	 * @param value
	 *            the value to format for printing
	 * @param valueWidth
	 *            the desired length of {@code value}
	 * @param alignment
	 *            the alignment of the field
	 * @param fill
	 *            the char to use to fill the value up to {@code width}
	 * @return the formatted value
	 * @see StringUtilities#pad(String, int, ValueAlignment, Character) for
	 *      possible errors
	 * @deprecated use {@link StringUtilities#pad(String, int, ValueAlignment, Character)} instead.
	 * This method fails to provide a solution if the entire {@code value} does not fit
	 * in {@code valueWidth}. It only returns a substring of {@code value}.
	 */
	@Deprecated
	public static String formatValue(
	        final String value,
			final int valueWidth,
			final ValueAlignment alignment,
			final Character fill) {
		// Unlike pad, this cuts an overlong value before padding and turns a null fill into a
		// space. For a non-negative valueWidth the result is exactly valueWidth long.
		String stringValue = value != null ? value : "";
		if (stringValue.length() > valueWidth) {
			return stringValue.substring(0, valueWidth); // we return only a portion of the string representation
		}
		
		Character fillCharacter = fill;
		if (fillCharacter == null) {
			fillCharacter = ' ';
		}
		
		return pad(stringValue, valueWidth, alignment, fillCharacter);
	}

	/**
	 * pads {@code value} up to length width as specified by {@code valueWidth} with
	 * {@code fill} as the pad character. If {@code alignment} is RIGHT then {@code value} is 
	 * right aligned, which means that padding will be added on the left.
	 * 
	 * @param value the value to pad
	 * @param valueWidth the width up to which to add padding to.
	 * @param alignment alignment of {@code value} where padding will be inserted to the other side of {@code value}
	 * @param fill the pad character.
	 * @return <ul><li>{@code value} unchanged if {@code fill} is NULL.
	 * <li>A left-padded {@code value}, if alignment is {@code ValueAlignment.RIGHT} or NULL.
	 * <li>A right-padded {@code value}, if alignment is {@code ValueAlignment.LEFT}.</ul>
	 */
	public static String pad(
            final String value,
	        final int valueWidth,
			final ValueAlignment alignment,
			final Character fill) {
		// A null alignment is treated as RIGHT, so the value is padded on its left.
		if (alignment == null || alignment == ValueAlignment.RIGHT) {
			return padLeft(value, valueWidth, fill);
		} else if (alignment == ValueAlignment.LEFT) {
			return padRight(value, valueWidth, fill);
		}

		// in case of new feature
		throw new IllegalArgumentException("Not implemented for alignment " + alignment);
	}

	/**
	 * pads {@code value} up to length width as specified by {@code valueWidth}
	 * with {@code fill} as the pad character. If {@code alignment} is RIGHT
	 * then {@code value} is right aligned, which means that padding will be
	 * added on the left.
	 * 
	 * @param value
	 *            the value to pad
	 * @param valueWidth
	 *            the width up to which to add padding to.
	 * @param alignment
	 *            alignment of {@code value} where padding will be inserted to
	 *            the other side of {@code value}
	 * @param fill
	 *            the pad character.
	 * @return <ul>
	 *         <li>{@code value} unchanged if {@code fill} is NULL and
	 *         {@code value} fits in {@code valueWidth}.
	 *         <li>A left-padded {@code value}, if alignment is
	 *         {@code ValueAlignment.RIGHT}.
	 *         <li>A right-padded {@code value}, if alignment is
	 *         {@code ValueAlignment.LEFT}. <br>
	 *         As opposed to {@link StringUtilities#pad(String, int, ValueAlignment, Character)}, 
	 *         this method guarantees a result String no longer than {@code valueWidth} 
	 *         by discarding characters from the input that don't fit
	 */
	public static String padBounded(
	        String value,
			final int valueWidth,
			final ValueAlignment alignment,
			final Character fill) {

		// Cutting keeps the leading characters whatever the alignment: "ABCDE" with width 3 gives
		// "ABC" for both LEFT and RIGHT. With a null fill a short value still comes back unpadded.
		if(value != null && value.length() > valueWidth) {
			return value.substring(0, valueWidth);		
		}
		
		return pad(value, valueWidth, alignment, fill);
	}

	/**
	 * Pads {@code value} on the left side with {@code fill} until its length is
	 * equal to {@code valueWidth}.
	 * @param value the value to pad.
	 * @param valueWidth the width to pad up to but not exceeding
	 * @param fill the character used to pad
	 * @return the padded value
	 */
	public static String padLeft(final String value, final int valueWidth, final Character fill) {
		// The fill is checked first, so a null fill returns value exactly as given, including
		// null, without turning it into "".
		if (fill == null) { // we should not return substring to comply with the method's javadoc
			return value;
		}
		
		// With a fill, a null value becomes valueWidth fill characters.
		String stringValue = value != null ? value : "";
		int spaceToFill = valueWidth - stringValue.length();
		// An overlong value is returned whole, so the result can exceed valueWidth. padLeftBounded
		// cuts it instead.
		if (spaceToFill < 0) { // String already is larger, don't do anything
			return stringValue;
		}

		StringBuilder formattedValue = new StringBuilder(valueWidth);
		// Example: "42" with width 5 and '0' gives "00042".
		while (spaceToFill > 0) {
			formattedValue.append(fill);
			spaceToFill--;
		}

		formattedValue.append(stringValue);
		return formattedValue.toString();
	}
	
	/**
	 * Pads {@code value} with {@code fill} until the result's length is equal
	 * to {@code valueWidth}. The result is guaranteed to have no more than
	 * {@code valueWidth} chars. As opposed to
	 * {@link StringUtilities#padLeft(String, int, Character)}, this method
	 * returns a padded String, cropped where it does not fit in valueWidth,
	 * instead of a String as is if it fails to pad.
	 * 
	 * @param value
	 *            the value to pad. If it's null, then a padded blank String is
	 *            returned.
	 * @param valueWidth
	 *            the width to pad up to but not exceeding
	 * @param fill
	 *            the character to use as padding if needed
	 * @return a String padded to fit exactly into a width of characters.
	 */
	public static String padLeftBounded(
	        final String value,
			final int valueWidth,
			final Character fill) {
		// An overlong value is cut from the start. Shorter values go to padLeft, so with a null
		// fill they come back unpadded.
		if (value != null && value.length() > valueWidth) {
			return value.substring(0, valueWidth);
		}

		return padLeft(value, valueWidth, fill);
	}
	
	/**
	 * Appends padding to the string value on the right side to fit the string to the required width
	 * @param value the value to pad
	 * @param valueWidth the desired length of the string
	 * @param fill the char to use to fill the value up to {@code width}
	 * @return the formatted value
	 */
	public static String padRight(final String value, final int valueWidth, final Character fill) {
		if (fill == null) { // we should not return substring to comply with the method's javadoc
			return value;
		}
		
		String stringValue = value != null ? value : "";
		int spaceToFill = valueWidth - stringValue.length();
		if (spaceToFill < 0) { // String already is larger, don't do anything
			return stringValue;
		}

		StringBuilder formattedValue = new StringBuilder(valueWidth);
		formattedValue.append(stringValue);
		
		// Example: "42" with width 5 and '.' gives "42...".
		while (spaceToFill > 0) {
			formattedValue.append(fill);
			spaceToFill--;
		}

		return formattedValue.toString();
	}
	
	/**
	 * Pads {@code value} with {@code fill} until the result's length is equal
	 * to {@code valueWidth}. The result is guaranteed to have no more than
	 * {@code valueWidth} chars. As opposed to
	 * {@link StringUtilities#padRight(String, int, Character)}, this method
	 * returns a padded String, cropped where it does not fit in valueWidth,
	 * instead of a String as is if it fails to pad.
	 * 
	 * @param value
	 *            the value to pad. If it's null, then a padded blank String is
	 *            returned.
	 * @param valueWidth
	 *            the width to pad up to but not exceeding
	 * @param fill
	 *            the character to use as padding if needed
	 * @return a String padded to fit exactly into a width of characters.
	 */
	public static String padRightBounded(
	        final String value,
			final int valueWidth,
			final Character fill) {
		if (value != null && value.length() > valueWidth) {
			return value.substring(0, valueWidth);
		}

		return padRight(value, valueWidth, fill);
	}
	
	/**
	 * Removes charToTrim from the end or beginning of the provided value based on value alignment.
	 * 
	 * @param value - string value to trim.
	 * @param valueAlignment -specifies whether to trim from end (left alignment) or beginning (right
	 *     alignment).
	 * @param charToTrim - character to trim.
	 * @return - the trimmed value.
	 */
	public static String trim(final String value, final ValueAlignment valueAlignment, final char charToTrim) {
		String trimmedValue = value;

		// A LEFT-aligned value has its filler at the end and a RIGHT-aligned one at the start, so
		// the opposite side is trimmed. preserveNumChars is 0, so "000" with '0' and RIGHT becomes
		// "". A null alignment returns value unchanged.
		if (valueAlignment == ValueAlignment.RIGHT) {
			trimmedValue = StringUtilities.trimLeft(trimmedValue, 0, charToTrim);
		} else if (valueAlignment == ValueAlignment.LEFT) {
			trimmedValue = StringUtilities.trimRight(trimmedValue, 0, charToTrim);
		}
		
		return trimmedValue;
	}
	
	/**
     * Trims occurrences of charToTrim that start from the first character up
     * until reaching a character different from charToTrim. Optionally,
     * preserves a leftover value. For example, if stringToTrim equals "0000567"  
     * and charToTrim is '0' and preserveNumChars is 1, the returned value 
     * will be "567". 
     * 
     * @param stringToTrim
     *            - string to trim characters from.
     * @param preserveNumChars
     *            - number of characters to preserve from the right side of the
     *            stringToTrim if not enough charToTrim characters are found.
     * @param charToTrim
     *            - single character to trim from the left end of stringToTrim.
     * @return Trimmed string value. Note: if the string does not contain any
     *         characters different from charToTrim then all characters except
     *         for preserveNumChars characters are trimmed.
     */
	public static String trimLeft(
			String stringToTrim,
			final int preserveNumChars,
			final char charToTrim) {
	    return trimLeftWhile(stringToTrim, preserveNumChars, val -> val == charToTrim);
	}

    /**
     * Trims starting from the first character all characters within
     * {@code stringToTrim} that meet the condition as specified by 
     * {@code trim} up until reaching a character that doesn't meet the condition.
     * Trimming stops before the remaining value becomes shorter than
     * {@code preserveNumChars}.<br>
     * For example, if stringToTrim equals "A00567"  
     * and trim is the predicate {@code "(x) -> x == 'A' || x == '0'"} and {@code preserveNumChars} is 1, 
     * the returned value will be "567".
     * 
     * @param stringToTrim
     *            - string to trim characters from.
     * @param preserveNumChars
     *            - number of characters to preserve in the result to be returned
     * @param trim the predicate which when tested true for any character will trim it
     * @return Trimmed string value. The result must include at least {@code preserveNumChars} number of characters.
     * The result will have {@code preserveNumChars} or more characters <b>whether those
     * are characters that were trimmable or not.
     * </b> Note: if the string does not contain any
     *         characters for which {@code trim} returns false, then all characters
     *         for which {@code trim} returns true are trimmed.
     */
    public static String trimLeftWhile(String stringToTrim, final int preserveNumChars, final Predicate<Character> trim) {
        // Null returns null, and a string no longer than preserveNumChars comes back whole. A
        // negative preserveNumChars acts like 0.
        if (stringToTrim == null) {
            return null;
        } else if (stringToTrim.isEmpty() || preserveNumChars >= stringToTrim.length()) {
            return stringToTrim;
        }

        // charIndex ends at the first kept character. Stopping once only preserveNumChars remain
        // means matching characters may survive. Example: "0000" with '0' and 1 returns "0", and
        // "00567" with 4 returns "0567".
        int charIndex = 0;
        for (; charIndex < stringToTrim.length(); charIndex++) {
            // preserve at least number of trimmed characters
            if (stringToTrim.length() - charIndex <= preserveNumChars) {
                break;
            }

            char charFromValueToTrim = stringToTrim.charAt(charIndex);

            if (!trim.test(charFromValueToTrim)) {
                break;
            }
        }

        return stringToTrim.substring(charIndex);
    }

    /**
     * Trims occurrences of charToTrim that start from the last character up
     * until reaching a character different from charToTrim. Optionally,
     * preserves a leftover value. For example, if stringToTrim equals "567000"
     * and charToTrim is '0' and preserveNumChars is 1, the returned value will
     * be "567".
     * 
     * @param stringToTrim
     *            - string to trim characters from.
     * @param preserveNumChars
     *            - number of characters to preserve if not enough charToTrim
     *            characters are found.
     * @param charToTrim
     *            - single character to trim from the right end of stringToTrim.
     * @return Trimmed string value. Note: if the string does not contain any
     *         characters different from charToTrim then all characters except
     *         for preserveNumChars characters are trimmed.
     */
	public static String trimRight(
			String stringToTrim,
			final int preserveNumChars,
			final char charToTrim) {
	    return trimRightWhile(stringToTrim, preserveNumChars, val -> val == charToTrim);
	}
	
    /**
     * Trims ending from the last character all characters within
     * {@code stringToTrim} that meet the condition as specified by 
     * {@code trim} up until reaching a character that doesn't meet the condition.
     * Trimming stops before the remaining value becomes shorter than
     * {@code preserveNumChars}.<br>
     * For example, if stringToTrim equals "00056A"  
     * and trim is the predicate {@code "(x) -> x == 'A' || x == '0'"} and {@code preserveNumChars} is 1, 
     * the returned value will be "00056".
     * 
     * @param stringToTrim
     *            - string to trim characters from.
     * @param preserveNumChars
     *            - number of characters to preserve in the result to be returned
     * @param trim the predicate which when tested true for any character will trim it
     * @return Trimmed string value. The result must include at least {@code preserveNumChars} number of characters.
     * The result will have {@code preserveNumChars} or more characters <b>whether those
     * are characters that were trimmable or not.
     * </b> Note: if the string does not contain any
     *         characters for which {@code trim} returns false, then all characters
     *         for which {@code trim} returns true are trimmed.
     */
    public static String trimRightWhile(String stringToTrim, final int preserveNumChars, final Predicate<Character> trim) {
        // Null returns null, and a string no longer than preserveNumChars comes back whole.
        if (stringToTrim == null) {
            return null;
        } else if (stringToTrim.isEmpty() || preserveNumChars >= stringToTrim.length()) {
            return stringToTrim;
        }

        // charIndex ends at the last kept character and never drops below preserveNumChars - 1.
        // Example: "0000" with '0' and 2 returns "00", and "567000" with 0 returns "567".
        int charIndex = stringToTrim.length() - 1;
        for (; charIndex >= 0; charIndex--) {
            if (charIndex < preserveNumChars) { // preserve at least number of trimmed characters
                break;
            }

            char charFromValueToTrim = stringToTrim.charAt(charIndex);
            if (!trim.test(charFromValueToTrim)) {
                break;
            }
        }

        return stringToTrim.substring(0, charIndex + 1);
    }
	
	/**
	 * Simple utility for determining if a String is null or empty, the latter meaning containing only whitespace
	 * @param str the string to compare
	 * @return true if the string is null, empty or blank
	 */
	public static boolean isNullOrEmpty(final String str) {
		// String.trim removes every character up to U+0020, so strings made only of spaces or
		// control characters also count as empty.
		return str == null || str.trim().isEmpty();
	}

	/**
	 * Removes leading and trailing whitespace from a String, {@code null} safe
	 * @param str
	 *            the string from which to remove the whitespaces
	 * @return the trimmed string or an empty string if {@code str} is Null.
	 */
	public static String trimWithNullCheck(final String str) {
		return str == null ? "" : str.trim();
	}
	
	/**
	 * Safely converts any object to String
	 * @param obj the object to convert to string
	 * @return the return of {@code object.toString()} or {@code ""} if it's null.
	 */
	public static String toStringWithNullCheck(final Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}
	
	/**
	 * Parses a {@code String} that represents an Integer value.
	 * @param stringToConvert the string to convert to int
	 * @return an {@code Optional} integer of the parsed integer. 
	 * If {@code stringToConvert} is NULL, or a non parseable value, an 
	 * empty {@code Optional} is returned
	 * @see #parseAsNumber(String, Function)
	 */
	public static Optional<Integer> parseAsInteger(final String stringToConvert) {
	    // Integer.parseInt rejects decimals and out-of-range values with NumberFormatException, so
	    // "1.5" and "3000000000" both give empty.
	    return parseAsNumber(stringToConvert, Integer::parseInt);
	}

	/**
	 * Parses a {@code String} that represents a Double value.
	 * @param stringToConvert the string to convert to double
	 * @return an {@code Optional} double of the parsed double. 
	 * If {@code stringToConvert} is NULL, or a non parseable value, an 
	 * empty {@code Optional} is returned
	 * @see #parseAsNumber(String, Function)
	 */
    public static Optional<Double> parseAsDouble(final String stringToConvert) {
        // Double.parseDouble accepts forms such as "1e3" and "NaN", and these parse rather than
        // giving empty.
        return parseAsNumber(stringToConvert, Double::parseDouble);
    }

    /**
     * Parses a {@code String} that represents a BigDecimal value.
     * @param stringToConvert the string to convert to BigDecimal
     * @return an {@code Optional} BigDecimal of the parsed value. 
     * If {@code stringToConvert} is NULL, or a non parseable value, an 
     * empty {@code Optional} is returned
     */
    public static Optional<BigDecimal> parseAsBigDecimal(final String stringToConvert) {
        // BigDecimal's constructor signals bad input with NumberFormatException, which
        // parseAsNumber turns into empty.
        return parseAsBigDecimal(stringToConvert, BigDecimal::new);
    }

    /**
      * Parses a {@code String} that represents a BigDecimal value.
     * @param stringToConvert the string to convert to BigDecimal
     * @param createNew the function that can create new Objects from Strings
     * @return an {@code Optional} BigDecimal of the parsed value. 
     * If {@code stringToConvert} is NULL, or a non parseable value, an 
     * empty {@code Optional} is returned
     */
    public static Optional<BigDecimal> parseAsBigDecimal(
            final String stringToConvert,
            final Function<String, BigDecimal> createNew) {
        return parseAsNumber(stringToConvert, createNew);
    }

    /**
     * Parses a string into a certain number type based on the function as indicated by 
     * {@code parse}.
     * @param stringToConvert the string to parse to a number
     * @param parse the function that parses the trimmed string
     * @return an {@code Optional} number of the parsed string. 
     * If {@code stringToConvert} is NULL or blank, or if {@code parse} throws
     * a {@code NumberFormatException}, an 
     * empty {@code Optional} is returned. It is also considered an empty {@code Optional} if 
     * the parse function returns NULL.
     */
	public static <O extends Number> Optional<O> parseAsNumber(
	        final String stringToConvert,
	        final Function<String, O> parse) {
		if (stringToConvert == null) {
			return Optional.empty();
		}

		// Trimming here lets " 42 " parse with Integer.parseInt, which rejects surrounding spaces.
		String trimmed = stringToConvert.trim();
		if (trimmed.isEmpty()) {
			return Optional.empty();
		}

        try {
            // Only NumberFormatException becomes empty; any other exception from parse reaches the
            // caller. A null result from parse also gives empty.
            O convertedNumber = parse.apply(trimmed);
            return Optional.ofNullable(convertedNumber);
        } catch (NumberFormatException exc) {
            return Optional.empty();
        }
	}

	/**
	 * Converts the provided {@code buffer} to the provided character set
	 * @param buffer
	 *            the string to convert
	 * @param charSet
	 *            the character set to convert to
	 * @return the converted string
	 */
	public static String convertFromCharacterSet(String buffer, Charset charSet) {
		if (buffer == null || charSet == null)	{	//can't shift a character set if there is no character set
			return buffer;
		} else {
			// getBytes() encodes with the platform default charset and the bytes are decoded as
			// charSet, so the text is reinterpreted, not translated. Byte sequences that are
			// invalid in charSet become replacement characters.
			return new String(buffer.getBytes(), charSet);
		}
	}
	
	/**
	 * Splits the {@code toSplit} into an array of strings, based on {@code regex}.
	 * Unlike {@link java.lang.String#split(String) String.split(String)} this method ensures
	 * that trailing empty values are preserved
	 * and that if {@code toSplit} contains only quotes ({@link #SINGLE_BLANK_VALUE}) then
	 * it is treated as a single empty string.
	 * @param toSplit the string to split. If null or empty returns an empty array
	 * @param regex the character to split by
	 * @return an array with {@code String} elements
	 * @see java.lang.String#split(String, int)
	 * @see StringUtilities#splitAsList(String, String)
	 * @see StringUtilities#splitAsStream(String, String)
	 */
	public static String[] split(final String toSplit, String regex) {
		// Null or empty input gives zero elements, while the two-quote marker gives one empty
		// element. This pairs with joinBlankNone.
		if (toSplit == null || toSplit.isEmpty()) {
			return new String[0];
		} else if (toSplit.equals(StringUtilities.SINGLE_BLANK_VALUE)) {
			return new String [] {""};
		}
		
		// The limit -1 keeps trailing empty strings: "a,,b," split on "," gives ["a", "", "b",
		// ""]. regex is a regular expression, so characters such as "|" or "." must be escaped.
		return toSplit.split(regex, -1);
	}

	/**
	 * Splits the {@code toSplit} into an {@code List} of strings, based on
	 * {@code regex}.
	 * @param toSplit the string to split. If null or empty returns an empty list
	 * @param regex the character to split by
	 * @return a list with {@code String} elements, one for each split occurrence in {@code toSplit}
	 * @see StringUtilities#split(String, String)
	 * @see StringUtilities#splitAsStream(String, String)
	 */
	public static List<String> splitAsList(final String toSplit, final String regex) {
		// Arrays.asList gives a fixed-size list backed by the array, so add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(split(toSplit, regex));
	} 

	/**
	 * Splits the {@code toSplit} into an {@code Stream} of strings, based on
	 * {@code regex}.
	 * @param toSplit the string to split. If null or empty returns an empty stream
	 * @param regex the character to split by
	 * @return a stream with {@code String} elements, one for each split occurrence in {@code toSplit}
	 * @see StringUtilities#split(String, String)
	 * @see StringUtilities#splitAsList(String, String)
	 */
	public static Stream<String> splitAsStream(final String toSplit, final String regex) {
		return Arrays.stream(split(toSplit, regex));
	}

	/**
	 * Same operation as {@link String#join(CharSequence, Iterable)} and its
	 * variations, except that if either the collection or the elements inside it is null, it doesn't return "null" in its place.
	 * 
	 * @param collection
	 *            the collection of elements to join into a {@link String}
	 * @param delimiter
	 *            the delimiter that separates each element
	 * @return the resulting string. If {@code collection} is null then simply an
	 *         empty string ("") is returned.
	 */
	public static String joinBlankNone(final Collection<String> collection, final String delimiter) {
		// A lone null element joins to "", the same as null input. An empty collection also ends
		// up as "" below.
		if (collection == null
				|| (collection.size() == 1 && collection.iterator().next() == null))  {
			return "";
		}

		StringJoiner sj = new StringJoiner(delimiter);
		for (String val : collection) {
		    // Other null elements become empty slots: ["a", null] with "," gives "a,".
		    sj.add(toStringWithNullCheck(val));
		}

		String str = sj.toString();
		// An empty result from one element means that element was "". It is written as
		// SINGLE_BLANK_VALUE so split can tell it apart from no elements.
		if (str.isEmpty() && collection.size() == 1) {
		    return SINGLE_BLANK_VALUE;
		} else {
		    return str;
		}
	}
	
	/**
	 * Same operation as {@link String#join(CharSequence, Iterable)} and its
	 * variations, except that if the array is NULL, it returns an empty string
	 * ("") instead or throwing an exception.
	 * 
	 * @param arr the array of elements to join into a {@link String}
	 * @param delimiter the delimiter that separates each element in the array
	 * @return the resulting String or an empty string ("") if {@code arr} is
	 *         null.
	 * @see StringUtilities#joinBlankNone(Collection, String)
	 */
	public static String joinBlankNone(final String [] arr, final String delimiter) {
		if (arr == null)  {
			return "";
		}

		// Same rules as the collection form. Arrays.asList wraps the array without copying.
		List<String> list = Arrays.asList(arr);
		return StringUtilities.joinBlankNone(list, delimiter);
	}

    public static Collector<CharSequence, StringJoiner, String> joiningBlankNone(CharSequence delimiter) {
        return joiningBlankNone(delimiter, "", "");
    }

    public static Collector<CharSequence, StringJoiner, String> joiningBlankNone(CharSequence delimiter,
            CharSequence prefix, CharSequence suffix) {

        // count and firstElementWasNull belong to this collector instance and are shared by every
        // joiner it supplies. Use one instance per collect call, because reusing it carries the
        // count into the next stream. AtomicInteger keeps the count exact when accumulators run on
        // several threads.
        return new Collector<>() {
            private final AtomicInteger count = new AtomicInteger(0);
            private final AtomicBoolean firstElementWasNull = new AtomicBoolean();

            @Override
            public Supplier<StringJoiner> supplier() {
                return () -> new StringJoiner(delimiter, prefix, suffix);
            }

            @Override
            public BiConsumer<StringJoiner, CharSequence> accumulator() {
                return (sb, val) -> {
                    int currentCount = count.getAndIncrement();

                    if (currentCount == 0 && val == null) {
                        firstElementWasNull.set(true);
                    }

                    sb.add(StringUtilities.toStringWithNullCheck(val));
                };
            }

            @Override
            public BinaryOperator<StringJoiner> combiner() {
                // merge adds the second joiner's elements, without its prefix and suffix, after one
                // delimiter; a part that got no elements adds nothing.
                return (sb1, sb2) -> sb1.merge(sb2);
            }

            @Override
            public Function<StringJoiner, String> finisher() {
                return sb -> {
                    String str = sb.toString();

                    // This matches joinBlankNone: one null element gives "", and one "" element
                    // gives SINGLE_BLANK_VALUE. With a non-empty prefix or suffix, str is never
                    // empty, so both cases print as they are. No elements at all gives prefix plus
                    // suffix.
                    if (str.isEmpty() && count.get() == 1) {
                        if (firstElementWasNull.get()) {
                            return ""; /*
                                        * in case we received null, we force return empty value, as
                                        * joinBlankNone does
                                        */
                        } else {
                            return SINGLE_BLANK_VALUE;
                        }
                    } else {
                        return str;
                    }
                };
            }

            @Override
            public Set<Characteristics> characteristics() {
                // Without IDENTITY_FINISH the finisher always runs, and without UNORDERED
                // encounter order is kept.
                return COLLECTOR_CHARACTERISTIC_NONE;
            }
        };
    }

}
