package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking;

import java.util.Set;
import java.util.TreeSet;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGroupingImpact;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Marks for the initial grouping the codes that the initial match used. Initial marking runs
 * before any final marking, so a marked code has the INITIAL impact.
 */
public abstract class InitialMarking implements Link {

	@Override
	public LinkResult execute(ProcessingContext context) {
		// A copy in attribute order, so the match itself stays as it was and codes are marked in
		// the same order on every run.
		Set<Attribute> matched = new TreeSet<>(context.getInitialGroupingContext().getMatchAttributes());
		ProcessingData data = context.getProcessingData();
		// Only the initial result's MDC is passed, so procedure suppression is read for that MDC.
		mark(matched, data, data.getInitialResult().getMdc());
		// Marking never ends the chain, even when nothing was marked.
		return new LinkResult(context, true);
	}

	protected abstract void mark(Set<Attribute> matched, ProcessingData data, int mdc);

	/**
	 * Sets both the flag and the impact. Marking a code again leaves it as it was after the first
	 * time, so overlapping matches need no check.
	 */
	protected static void markInitial(ZentalixCode code) {
		code.setInitialMarked(true);
		code.setDrgImpact(ZentalixGroupingImpact.INITIAL);
	}
}
