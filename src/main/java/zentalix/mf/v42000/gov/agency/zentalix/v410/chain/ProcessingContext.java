/*
 * Carries all per-request state from link to link: supplier map, runtime options, trace utility,
 * processing data, the initial and final grouping contexts, and the initial and final MDC lists. A
 * stage changes it by calling toBuilder, replacing some fields and building a new instance, which
 * it returns to the next link inside a LinkResult. The supplier map and both MDC lists are copied
 * on construction and guarded on the way out, so a caller editing what it gets back does not
 * change this context. Missing grouping contexts become empty GroupingContext instances, and
 * missing MDC lists become empty lists.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.chain;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zentalix.mf.v42000.gov.agency.zentalix.model.v2.RuntimeOptions;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;
import zentalix.mf.v42000.gov.agency.zentalix.v410.TraceUtility;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast.AstContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.ast.node.type.NodeSupplier;
import zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.lexer.drg.DrgLexerToken;

public final class ProcessingContext {

	/**
	 * Maps String keys to node suppliers; this instance keeps its own copy.
	 */
	private final Map<String, NodeSupplier<DrgLexerToken, AstContext>> supplierMap;
	/**
	 * Runtime options, trace utility and processing data are kept by reference and may be null.
	 */
	private final RuntimeOptions runtime;
	private final TraceUtility traceUtility;
	private final ProcessingData processingData;
	private final GroupingContext initialGroupingContext;
	private final GroupingContext finalGroupingContext;
	/**
	 * Kept as LinkedList so the getters can hand back LinkedList copies that keep the same order.
	 */
	private final LinkedList<Integer> initialMdc;
	private final LinkedList<Integer> finalMdc;

	private ProcessingContext(Map<String, NodeSupplier<DrgLexerToken, AstContext>> supplierMap,
			RuntimeOptions runtime,
			TraceUtility traceUtility,
			ProcessingData processingData,
			GroupingContext initialGroupingContext,
			GroupingContext finalGroupingContext,
			List<Integer> initialMdc,
			List<Integer> finalMdc) {
		// Copying means later changes to the builder's map do not reach this instance. A null map
		// makes the HashMap constructor throw NullPointerException, so the builder must not be
		// given null.
		this.supplierMap = new HashMap<>(supplierMap);
		this.runtime = runtime;
		this.traceUtility = traceUtility;
		this.processingData = processingData;
		this.initialGroupingContext = initialGroupingContext == null ? GroupingContext.builder().build() : initialGroupingContext;
		this.finalGroupingContext = finalGroupingContext == null ? GroupingContext.builder().build() : finalGroupingContext;
		// A null list is turned into an empty list, and a non-null list is copied.
		this.initialMdc = initialMdc == null ? new LinkedList<>() : new LinkedList<>(initialMdc);
		this.finalMdc = finalMdc == null ? new LinkedList<>() : new LinkedList<>(finalMdc);
	}

	public static ProcessingContextBuilder builder() {
		return new ProcessingContextBuilder();
	}

	public ProcessingContextBuilder toBuilder() {
		return new ProcessingContextBuilder(this);
	}

	/**
	 * Returns a read-only view: writes through it throw UnsupportedOperationException, but it
	 * still shows this context's map.
	 */
	public Map<String, NodeSupplier<DrgLexerToken, AstContext>> getSupplierMap() {
		return Collections.unmodifiableMap(supplierMap);
	}

	public RuntimeOptions getRuntime() {
		return runtime;
	}

	public TraceUtility getTraceUtility() {
		return traceUtility;
	}

	public ProcessingData getProcessingData() {
		return processingData;
	}

	public GroupingContext getInitialGroupingContext() {
		return initialGroupingContext;
	}

	public GroupingContext getFinalGroupingContext() {
		return finalGroupingContext;
	}

	/**
	 * Returns a new copy on every call, so editing it changes nothing here; to change the list,
	 * build a new context with withInitialMdc.
	 */
	public LinkedList<Integer> getInitialMdc() {
		return new LinkedList<>(initialMdc);
	}

	public LinkedList<Integer> getFinalMdc() {
		return new LinkedList<>(finalMdc);
	}
	public static final class ProcessingContextBuilder {
		/**
		 * Defaults to an empty map so a builder that never calls withSupplierMap can still build.
		 */
		private Map<String, NodeSupplier<DrgLexerToken, AstContext>> supplierMap = new HashMap<>();
		private RuntimeOptions runtime;
		private TraceUtility traceUtility;
		private ProcessingData processingData;
		private GroupingContext initialGroupingContext;
		private GroupingContext finalGroupingContext;
		private List<Integer> initialMdc;
		private List<Integer> finalMdc;

		private ProcessingContextBuilder() {
		}

		/**
		 * Shares this context's own map and list references, but build copies them again, so the
		 * new context does not share them with the old one.
		 */
		private ProcessingContextBuilder(ProcessingContext other) {
			this.supplierMap = other.supplierMap;
			this.runtime = other.runtime;
			this.traceUtility = other.traceUtility;
			this.processingData = other.processingData;
			this.initialGroupingContext = other.initialGroupingContext;
			this.finalGroupingContext = other.finalGroupingContext;
			this.initialMdc = other.initialMdc;
			this.finalMdc = other.finalMdc;
		}

		public ProcessingContextBuilder withSupplierMap(
				Map<String, NodeSupplier<DrgLexerToken, AstContext>> supplierMap) {
			this.supplierMap = supplierMap;
			return this;
		}

		public ProcessingContextBuilder withRuntime(
				RuntimeOptions runtime) {
			this.runtime = runtime;
			return this;
		}

		public ProcessingContextBuilder withTrace(
				TraceUtility trace) {
			this.traceUtility = trace;
			return this;
		}

		public ProcessingContextBuilder withProcessingData(
				ProcessingData processingData) {
			this.processingData = processingData;
			return this;
		}

		public ProcessingContextBuilder withInitialGroupingContext(
				GroupingContext initialGroupingContext) {
			this.initialGroupingContext = initialGroupingContext;
			return this;
		}

		public ProcessingContextBuilder withFinalGroupingContext(
				GroupingContext finalGroupingContext) {
			this.finalGroupingContext = finalGroupingContext;
			return this;
		}

		/**
		 * Takes a LinkedList while the field is a List; null is allowed and becomes an empty list
		 * at build.
		 */
		public ProcessingContextBuilder withInitialMdc(
				LinkedList<Integer> initialMdc) {
			this.initialMdc = initialMdc;
			return this;
		}

		public ProcessingContextBuilder withFinalMdc(
				LinkedList<Integer> finalMdc) {
			this.finalMdc = finalMdc;
			return this;
		}

		/**
		 * Can be called more than once; each call makes a new context with fresh copies of the map
		 * and lists.
		 */
		public ProcessingContext build() {
			return new ProcessingContext(supplierMap,
					runtime,
					traceUtility,
					processingData,
					initialGroupingContext,
					finalGroupingContext,
					initialMdc,
					finalMdc);
		}
	}
}
