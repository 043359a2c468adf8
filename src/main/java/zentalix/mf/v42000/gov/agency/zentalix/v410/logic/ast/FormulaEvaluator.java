package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.ast.node.type.NodeSupplier;
import zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.lexer.drg.DrgLexerToken;

/**
 * Parses a formula into nodes and evaluates it. {@code ~} binds tightest, then {@code &}, then
 * {@code |}. Each operand's node comes from the supplier registered under the name of its prefix.
 */
public final class FormulaEvaluator {

	private final List<DrgLexerToken> tokens;
	private final Map<String, NodeSupplier<DrgLexerToken, AstContext>> supplierMap;
	private int position;

	private FormulaEvaluator(String formula, Map<String, NodeSupplier<DrgLexerToken, AstContext>> supplierMap) {
		this.tokens = DrgLexerToken.lex(formula);
		this.supplierMap = supplierMap;
	}

	/**
	 * True when the formula holds for the context, whose matches then hold the attributes it
	 * matched by. A malformed formula, or an operand whose prefix has no supplier, throws
	 * IllegalArgumentException.
	 */
	public static boolean matches(String formula, Map<String, NodeSupplier<DrgLexerToken, AstContext>> supplierMap,
			AstContext context) {
		FormulaEvaluator parser = new FormulaEvaluator(formula, supplierMap);
		Predicate<AstContext> root = parser.parseOr();
		// parseOr stops at the first token it cannot use, so "A B" or "A )" would otherwise be
		// judged by "A" alone.
		if (parser.position != parser.tokens.size()) {
			throw parser.unexpected();
		}
		return root.test(context);
	}

	private Predicate<AstContext> parseOr() {
		Predicate<AstContext> node = parseAnd();
		while (accept(DrgLexerToken.Type.OR)) {
			Predicate<AstContext> left = node;
			Predicate<AstContext> right = parseAnd();
			// Chains fold to the left: "a | b | c" is (a | b) | c. When left holds, right is not
			// evaluated and adds no attributes.
			node = context -> left.test(context) || right.test(context);
		}
		return node;
	}

	private Predicate<AstContext> parseAnd() {
		Predicate<AstContext> node = parseNot();
		while (accept(DrgLexerToken.Type.AND)) {
			Predicate<AstContext> left = node;
			Predicate<AstContext> right = parseNot();
			node = context -> {
				// On failure, whatever either side added is taken back. With {A} before, left
				// adding B and right failing gives {A} again, so a failed right side also undoes
				// what left matched.
				Set<Attribute> before = new HashSet<>(context.getMatches());
				boolean result = left.test(context) && right.test(context);
				if (!result) {
					context.getMatches().retainAll(before);
				}
				return result;
			};
		}
		return node;
	}

	private Predicate<AstContext> parseNot() {
		if (accept(DrgLexerToken.Type.NOT)) {
			// Recurses, so "~~x" parses and holds as x does.
			Predicate<AstContext> operand = parseNot();
			// What a negated part matched is not what the formula matched by.
			return context -> {
				Set<Attribute> before = new HashSet<>(context.getMatches());
				boolean result = !operand.test(context);
				// Taken back whether or not the negation holds.
				context.getMatches().retainAll(before);
				return result;
			};
		}
		if (accept(DrgLexerToken.Type.LPAREN)) {
			Predicate<AstContext> inner = parseOr();
			if (!accept(DrgLexerToken.Type.RPAREN)) {
				throw unexpected();
			}
			// Parentheses only group. The inner node is returned as it is.
			return inner;
		}
		if (position < tokens.size() && tokens.get(position).getType() == DrgLexerToken.Type.OPERAND) {
			DrgLexerToken operand = tokens.get(position++);
			// Suppliers are keyed by the name of the prefix's enum constant.
			NodeSupplier<DrgLexerToken, AstContext> supplier = supplierMap.get(operand.getPrefix().name());
			if (supplier == null) {
				throw new IllegalArgumentException("No supplier for operand " + operand);
			}
			return supplier.createNode(operand);
		}
		// Also reached for an empty formula: no tokens gives "Unexpected end at token 0".
		throw unexpected();
	}

	private boolean accept(DrgLexerToken.Type type) {
		if (position < tokens.size() && tokens.get(position).getType() == type) {
			position++;
			return true;
		}
		return false;
	}

	private IllegalArgumentException unexpected() {
		return new IllegalArgumentException("Unexpected " + (position < tokens.size() ? "'" + tokens.get(position) + "'" : "end")
				+ " at token " + position + " of " + tokens);
	}
}
