/*
 * Walks three sources in lockstep, taking one element from each per step until all three are
 * exhausted, so the longest source sets the number of steps. Every array, collection and stream
 * overload turns its inputs into iterators through IterationUtil.toIter and passes them to one of
 * three iterator-based cores: iterable with a merger, iterable yielding NextTriplet, or forEach.
 * Each stream overload wraps the matching iterable. NextTriplet records a step's three values and
 * whether each source had already run out, building on BiIteration.NextPair. TriIterationBuilder
 * collects the sources one at a time, changing its type parameters as it goes, then calls the same
 * cores.
 */
package com.quaranix.his.cer.utility.format.iter;

import com.quaranix.his.cer.utility.format.TriConsumer;
import com.quaranix.his.cer.utility.format.TriFunction;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Static helpers only; the private constructor below keeps the class from being instantiated.
 */
public final class TriIteration {

	private TriIteration() {

	}

	/**
	 * Nothing is read from the arrays here; the returned stream is lazy and advances the sources
	 * only when a terminal operation pulls elements.
	 */
	public static <A, B, C, R> Stream<R> stream(final A[] arrayA, final B[] arrayB, final C[] arrayC,
			final TriFunction<A, B, C, R> merger) {
		final Iterator<A> iteratorA = IterationUtil.toIter(arrayA);
		final Iterator<B> iteratorB = IterationUtil.toIter(arrayB);
		final Iterator<C> iteratorC = IterationUtil.toIter(arrayC);

		return stream(iteratorA, iteratorB, iteratorC, merger);
	}

	public static <A, B, C, R> Stream<R> stream(final Collection<A> collectionA, final Collection<B> collectionB,
			final Collection<C> collectionC, final TriFunction<A, B, C, R> merger) {
		final Iterator<A> iteratorA = IterationUtil.toIter(collectionA);
		final Iterator<B> iteratorB = IterationUtil.toIter(collectionB);
		final Iterator<C> iteratorC = IterationUtil.toIter(collectionC);

		return stream(iteratorA, iteratorB, iteratorC, merger);
	}

	public static <A, B, C> Stream<NextTriplet<A, B, C>> stream(final A[] arrayA, final B[] arrayB, final C[] arrayC) {
		final Iterator<A> iteratorA = IterationUtil.toIter(arrayA);
		final Iterator<B> iteratorB = IterationUtil.toIter(arrayB);
		final Iterator<C> iteratorC = IterationUtil.toIter(arrayC);

		return stream(iteratorA, iteratorB, iteratorC);
	}

	public static <A, B, C> Stream<NextTriplet<A, B, C>> stream(final Collection<A> collectionA,
			final Collection<B> collectionB, final Collection<C> collectionC) {
		final Iterator<A> iteratorA = IterationUtil.toIter(collectionA);
		final Iterator<B> iteratorB = IterationUtil.toIter(collectionB);
		final Iterator<C> iteratorC = IterationUtil.toIter(collectionC);

		return stream(iteratorA, iteratorB, iteratorC);
	}

	public static <A, B, C, R> Stream<R> stream(final Stream<A> streamA, final Stream<B> streamB,
			final Stream<C> streamC, final TriFunction<A, B, C, R> merger) {
		final Iterator<A> iteratorA = IterationUtil.toIter(streamA);
		final Iterator<B> iteratorB = IterationUtil.toIter(streamB);
		final Iterator<C> iteratorC = IterationUtil.toIter(streamC);

		return stream(iteratorA, iteratorB, iteratorC, merger);
	}

	public static <A, B, C> Stream<NextTriplet<A, B, C>> stream(final Stream<A> streamA, final Stream<B> streamB,
			final Stream<C> streamC) {
		final Iterator<A> iteratorA = IterationUtil.toIter(streamA);
		final Iterator<B> iteratorB = IterationUtil.toIter(streamB);
		final Iterator<C> iteratorC = IterationUtil.toIter(streamC);

		return stream(iteratorA, iteratorB, iteratorC);
	}

	public static <A, B, C, R> Stream<R> stream(final Iterator<A> iteratorA, final Iterator<B> iteratorB,
			final Iterator<C> iteratorC, final TriFunction<A, B, C, R> merger) {
		final Iterable<R> iter = iterable(iteratorA, iteratorB, iteratorC, merger);

		// The iterable's default spliterator has unknown size, and false makes the stream
		// sequential, so each pulled element is exactly one lockstep step over the three sources.
		return StreamSupport.stream(iter.spliterator(), false);
	}

	public static <A, B, C> Stream<NextTriplet<A, B, C>> stream(final Iterator<A> iteratorA, final Iterator<B> iteratorB,
			final Iterator<C> iteratorC) {
		final Iterable<NextTriplet<A, B, C>> iter = iterable(iteratorA, iteratorB, iteratorC);

		return StreamSupport.stream(iter.spliterator(), false);
	}

	public static <A, B, C, R> Iterable<R> iterable(final A[] arrayA, final B[] arrayB, final C[] arrayC,
			final TriFunction<A, B, C, R> merger) {
		final Iterator<A> iteratorA = IterationUtil.toIter(arrayA);
		final Iterator<B> iteratorB = IterationUtil.toIter(arrayB);
		final Iterator<C> iteratorC = IterationUtil.toIter(arrayC);

		return iterable(iteratorA, iteratorB, iteratorC, merger);
	}

	public static <A, B, C, R> Iterable<R> iterable(final Collection<A> collectionA, final Collection<B> collectionB,
			final Collection<C> collectionC, final TriFunction<A, B, C, R> merger) {
		final Iterator<A> iteratorA = IterationUtil.toIter(collectionA);
		final Iterator<B> iteratorB = IterationUtil.toIter(collectionB);
		final Iterator<C> iteratorC = IterationUtil.toIter(collectionC);

		return iterable(iteratorA, iteratorB, iteratorC, merger);
	}

	public static <A, B, C> Iterable<NextTriplet<A, B, C>> iterable(final A[] arrayA, final B[] arrayB, final C[] arrayC) {
		final Iterator<A> iteratorA = IterationUtil.toIter(arrayA);
		final Iterator<B> iteratorB = IterationUtil.toIter(arrayB);
		final Iterator<C> iteratorC = IterationUtil.toIter(arrayC);

		return iterable(iteratorA, iteratorB, iteratorC);
	}

	public static <A, B, C> Iterable<NextTriplet<A, B, C>> iterable(final Collection<A> collectionA,
			final Collection<B> collectionB, final Collection<C> collectionC) {
		final Iterator<A> iteratorA = IterationUtil.toIter(collectionA);
		final Iterator<B> iteratorB = IterationUtil.toIter(collectionB);
		final Iterator<C> iteratorC = IterationUtil.toIter(collectionC);

		return iterable(iteratorA, iteratorB, iteratorC);
	}

	public static <A, B, C, R> Iterable<R> iterable(final Stream<A> streamA, final Stream<B> streamB,
			final Stream<C> streamC, final TriFunction<A, B, C, R> merger) {
		final Iterator<A> iteratorA = IterationUtil.toIter(streamA);
		final Iterator<B> iteratorB = IterationUtil.toIter(streamB);
		final Iterator<C> iteratorC = IterationUtil.toIter(streamC);

		return iterable(iteratorA, iteratorB, iteratorC, merger);
	}

	public static <A, B, C> Iterable<NextTriplet<A, B, C>> iterable(final Stream<A> streamA, final Stream<B> streamB,
			final Stream<C> streamC) {
		final Iterator<A> iteratorA = IterationUtil.toIter(streamA);
		final Iterator<B> iteratorB = IterationUtil.toIter(streamB);
		final Iterator<C> iteratorC = IterationUtil.toIter(streamC);

		return iterable(iteratorA, iteratorB, iteratorC);
	}

	public static <A, B, C, R> Iterable<R> iterable(final Iterator<A> iteratorA, final Iterator<B> iteratorB,
			final Iterator<C> iteratorC, final TriFunction<A, B, C, R> merger) {
		// A null source is replaced once by IterationUtil.emptyIterator(), outside the lambda, so
		// hasAnyNext and the per-step reads can call hasNext and next on it like on the others.
		final Iterator<A> iteratorAtmp = iteratorA != null ? iteratorA : IterationUtil.emptyIterator();
		final Iterator<B> iteratorBtmp = iteratorB != null ? iteratorB : IterationUtil.emptyIterator();
		final Iterator<C> iteratorCtmp = iteratorC != null ? iteratorC : IterationUtil.emptyIterator();

		// Each call to iterator() builds a new Iterator, but all of them share the three captured
		// source iterators. A second pass therefore resumes where the first stopped instead of
		// restarting, and two interleaved passes take steps from each other.
		return () -> new Iterator<>() {

			@Override
			public boolean hasNext() {
				// True while at least one source still has an element, which is what makes the
				// walk run to the end of the longest source.
				return hasAnyNext(iteratorAtmp, iteratorBtmp, iteratorCtmp);
			}

			@Override
			public R next() {
				// Checking first makes a call past the end throw NoSuchElementException, as the
				// Iterator contract requires, instead of calling the merger with values drawn only
				// from exhausted sources.
				if (!hasNext()) {
					throw new NoSuchElementException("No elements remaining");
				}

				// Sources advance in the fixed order A, B, C, once each per step.
				// IterationUtil.getNextOrNull supplies the value for a source that has run out, so
				// the merger must accept whatever it gives for the shorter sources.
				final A valueA = IterationUtil.getNextOrNull(iteratorAtmp);
				final B valueB = IterationUtil.getNextOrNull(iteratorBtmp);
				final C valueC = IterationUtil.getNextOrNull(iteratorCtmp);

				// Whatever the merger returns, including null, becomes the element as is.
				return merger.apply(valueA, valueB, valueC);
			}

		};
	}

	/**
	 * Unlike the merger form, each step reports for every source whether it was exhausted, so a
	 * null element that a source really holds can be told apart from a missing one.
	 */
	public static <A, B, C> Iterable<NextTriplet<A, B, C>> iterable(final Iterator<A> iteratorA,
			final Iterator<B> iteratorB, final Iterator<C> iteratorC) {
		final Iterator<A> iteratorAtmp = iteratorA != null ? iteratorA : IterationUtil.emptyIterator();
		final Iterator<B> iteratorBtmp = iteratorB != null ? iteratorB : IterationUtil.emptyIterator();
		final Iterator<C> iteratorCtmp = iteratorC != null ? iteratorC : IterationUtil.emptyIterator();

		return () -> new Iterator<>() {

			@Override
			public boolean hasNext() {
				return hasAnyNext(iteratorAtmp, iteratorBtmp, iteratorCtmp);
			}

			@Override
			public NextTriplet<A, B, C> next() {
				if (!hasNext()) {
					throw new NoSuchElementException("No elements remaining");
				}

				A valueA;
				C valueC;
				B valueB;

				// Each flag is read just before that source's own next() call, so it tells whether
				// the source had run out at the start of this step. Example: A=[1,2,3], B=[x],
				// C=[] yields (1,x,null with only C depleted), then (2,null,null with B and C
				// depleted), then (3,null,null, same flags), after which hasNext is false.
				valueA = null;
				final boolean isAdepleted = !iteratorAtmp.hasNext();
				if (!isAdepleted) {
					valueA = iteratorAtmp.next();
				}

				valueB = null;
				final boolean isBdepleted = !iteratorBtmp.hasNext();
				if (!isBdepleted) {
					valueB = iteratorBtmp.next();
				}

				valueC = null;
				final boolean isCdepleted = !iteratorCtmp.hasNext();
				if (!isCdepleted) {
					valueC = iteratorCtmp.next();
				}
				return new NextTriplet<>(valueA, valueB, valueC, isAdepleted, isBdepleted, isCdepleted);
			}

		};
	}

	public static <A, B, C> void forEach(final A[] arrayA, final B[] arrayB, final C[] arrayC,
			final TriConsumer<A, B, C> forEach) {
		final Iterator<A> iteratorA = IterationUtil.toIter(arrayA);
		final Iterator<B> iteratorB = IterationUtil.toIter(arrayB);
		final Iterator<C> iteratorC = IterationUtil.toIter(arrayC);

		forEach(iteratorA, iteratorB, iteratorC, forEach);
	}

	public static <A, B, C> void forEach(final Collection<A> collectionA, final Collection<B> collectionB,
			final Collection<C> collectionC, final TriConsumer<A, B, C> forEach) {
		final Iterator<A> iteratorA = IterationUtil.toIter(collectionA);
		final Iterator<B> iteratorB = IterationUtil.toIter(collectionB);
		final Iterator<C> iteratorC = IterationUtil.toIter(collectionC);

		forEach(iteratorA, iteratorB, iteratorC, forEach);
	}

	public static <A, B, C> void forEach(final Stream<A> streamA, final Stream<B> streamB, final Stream<C> streamC,
			final TriConsumer<A, B, C> forEach) {
		final Iterator<A> iteratorA = IterationUtil.toIter(streamA);
		final Iterator<B> iteratorB = IterationUtil.toIter(streamB);
		final Iterator<C> iteratorC = IterationUtil.toIter(streamC);

		forEach(iteratorA, iteratorB, iteratorC, forEach);
	}

	public static <A, B, C> void forEach(final Iterator<A> iteratorA, final Iterator<B> iteratorB,
			final Iterator<C> iteratorC, final TriConsumer<A, B, C> forEach) {
		// Unlike iterable and stream, this runs at once on the calling thread and returns only
		// after all three sources are exhausted; an exception from the consumer ends the walk with
		// the sources partly consumed.
		final Iterator<A> iteratorAtmp = iteratorA != null ? iteratorA : IterationUtil.emptyIterator();
		final Iterator<B> iteratorBtmp = iteratorB != null ? iteratorB : IterationUtil.emptyIterator();
		final Iterator<C> iteratorCtmp = iteratorC != null ? iteratorC : IterationUtil.emptyIterator();

		while (hasAnyNext(iteratorAtmp, iteratorBtmp, iteratorCtmp)) {
			// Same per-step order as the iterator cores: A, then B, then C, each advanced once per
			// loop pass.
			final A valueA = IterationUtil.getNextOrNull(iteratorAtmp);
			final B valueB = IterationUtil.getNextOrNull(iteratorBtmp);
			final C valueC = IterationUtil.getNextOrNull(iteratorCtmp);

			forEach.accept(valueA, valueB, valueC);
		}
	}

	private static boolean hasAnyNext(final Iterator<?> iteratorA, final Iterator<?> iteratorB,
			final Iterator<?> iteratorC) {
		// The || short-circuits, so B and C are not asked while A still has an element; the answer
		// is the same either way.
		return (iteratorA.hasNext() || iteratorB.hasNext() || iteratorC.hasNext());
	}

	/**
	 * All three sources of the new builder are null, which the cores treat as empty; the initial
	 * type parameters are replaced by whichever withA, withB or withC calls follow.
	 */
	public static <A, B, C> TriIterationBuilder<A, B, C> builder() {
		return new TriIterationBuilder<>();
	}

	/**
	 * Each with method returns a new builder whose type parameter for that source is changed, so
	 * calls chain as builder().withA(x).withB(y).withC(z) and end in iterable, stream or forEach.
	 */
	public static class TriIterationBuilder<A, B, C> {
		private Iterator<A> iteratorA;
		private Iterator<B> iteratorB;
		private Iterator<C> iteratorC;

		private TriIterationBuilder() {

		}

		private TriIterationBuilder(final Iterator<A> iteratorA, final Iterator<B> iteratorB,
				final Iterator<C> iteratorC) {
			this.iteratorA = iteratorA;
			this.iteratorB = iteratorB;
			this.iteratorC = iteratorC;

		}

		/**
		 * A new builder is needed because the type of source A changes from A to N; the other two
		 * iterators are handed over, not copied, so both builders refer to the same B and C
		 * iterators.
		 */
		private <N> TriIterationBuilder<N, B, C> withNewA(final Iterator<N> newIteratorA) {
			return new TriIterationBuilder<>(newIteratorA, iteratorB, iteratorC);
		}

		private <N> TriIterationBuilder<A, N, C> withNewB(final Iterator<N> newIteratorB) {
			return new TriIterationBuilder<>(iteratorA, newIteratorB, iteratorC);
		}

		private <N> TriIterationBuilder<A, B, N> withNewC(final Iterator<N> newIteratorC) {
			return new TriIterationBuilder<>(iteratorA, iteratorB, newIteratorC);
		}

		/**
		 * The array is turned into an iterator right away; calling withA again on the result
		 * replaces this iterator with another one.
		 */
		public <N> TriIterationBuilder<N, B, C> withA(final N[] arrayA) {
			final Iterator<N> newIteratorA = IterationUtil.toIter(arrayA);
			return withNewA(newIteratorA);
		}

		public <N> TriIterationBuilder<N, B, C> withA(final Collection<N> collectionA) {
			final Iterator<N> newIteratorA = IterationUtil.toIter(collectionA);
			return withNewA(newIteratorA);
		}

		public <N> TriIterationBuilder<N, B, C> withA(final Stream<N> streamA) {
			final Iterator<N> newIteratorA = IterationUtil.toIter(streamA);
			return withNewA(newIteratorA);
		}

		public <N> TriIterationBuilder<A, N, C> withB(final N[] arrayB) {
			final Iterator<N> newIteratorB = IterationUtil.toIter(arrayB);
			return withNewB(newIteratorB);
		}

		public <N> TriIterationBuilder<A, N, C> withB(final Collection<N> collectionB) {
			final Iterator<N> newIteratorB = IterationUtil.toIter(collectionB);
			return withNewB(newIteratorB);
		}

		public <N> TriIterationBuilder<A, N, C> withB(final Stream<N> streamB) {
			final Iterator<N> newIteratorB = IterationUtil.toIter(streamB);
			return withNewB(newIteratorB);
		}

		public <N> TriIterationBuilder<A, B, N> withC(final N[] arrayC) {
			final Iterator<N> newIteratorC = IterationUtil.toIter(arrayC);
			return withNewC(newIteratorC);
		}

		public <N> TriIterationBuilder<A, B, N> withC(final Collection<N> collectionC) {
			final Iterator<N> newIteratorC = IterationUtil.toIter(collectionC);
			return withNewC(newIteratorC);
		}

		public <N> TriIterationBuilder<A, B, N> withC(final Stream<N> streamC) {
			final Iterator<N> newIteratorC = IterationUtil.toIter(streamC);
			return withNewC(newIteratorC);
		}

		/**
		 * The builder passes its stored iterators to the cores, so every terminal call on this
		 * builder, and on builders derived from it, draws from the same sources; only the first
		 * call sees them from the start.
		 */
		public Iterable<NextTriplet<A, B, C>> iterable() {
			return TriIteration.iterable(iteratorA, iteratorB, iteratorC);
		}

		public <R> Iterable<R> iterable(final TriFunction<A, B, C, R> merger) {
			return TriIteration.iterable(iteratorA, iteratorB, iteratorC, merger);
		}

		public Stream<NextTriplet<A, B, C>> stream() {
			return TriIteration.stream(iteratorA, iteratorB, iteratorC);
		}

		public <R> Stream<R> stream(final TriFunction<A, B, C, R> merger) {
			return TriIteration.stream(iteratorA, iteratorB, iteratorC, merger);
		}

		public void forEach(final TriConsumer<A, B, C> forEach) {
			TriIteration.forEach(iteratorA, iteratorB, iteratorC, forEach);
		}

	}
	
	/**
	 * Adds C's value and depletion flag to the A and B parts held by BiIteration.NextPair; its own
	 * fields are final.
	 */
	public static class NextTriplet<A,B,C> extends BiIteration.NextPair<A,B>{

		private final C valueC;
		private final boolean isCdepleted;

		//package-private
		NextTriplet(final BiIteration.NextPair<A,B> pair, final C valueC, final boolean isCdepleted) {
			// Takes A and B, with their flags, from an existing pair through NextPair's
			// constructor that accepts a pair, then adds C.
			super(pair);
			this.valueC = valueC;
			this.isCdepleted = isCdepleted;
		}

		//package-private
		NextTriplet(final NextTriplet<A,B,C> triplet) {
			// Copies field by field through the six-argument constructor, reading the A and B
			// parts through the superclass getters.
			this(triplet.getValueA(), triplet.getValueB(), triplet.valueC, triplet.isAdepleted(), triplet.isBdepleted(), triplet.isCdepleted);
		}

		//package-private
		NextTriplet(final A valueA, final B valueB, final C valueC, final boolean isAdepleted, final boolean isBdepleted, final boolean isCdepleted) {
			super(valueA,valueB,isAdepleted,isBdepleted);
			this.valueC = valueC;
			this.isCdepleted = isCdepleted;
		}

		public C getValueC() {
			return valueC;
		}

		public boolean isCdepleted() {
			return isCdepleted;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			// Folds C's flag and value into the superclass hash with the usual 31 multiplier, so
			// triplets that equals() matches, having equal superclass parts and equal C parts,
			// also get equal hashes.
			result = prime * result + Objects.hash(isCdepleted, valueC);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			// The superclass comparison runs first, for the A and B parts; the instanceof test
			// that follows means a plain NextPair is never judged equal to a triplet by this
			// method.
			if (!super.equals(obj)) {
				return false;
			}

			if (!(obj instanceof NextTriplet)) {
				return false;
			}
			NextTriplet<?,?,?> other = (NextTriplet<?,?,?>) obj;
			return isCdepleted == other.isCdepleted && Objects.equals(valueC, other.valueC);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(super.toString());
			sb.append(", ");
			sb.append("valueC");
			// Extends the pair's text; for example, an exhausted C adds ", valueC(depleted)=null",
			// and a live one holding 7 adds ", valueC=7".
			if(isCdepleted) {
				sb.append("(depleted)");
			}
			sb.append("=");
			sb.append(valueC);
			return sb.toString();
		}

	}

}
