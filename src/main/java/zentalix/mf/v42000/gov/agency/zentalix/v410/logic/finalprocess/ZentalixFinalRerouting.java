/*
 * Reroutes the final grouping to the MDC named by its previous match.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.finalprocess;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.Rerouting;

/**
 * The rerouting step of the final grouping.
 */
public class ZentalixFinalRerouting extends Rerouting {

	/**
	 * With true, the reroute MDC is appended to the final MDC list and the match is stored in the
	 * final context.
	 */
	public ZentalixFinalRerouting(FormulaDao formulaDao, DescriptionDao descriptionDao) {
		super(formulaDao, descriptionDao, true);
	}
}
