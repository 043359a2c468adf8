package zentalix.mf.v42000.gov.agency.zentalix.v410.logic;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.GroupingContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Unless an earlier step matched, tries the formula rows of the principal diagnosis's MDC and
 * stores the result as the PDX match.
 */
public class PdxGrouping extends GroupingStep {

	protected PdxGrouping(FormulaDao formulaDao, DescriptionDao descriptionDao, boolean finalGrouping) {
		super(formulaDao, descriptionDao, finalGrouping);
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		GroupingContext grouping = groupingContext(context);
		// The context is returned unchanged, so the earlier match stands and no PDX match is
		// stored.
		if (grouping.hasMatch()) {
			return new LinkResult(context, true);
		}
		// The principal diagnosis's MDC must already be the last on the list. This step adds none.
		return next(context, grouping.toBuilder().withPdxMatch(firstMatch(context, mdcs(context).getLast())).build(),
				mdcs(context));
	}
}
