/*
 * Runs the DRG results step for the final grouping and writes the final result.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.finalprocess;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.DrgResults;

/**
 * The result of the final grouping.
 */
public class ZentalixFinalDrgResults extends DrgResults {

	/**
	 * True makes the base read the final grouping context and MDC list.
	 */
	public ZentalixFinalDrgResults(DescriptionDao descriptionDao) {
		super(descriptionDao, true);
	}
}
