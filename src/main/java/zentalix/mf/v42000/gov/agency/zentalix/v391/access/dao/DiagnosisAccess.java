/*
 * Answers diagnosis questions for a code by passing them to the shared DataAccess inherited from
 * CodeAccess. The MDC, severity and clinical significance lookups return the stored Optional
 * unchanged. The attribute lookups turn stored strings into Attribute sets tagged PDX or SDX,
 * depending on whether the code is used as the principal or a secondary diagnosis.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DiagnosisDao;

/**
 * Data access layer for diagnosis data.
 *
 *
 */
public final class DiagnosisAccess extends CodeAccess implements DiagnosisDao {

    /**
     * Constructor to initialize the blob access.
     *
     * @param dataAccess
     *            blob access of jsons
     */
    public DiagnosisAccess(DataAccess dataAccess) {
        super(dataAccess);
    }

    @Override
    public Optional<Integer> getMdcOfCode(String code) {
        return dataAccess.getCodeMdc(code);
    }

    @Override
    public Optional<Integer> getMdcOfGenderCode(String code, int gender) {
        // The gender map is keyed by gender and holds an MDC per key, and a missing key gives
        // null, which becomes empty. For example, with map {1: 12}, gender 1 yields 12 and gender
        // 2 yields empty. CodeAccess.isCodeOnGenderList reads the same map and calls isEmpty on
        // it.
        return Optional.ofNullable(dataAccess.getCodeGenderMdcs(code).get(gender));
    }

    @Override
    public Optional<String> getSeverityOfCode(String code) {
        return dataAccess.getCodeSeverity(code);
    }

    @Override
    public Set<Attribute> getDxCatListForPdx(String code) {
        // The PDX and SDX variants read the same stored list and differ only in the prefix put on
        // each Attribute.
        List<String> attrStrings = dataAccess.getDxCatAttributes(code);
        return createAttributes(attrStrings, ZentalixAttributePrefix.PDX);
    }

    @Override
    public Set<Attribute> getDxCatListForSdx(String code) {
        List<String> attrStrings = dataAccess.getDxCatAttributes(code);
        return createAttributes(attrStrings, ZentalixAttributePrefix.SDX);
    }

    @Override
    public Set<Attribute> getDxHacAttributesForPdx(String code) {
        List<String> attrStrings = dataAccess.getDxHacAttributes(code);
        return createAttributes(attrStrings, ZentalixAttributePrefix.PDX);
    }

    @Override
    public Set<Attribute> getDxHacAttributesForSdx(String code) {
        List<String> attrStrings = dataAccess.getDxHacAttributes(code);
        return createAttributes(attrStrings, ZentalixAttributePrefix.SDX);
    }

    @Override
    public Set<Attribute> getAttributesForPrincipalDiagnosis(String code) {
        // This filters and maps the same way as createAttributes, but over the general diagnosis
        // attribute list rather than the category or HAC lists.
        return dataAccess.getDxAttributes(code).stream().filter(value -> !value.isEmpty())
                .map(value -> new Attribute(ZentalixAttributePrefix.PDX, false, value)).collect(Collectors.toSet());
    }

    @Override
    public Set<Attribute> getAttributesForSecondaryDiagnosis(String code) {
        return dataAccess.getDxAttributes(code).stream().filter(value -> !value.isEmpty())
                .map(value -> new Attribute(ZentalixAttributePrefix.SDX, false, value)).collect(Collectors.toSet());
    }

    @Override
    public Optional<Integer> getClinicalSignificanceOfCode(String code) {
        return dataAccess.getClinicalSignificance(code);
    }

    /**
     * Empty strings are skipped, and each remaining string becomes an Attribute with the given
     * prefix and the flag false. For example, ["A", ""] with SDX gives one SDX attribute for "A".
     */
    private Set<Attribute> createAttributes(List<String> strings, ZentalixAttributePrefix prefix) {
        return strings.stream().filter(attr -> !attr.isEmpty())
                .map(attr -> new Attribute(prefix, false, attr))
                .collect(Collectors.toSet());
    }
}
