/*
 * Holds one claim's inputs and grouping results in fields that are never reassigned once built.
 * Links change it by calling toBuilder, setting only what they change and building a new instance,
 * which the chain carries on in its processing context. The builder copies references, not
 * contents, so lists and codes pass unchanged from one instance to the next. The initial result
 * comes from the initial DRG results step; the final result comes from HAC processing when it
 * finds a POA problem, or from the final DRG results step.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410;

import java.util.ArrayList;
import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.transfer.ZentalixGrouperResult;

/**
 * The claim being grouped: its codes, the clusters formed from its procedures, the patient's sex
 * and the results of both groupings. The codes themselves are shared, so marks set on them are
 * seen through every ProcessingData built from this one.
 */
public final class ProcessingData {

	private final ZentalixDiagnosisCode principalDx;
	private final List<ZentalixDiagnosisCode> sdxCodes;
	private final List<ZentalixProcedureCode> procedureCodes;
	private final List<ZentalixProcedureCode> clusters;
	private final ZentalixProcedureCode principalProc;
	/**
	 * Stays 0 when the builder's withSex is never called, since an int field defaults to 0.
	 */
	private final int sex;
	/**
	 * Null until the initial DRG results step builds it; HAC processing reads its MDC, so HAC
	 * processing must run after that step.
	 */
	private final ZentalixGrouperResult initialResult;
	/**
	 * Null until HAC processing stores a return code here, with DRG and MDC 0, or until the final
	 * DRG results step runs; that step keeps the return code of whatever is already here.
	 */
	private final ZentalixGrouperResult finalResult;

	/**
	 * Only build() calls this; the lists are stored as given, so a caller still holding a list it
	 * passed in can change this instance's contents.
	 */
	private ProcessingData(ProcessingDataBuilder builder) {
		this.principalDx = builder.principalDx;
		// Missing lists become empty, so the links iterate without null checks.
		this.sdxCodes = builder.sdxCodes == null ? new ArrayList<>() : builder.sdxCodes;
		this.procedureCodes = builder.procedureCodes == null ? new ArrayList<>() : builder.procedureCodes;
		this.clusters = builder.clusters == null ? new ArrayList<>() : builder.clusters;
		this.principalProc = builder.principalProc;
		this.sex = builder.sex;
		this.initialResult = builder.initialResult;
		this.finalResult = builder.finalResult;
	}

	public static ProcessingDataBuilder builder() {
		return new ProcessingDataBuilder();
	}

	/**
	 * The new builder starts from every field of this instance, so a link sets only what it
	 * changes; the lists it carries are the same objects, not copies.
	 */
	public ProcessingDataBuilder toBuilder() {
		return new ProcessingDataBuilder(this);
	}

	public ZentalixDiagnosisCode getPrincipalDx() {
		return principalDx;
	}

	public List<ZentalixDiagnosisCode> getSdxCodes() {
		// Returns the live list, so adding, removing or reordering through it changes every
		// instance that shares the list.
		return sdxCodes;
	}

	public List<ZentalixProcedureCode> getProcedureCodes() {
		return procedureCodes;
	}

	public List<ZentalixProcedureCode> getClusters() {
		return clusters;
	}

	public ZentalixProcedureCode getPrincipalProc() {
		return principalProc;
	}

	/**
	 * 1 for male, 2 for female, as the sex-specific MDC tables key it.
	 */
	public int getSex() {
		return sex;
	}

	public ZentalixGrouperResult getInitialResult() {
		return initialResult;
	}

	public ZentalixGrouperResult getFinalResult() {
		return finalResult;
	}

	public static final class ProcessingDataBuilder {
		private ZentalixDiagnosisCode principalDx;
		private List<ZentalixDiagnosisCode> sdxCodes;
		private List<ZentalixProcedureCode> procedureCodes;
		private List<ZentalixProcedureCode> clusters;
		private ZentalixProcedureCode principalProc;
		private int sex;
		private ZentalixGrouperResult initialResult;
		private ZentalixGrouperResult finalResult;

		private ProcessingDataBuilder() {
		}

		private ProcessingDataBuilder(ProcessingData other) {
			this.principalDx = other.principalDx;
			// Never null here, because the source instance went through the constructor's null
			// replacement.
			this.sdxCodes = other.sdxCodes;
			this.procedureCodes = other.procedureCodes;
			this.clusters = other.clusters;
			this.principalProc = other.principalProc;
			this.sex = other.sex;
			this.initialResult = other.initialResult;
			this.finalResult = other.finalResult;
		}

		public ProcessingDataBuilder withPdx(
				ZentalixDiagnosisCode principalDx) {
			this.principalDx = principalDx;
			return this;
		}

		public ProcessingDataBuilder withSdxCodes(
				List<ZentalixDiagnosisCode> sdxCodes) {
			this.sdxCodes = sdxCodes;
			return this;
		}

		public ProcessingDataBuilder withProcedures(
				List<ZentalixProcedureCode> procedureCodes) {
			this.procedureCodes = procedureCodes;
			return this;
		}

		public ProcessingDataBuilder withClusters(
				List<ZentalixProcedureCode> clusters) {
			this.clusters = clusters;
			return this;
		}

		public ProcessingDataBuilder withPrincipalProcedure(
				ZentalixProcedureCode principalProc) {
			this.principalProc = principalProc;
			return this;
		}

		public ProcessingDataBuilder withSex(
				int sex) {
			this.sex = sex;
			return this;
		}

		public ProcessingDataBuilder withInitialResult(
				ZentalixGrouperResult initialResult) {
			this.initialResult = initialResult;
			return this;
		}

		public ProcessingDataBuilder withFinalResult(
				ZentalixGrouperResult finalResult) {
			this.finalResult = finalResult;
			return this;
		}

		/**
		 * Each call makes a new instance, and every instance made shares the builder's lists.
		 */
		public ProcessingData build() {
			return new ProcessingData(this);
		}
	}
}
