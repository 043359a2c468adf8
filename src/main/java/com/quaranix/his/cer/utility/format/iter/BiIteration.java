package com.quaranix.his.cer.utility.format.iter;

import java.util.Objects;

/**
 * Lockstep walk over two sources; {@link TriIteration.NextTriplet} extends its pair type.
 */
public final class BiIteration {

	/**
	 * Private so that the class serves only as a namespace for NextPair.
	 */
	private BiIteration() {

	}

	/**
	 * One step: a value from each source and whether that source was already depleted, so a null
	 * element can be told apart from null padding.
	 */
	public static class NextPair<A, B> {

		private final A valueA;
		private final B valueB;
		private final boolean isAdepleted;
		private final boolean isBdepleted;

		/**
		 * Copy constructor, so a subclass such as the triplet can start from an existing pair; it
		 * shares the value objects rather than copying them.
		 */
		protected NextPair(final NextPair<A, B> pair) {
			this(pair.valueA, pair.valueB, pair.isAdepleted, pair.isBdepleted);
		}

		/**
		 * Protected, so only this package and subclasses build steps.
		 */
		protected NextPair(final A valueA, final B valueB, final boolean isAdepleted, final boolean isBdepleted) {
			this.valueA = valueA;
			this.valueB = valueB;
			this.isAdepleted = isAdepleted;
			this.isBdepleted = isBdepleted;
		}

		public A getValueA() {
			return valueA;
		}

		public B getValueB() {
			return valueB;
		}

		public boolean isAdepleted() {
			return isAdepleted;
		}

		public boolean isBdepleted() {
			return isBdepleted;
		}

		@Override
		public int hashCode() {
			// Uses the same four fields as equals, so equal pairs hash alike.
			return Objects.hash(isAdepleted, isBdepleted, valueA, valueB);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// instanceof, so subclasses decide themselves whether a plain pair may equal them.
			if (!(obj instanceof NextPair)) {
				return false;
			}
			NextPair<?,?> other = (NextPair<?,?>) obj;
			return isAdepleted == other.isAdepleted && isBdepleted == other.isBdepleted
					&& Objects.equals(valueA, other.valueA) && Objects.equals(valueB, other.valueB);
		}

		@Override
		public String toString() {
			// For example, when B is used up this prints "valueA=1, valueB(depleted)=null".
			final StringBuilder sb = new StringBuilder();
			sb.append("valueA");
			if(isAdepleted) {
				sb.append("(depleted)");
			}
			sb.append("=");
			sb.append(valueA);
			sb.append(", ");
			sb.append("valueB");
			if(isBdepleted) {
				sb.append("(depleted)");
			}
			sb.append("=");
			sb.append(valueB);
			return sb.toString();
		}
	}
}
