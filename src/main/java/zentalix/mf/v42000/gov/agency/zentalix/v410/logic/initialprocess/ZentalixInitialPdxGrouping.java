/*
 * Fixes the PDX grouping step to the initial grouping, so it reads the initial context and that
 * grouping's last MDC.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.initialprocess;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.PdxGrouping;

/**
 * The PDX grouping step of the initial grouping.
 */
public class ZentalixInitialPdxGrouping extends PdxGrouping {

	/**
	 * False keeps secondary diagnoses with HACs in the codes that evaluated formulas see.
	 */
	public ZentalixInitialPdxGrouping(FormulaDao formulaDao, DescriptionDao descriptionDao) {
		super(formulaDao, descriptionDao, false);
	}
}
