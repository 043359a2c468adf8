package com.quaranix.his.cer.utility.format;

/**
 * Three-argument form of {@link java.util.function.BiFunction}.
 */
@FunctionalInterface
public interface TriFunction<A, B, C, R> {

	/**
	 * Arguments arrive in declaration order A, B, C; nothing here stops the result from being
	 * null.
	 */
	R apply(A a, B b, C c);
}
