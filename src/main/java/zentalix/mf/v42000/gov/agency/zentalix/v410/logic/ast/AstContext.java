package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;

/**
 * What one formula is evaluated against: the claim, the MDC whose suppressions apply, which
 * grouping is served, the lists whose codes the formula row does not count as MCC or CC, and the
 * attributes the formula has matched so far.
 */
public final class AstContext {

	private final ProcessingData processingData;
	private final int mdc;
	private final boolean finalGrouping;
	private final Set<String> severitySuppression;
	/**
	 * Starts empty for every context and is changed in place by the formula nodes.
	 */
	private final Set<Attribute> matches = new HashSet<>();

	public AstContext(ProcessingData processingData, int mdc, boolean finalGrouping) {
		// With no suppression lists, isSeveritySuppressed is always false.
		this(processingData, mdc, finalGrouping, Set.of());
	}

	public AstContext(ProcessingData processingData, int mdc, boolean finalGrouping, Set<String> severitySuppression) {
		this.processingData = processingData;
		this.mdc = mdc;
		this.finalGrouping = finalGrouping;
		this.severitySuppression = severitySuppression;
	}

	public ProcessingData getProcessingData() {
		return processingData;
	}

	public int getMdc() {
		return mdc;
	}

	/**
	 * The secondary diagnoses that count. In final grouping a code whose HAC criteria were met does
	 * not.
	 */
	public List<ZentalixDiagnosisCode> getSdxCodes() {
		// A new list on each call, so removing from it does not change the claim.
		return processingData.getSdxCodes().stream()
				.filter(code -> !(finalGrouping && code.hasHacs()))
				.collect(Collectors.toList());
	}

	/**
	 * True when the code has a list that the formula row names as suppressing severity, so it does
	 * not count as MCC or CC for the row.
	 */
	public boolean isSeveritySuppressed(ZentalixDiagnosisCode code) {
		// False when the row names no suppression lists.
		return severitySuppression.stream().anyMatch(code::hasAttribute);
	}

	/**
	 * The live set of matched attributes. An operand that holds adds its attribute; a part of the
	 * formula that fails takes back what it added.
	 */
	public Set<Attribute> getMatches() {
		return matches;
	}
}
