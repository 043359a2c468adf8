/*
 * Fixes the PDX grouping step to the final grouping, so it reads the final context and that
 * grouping's last MDC.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.finalprocess;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.PdxGrouping;

/**
 * The PDX grouping step of the final grouping.
 */
public class ZentalixFinalPdxGrouping extends PdxGrouping {

	/**
	 * True also makes evaluated formulas pass over secondary diagnoses that have HACs.
	 */
	public ZentalixFinalPdxGrouping(FormulaDao formulaDao, DescriptionDao descriptionDao) {
		super(formulaDao, descriptionDao, true);
	}
}
