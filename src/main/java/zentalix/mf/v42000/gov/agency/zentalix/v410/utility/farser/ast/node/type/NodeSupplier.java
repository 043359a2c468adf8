package zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.ast.node.type;

import java.util.function.Predicate;

/**
 * Supplies the node that evaluates one operand token of a formula against a context.
 *
 * @param <T> the token type
 * @param <C> the context the node is evaluated against
 */
@FunctionalInterface
public interface NodeSupplier<T, C> {
	/**
	 * The node is built from the token alone. The context is given only when the node is tested.
	 */
	Predicate<C> createNode(T token);
}
