/*
 * Runs the DRG results step for the initial grouping and writes the initial result.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.initialprocess;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.DrgResults;

/**
 * The result of the initial grouping.
 */
public class ZentalixInitialDrgResults extends DrgResults {

	/**
	 * False makes the base read the initial grouping context and MDC list.
	 */
	public ZentalixInitialDrgResults(DescriptionDao descriptionDao) {
		super(descriptionDao, false);
	}
}
