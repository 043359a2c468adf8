/*
 * Adds the attribute set of one procedure code to the lookups it shares with diagnoses.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure;

import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;

/**
 * Lookups of procedure codes.
 */
public interface ProcedureDao extends CodeDao {
    Set<Attribute> getAttributesForProcedure(String code);
}
