package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao;

import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.HacFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixDrgFormulas;

/**
 * Data access layer for formula data.
 *
 *
 */
public final class FormulaAccess implements FormulaDao {

    /** Blob access for JSON data. */
    private final DataAccess dataAccess;

    /**
     * Constructor to initialize the blob access.
     *
     * @param dataAccess
     *            blob access of jsons
     */
    public FormulaAccess(DataAccess dataAccess) {
        this.dataAccess = dataAccess;
    }

    @Override
    public List<HacFormula> getFormulasForHacList(int hacNumber) {
        // Returns every formula row stored for this HAC number. Grouping by formula collection is
        // left to the caller.
        return dataAccess.getHacFormulas(hacNumber);
    }

    @Override
    public List<ZentalixDrgFormulas> getAllFormulaRowsByMdc(int mdc) {
        // All DRG formula rows for one MDC are returned in a single call, so callers filter rows
        // themselves.
        return dataAccess.getDrgFormulasForMdc(mdc);
    }
}
