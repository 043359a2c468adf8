package zentalix.mf.v42000.gov.agency.zentalix.v410.logic;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixMatchedDrgFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.GroupingContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Tries the pre-MDC formula rows, kept under MDC 0, before any MDC of the principal diagnosis. A
 * match is stored as the pre match.
 */
public class PreGrouping extends GroupingStep {

	/**
	 * Pre-MDC rows are looked up under this MDC number like any other MDC's rows.
	 */
	public static final int PRE_MDC = 0;

	protected PreGrouping(FormulaDao formulaDao, DescriptionDao descriptionDao, boolean finalGrouping) {
		super(formulaDao, descriptionDao, finalGrouping);
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		ZentalixMatchedDrgFormula match = firstMatch(context, PRE_MDC);
		// With no pre match the context is left untouched, so the PDX step finds no match and
		// runs.
		if (match.isEmpty()) {
			return new LinkResult(context, true);
		}
		GroupingContext grouping = groupingContext(context).toBuilder().withPreMatch(match).build();
		// A pre match adds no MDC to the list.
		return next(context, grouping, mdcs(context));
	}
}
