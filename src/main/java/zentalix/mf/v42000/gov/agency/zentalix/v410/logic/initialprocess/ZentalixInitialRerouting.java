/*
 * Reroutes the initial grouping to the MDC named by its previous match.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.initialprocess;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.Rerouting;

/**
 * The rerouting step of the initial grouping.
 */
public class ZentalixInitialRerouting extends Rerouting {

	/**
	 * With false, the reroute MDC is appended to the initial MDC list and the match is stored in
	 * the initial context.
	 */
	public ZentalixInitialRerouting(FormulaDao formulaDao, DescriptionDao descriptionDao) {
		super(formulaDao, descriptionDao, false);
	}
}
