package zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.lexer.drg;

import java.util.ArrayList;
import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;

/**
 * One token of a DRG formula. A formula joins operands with {@code &} (and), {@code |} (or) and
 * {@code ~} (not), grouped by parentheses. An operand is a list name, optionally preceded by a
 * prefix and a colon, as in {@code PDX:pneum & (MCC | CC)}.
 */
public final class DrgLexerToken {

	public enum Type {
		AND,
		OR,
		NOT,
		LPAREN,
		RPAREN,
		OPERAND
	}

	private final Type type;
	private final String value;

	private DrgLexerToken(Type type, String value) {
		this.type = type;
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	/**
	 * The prefix before the colon of an operand, NONE without one. An unknown prefix throws
	 * IllegalArgumentException.
	 */
	public ZentalixAttributePrefix getPrefix() {
		int colon = value.indexOf(':');
		// Only the first colon counts, and valueOf is case-sensitive: PDX:pneum gives PDX, while
		// pdx:pneum throws.
		return colon < 0 ? ZentalixAttributePrefix.NONE : ZentalixAttributePrefix.valueOf(value.substring(0, colon));
	}

	public String getListName() {
		// Without a colon, indexOf gives -1, so the whole value is the list name: CC gives CC, and
		// PDX:pneum gives pneum.
		return value.substring(value.indexOf(':') + 1);
	}

	/**
	 * The attribute a formula asks for with this operand.
	 */
	public Attribute getAttribute() {
		return new Attribute(getPrefix(), getListName());
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Splits a formula into tokens. White space separates tokens and is dropped; a character that
	 * is neither an operator nor part of an operand throws IllegalArgumentException.
	 */
	public static List<DrgLexerToken> lex(String formula) {
		List<DrgLexerToken> tokens = new ArrayList<>();
		int position = 0;
		while (position < formula.length()) {
			char current = formula.charAt(position);
			// Operators are one character long, so their token ends here.
			int end = position + 1;
			if (Character.isWhitespace(current)) {
				position = end;
				continue;
			}
			Type type = current == '&' ? Type.AND
					: current == '|' ? Type.OR
					: current == '~' ? Type.NOT
					: current == '(' ? Type.LPAREN
					: current == ')' ? Type.RPAREN
					: Type.OPERAND;
			if (type == Type.OPERAND) {
				// The colon and the dot are operand characters, so in PDX:pneum&CC the first
				// operand runs up to the &.
				while (end < formula.length() && isOperandChar(formula.charAt(end))) {
					end++;
				}
				// Checked after the scan, so a bad first character throws with its own position
				// and never becomes a token.
				if (!isOperandChar(current)) {
					throw new IllegalArgumentException("Unexpected '" + current + "' at " + position + " in: " + formula);
				}
			}
			tokens.add(new DrgLexerToken(type, formula.substring(position, end)));
			position = end;
		}
		return tokens;
	}

	private static boolean isOperandChar(char character) {
		// The colon keeps a prefix inside its operand.
		return Character.isLetterOrDigit(character) || character == '_' || character == ':' || character == '.';
	}
}
