/*
 * Declares lookups keyed by the code text that any kind of code needs; DiagnosisDao and
 * ProcedureDao extend it.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure;

import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixHac;

/**
 * Lookups shared by diagnosis and procedure codes.
 */
public interface CodeDao {
    boolean isCodeValid(String code);

    boolean isCodeOnGenderList(String code);

    List<ZentalixHac> getHacsForCode(String code);
}
