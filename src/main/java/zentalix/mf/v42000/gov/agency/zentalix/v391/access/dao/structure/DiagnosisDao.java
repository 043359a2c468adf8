/*
 * Declares diagnosis lookups, each keyed by the code text. The Optional answers can be empty, so
 * callers must handle a code with no such value. Most attribute lookups come in pairs, one for the
 * code as principal and one as secondary diagnosis.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure;

import java.util.Optional;
import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;

/**
 * Lookups of diagnosis codes.
 */
public interface DiagnosisDao extends CodeDao {
    Optional<Integer> getMdcOfCode(String code);

    Optional<Integer> getMdcOfGenderCode(String code, int gender);

    Optional<String> getSeverityOfCode(String code);

    Set<Attribute> getDxCatListForPdx(String code);

    Set<Attribute> getDxCatListForSdx(String code);

    Set<Attribute> getDxHacAttributesForPdx(String code);

    Set<Attribute> getDxHacAttributesForSdx(String code);

    Set<Attribute> getAttributesForPrincipalDiagnosis(String code);

    Set<Attribute> getAttributesForSecondaryDiagnosis(String code);

    Optional<Integer> getClinicalSignificanceOfCode(String code);
}
