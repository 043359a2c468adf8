/*
 * Runs the pre-MDC rows, kept under MDC 0, for the final grouping.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.finalprocess;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.PreGrouping;

/**
 * The pre-MDC grouping step of the final grouping.
 */
public class ZentalixFinalPreGrouping extends PreGrouping {

	/**
	 * With true, a match goes into the final grouping context, and codes with HACs do not count in
	 * the formulas.
	 */
	public ZentalixFinalPreGrouping(FormulaDao formulaDao, DescriptionDao descriptionDao) {
		super(formulaDao, descriptionDao, true);
	}
}
