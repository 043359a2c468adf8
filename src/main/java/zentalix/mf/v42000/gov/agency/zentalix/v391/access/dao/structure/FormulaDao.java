/*
 * Declares the two formula lookups: the HAC formulas for one HAC number, and all DRG formula rows
 * of one MDC.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure;

import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.HacFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixDrgFormulas;

/**
 * Lookups of HAC and DRG formula rows.
 */
public interface FormulaDao {
    List<HacFormula> getFormulasForHacList(int hacNumber);

    List<ZentalixDrgFormulas> getAllFormulaRowsByMdc(int mdc);
}
