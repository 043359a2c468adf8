/*
 * Turns the grouping context's match into a ZentalixGrouperResult and stores it as the initial or
 * final result, chosen by finalGrouping. No formula lookup is passed to the base class, because
 * this step reads only the match, the MDC list and the descriptions.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixMatchedDrgFormula;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGrouperReturnCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.transfer.ZentalixGrouperResult;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Makes the grouping's result from its match: DRG, MDC, their descriptions and the return code.
 * Without a DRG the claim is UNGROUPABLE. A return code that HAC processing already put on the
 * result is kept.
 */
public class DrgResults extends GroupingStep {

	protected DrgResults(DescriptionDao descriptionDao, boolean finalGrouping) {
		super(null, descriptionDao, finalGrouping);
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		ProcessingData data = context.getProcessingData();
		ZentalixMatchedDrgFormula match = groupingContext(context).getMatch();
		int drg = match.getDrg();
		// An empty match carries no MDC, so the result takes the last MDC this grouping went
		// through, such as one that Rerouting appended.
		int mdc = match.isEmpty() ? mdcs(context).getLast() : match.getMdc();
		// A result already stored here keeps its return code; otherwise DRG 0, as when no row
		// matched, gives UNGROUPABLE.
		ZentalixGrouperResult earlier = finalGrouping ? data.getFinalResult() : data.getInitialResult();
		ZentalixGrouperReturnCode returnCode = earlier != null ? earlier.getReturnCode()
				: drg == 0 ? ZentalixGrouperReturnCode.UNGROUPABLE : ZentalixGrouperReturnCode.OK;
		// A DRG or MDC without a description gets the empty string.
		ZentalixGrouperResult result = new ZentalixGrouperResult(drg, mdc,
				descriptionDao.getDrgDescription(drg).orElse(""), descriptionDao.getMdcDescription(mdc).orElse(""),
				returnCode);
		ProcessingData.ProcessingDataBuilder builder = data.toBuilder();
		if (finalGrouping) {
			builder.withFinalResult(result);
		} else {
			builder.withInitialResult(result);
		}
		// Always true, so the chain goes on after storing the result.
		return new LinkResult(context.toBuilder().withProcessingData(builder.build()).build(), true);
	}
}
