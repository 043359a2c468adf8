package zentalix.mf.v42000.gov.agency.zentalix.v410.logic;

import java.util.LinkedList;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.GroupingContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * When the previous step's match names a reroute MDC, tries that MDC's formula rows and stores
 * the result as the reroute match, with the MDC added to the grouping's MDCs.
 */
public class Rerouting extends GroupingStep {

	protected Rerouting(FormulaDao formulaDao, DescriptionDao descriptionDao, boolean finalGrouping) {
		super(formulaDao, descriptionDao, finalGrouping);
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		GroupingContext grouping = groupingContext(context);
		if (!grouping.needReroute()) {
			return new LinkResult(context, true);
		}
		int rerouteMdc = grouping.getPreviousStateMatch().getReRouteMdcId();
		LinkedList<Integer> mdcs = mdcs(context);
		// The list is changed in place, so the context read above holds the reroute MDC too. As
		// the last entry, it is the MDC DrgResults reports if the reroute rows give no match.
		mdcs.add(rerouteMdc);
		return next(context, grouping.toBuilder().withRerouteMatch(firstMatch(context, rerouteMdc)).build(), mdcs);
	}
}
