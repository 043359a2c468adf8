package com.quaranix.his.cer.utility.format;

/**
 * Three-argument form of {@link java.util.function.BiConsumer}; for example
 * {@code StringBuilder::replace}.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

	/**
	 * Arguments arrive in declaration order, so a method reference must take them as A, B, C.
	 */
	void accept(A a, B b, C c);
}
