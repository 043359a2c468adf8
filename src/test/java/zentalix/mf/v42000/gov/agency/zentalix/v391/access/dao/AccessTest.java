/*
 * Checks that the access classes answer through the DataAccess interface they are given. The first
 * group runs them over the shared DataBlob sample tables and compares against known table rows.
 * The second group runs them over StubAccess, whose fixed and deliberately awkward lists expose
 * each rule: attribute prefixing, dropping empty names, one HAC per distinct number in list order,
 * and dropping cluster ids that have no parts. Each DAO is built fresh inside its test; the tests
 * share only the blob.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixHac;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.v390.access.blob.DataBlob;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.ClusterParts;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.HacFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixClusterDefinition;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixDrgFormulas;

class AccessTest {

    /**
     * Each job test reads the sample tables through this one DataAccess object. The formula checks
     * below compare by identity against this same object, so they depend on it being the instance
     * the DAOs wrap.
     */
    private final DataAccess blob = DataBlob.getInstance();

    // --- the job: DAOs over the sample tables ---

    @Test
    void diagnosisAccessOverSampleTables() {
        final DiagnosisAccess dx = new DiagnosisAccess(blob);
        // The same underlying attribute lists come back with a prefix chosen by the accessor: PDX
        // here, and SDX from the secondary and SDX HAC accessors.
        assertEquals(Set.of(new Attribute(ZentalixAttributePrefix.PDX, "pneum")),
                dx.getAttributesForPrincipalDiagnosis("J189"));
        assertEquals(Set.of(new Attribute(ZentalixAttributePrefix.SDX, "hacinf")), dx.getDxHacAttributesForSdx("T8141"));
        assertEquals(Optional.of(4), dx.getMdcOfCode("J189"));
        // getMdcOfGenderCode answers only for a sex value listed for that code. "C799" gives 13
        // for sex 2 but nothing for 3. "J189" is not on the gender list, so it gives nothing even
        // for sex 1, although getMdcOfCode gives it 4.
        assertEquals(Optional.of(13), dx.getMdcOfGenderCode("C799", 2));
        assertEquals(Optional.empty(), dx.getMdcOfGenderCode("C799", 3));
        assertEquals(Optional.empty(), dx.getMdcOfGenderCode("J189", 1));
        assertEquals(Optional.of("CC"), dx.getSeverityOfCode("E871"));
        assertEquals(Optional.of(4), dx.getClinicalSignificanceOfCode("T8141"));
        assertTrue(dx.isCodeOnGenderList("C799"));
        assertFalse(dx.isCodeOnGenderList("J189"));
        assertTrue(dx.isCodeValid("J189"));
        // Each HAC number found for the code is joined with its description. A code with no HAC
        // gives an empty list, not null, as the "I10" check relies on.
        final List<ZentalixHac> hacs = dx.getHacsForCode("T8141");
        assertEquals(1, hacs.size());
        assertEquals(5, hacs.get(0).getHacNumber());
        assertEquals("Surgical site infection", hacs.get(0).getDescription());
        assertTrue(dx.getHacsForCode("I10").isEmpty());
    }

    @Test
    void procedureDescriptionExclusionAndFormulaAccess() {
        // Procedure attributes carry no diagnosis prefix. The lookup here uses a lower-case code.
        assertEquals(Set.of(new Attribute("mechvent")), new ProcedureAccess(blob).getAttributesForProcedure("5a1955z"));
        final DescriptionAccess descriptions = new DescriptionAccess(blob);
        // The base description is the full DRG description without its severity suffix; for DRG
        // 193 that suffix is " with MCC".
        assertEquals(Optional.of("Simple pneumonia and pleurisy"), descriptions.getBaseDrgDescription(193));
        assertEquals(Optional.of("Simple pneumonia and pleurisy with MCC"), descriptions.getDrgDescription(193));
        assertEquals(Optional.of("Diseases of the circulatory system"), descriptions.getMdcDescription(5));
        assertEquals(Optional.of("Surgical site infection"), descriptions.getHacDescription(5));
        // getData returns the list of codes that the given code excludes, in table order.
        assertEquals(List.of("N179"), new ExclusionAccess(blob).getData("J690"));
        final FormulaAccess formulas = new FormulaAccess(blob);
        // assertSame requires FormulaAccess to hand back the very list the blob returns. A copied
        // or wrapped list would fail these two checks even with equal contents.
        assertSame(blob.getDrgFormulasForMdc(8), formulas.getAllFormulaRowsByMdc(8));
        assertSame(blob.getHacFormulas(5), formulas.getFormulasForHacList(5));
    }

    @Test
    void clusterAccessGivesEachClusterOfTheProceduresOnce() {
        // The query mixes case and includes a procedure that belongs to no cluster. Both members
        // of the same cluster lead to one definition, because the result is a set.
        final Set<ZentalixClusterDefinition> clusters = new ClusterAccess(blob)
                .getData(List.of("0SR90JZ", "5A1955Z", "0srb0jz"));
        assertEquals(1, clusters.size());
        final ZentalixClusterDefinition cluster = clusters.iterator().next();
        assertEquals("BILATHIP", cluster.getClusterId());
        // The parts hold the codes in upper case even though "0srb0jz" was queried in lower case.
        assertEquals(Set.of("0SR90JZ", "0SRB0JZ"), cluster.getClusterParts().getCodes());
        assertEquals(Set.of(8), cluster.getClusterParts().getSuppressionMdcs());
        // When no given procedure belongs to any cluster, the result is an empty set.
        assertTrue(new ClusterAccess(blob).getData(List.of("5A1955Z", "J189")).isEmpty());
    }

    // --- rules, on a stub ---

    @Test
    void attributesGetTheirPrefixAndEmptyNamesAreDropped() {
        // The stub's list "a", "", "a" collapses to a single prefixed attribute: the empty name is
        // dropped and the duplicate merges in the set.
        final DiagnosisAccess dx = new DiagnosisAccess(new StubAccess());
        assertEquals(attributes(ZentalixAttributePrefix.PDX, "a"), dx.getAttributesForPrincipalDiagnosis("X"));
        assertEquals(attributes(ZentalixAttributePrefix.SDX, "a"), dx.getAttributesForSecondaryDiagnosis("X"));
        assertEquals(attributes(ZentalixAttributePrefix.PDX, "cat"), dx.getDxCatListForPdx("X"));
        assertEquals(attributes(ZentalixAttributePrefix.SDX, "cat"), dx.getDxCatListForSdx("X"));
        assertEquals(attributes(ZentalixAttributePrefix.PDX, "hac"), dx.getDxHacAttributesForPdx("X"));
        assertEquals(attributes(ZentalixAttributePrefix.SDX, "hac"), dx.getDxHacAttributesForSdx("X"));
        // Procedure attributes get the NONE prefix. The stub's empty name is dropped here as well.
        assertEquals(attributes(ZentalixAttributePrefix.NONE, "pr"),
                new ProcedureAccess(new StubAccess()).getAttributesForProcedure("X"));
    }

    @Test
    void eachDistinctHacNumberGivesOneHacInListOrderThatMayLackDescription() {
        // The stub gives numbers 5, 5, 7. That yields two HACs, in first-seen order. HAC 5 takes
        // "five", and HAC 7 keeps a null description because the stub has none for it.
        final List<ZentalixHac> hacs = new DiagnosisAccess(new StubAccess()).getHacsForCode("X");
        assertEquals(List.of("5:five", "7:null"), hacs.stream()
                .map(hac -> hac.getHacNumber() + ":" + hac.getDescription())
                .collect(Collectors.toList()));
    }

    @Test
    void clusterIdWithoutPartsIsDropped() {
        // The stub lists NOPARTS before C1. getClusterParts is empty for NOPARTS, so only C1
        // reaches the result.
        final Set<ZentalixClusterDefinition> clusters = new ClusterAccess(new StubAccess()).getData(List.of("X"));
        assertEquals(Set.of("C1"),
                clusters.stream().map(ZentalixClusterDefinition::getClusterId).collect(Collectors.toSet()));
    }

    private static Set<Attribute> attributes(ZentalixAttributePrefix prefix, String name) {
        return Set.of(new Attribute(prefix, name));
    }

    /**
     * Gives every code the same lists, each holding an empty name; cluster NOPARTS has no parts,
     * HAC 5 is listed twice and HAC 7 has no description.
     */
    private static final class StubAccess implements DataAccess {
        /**
         * Both the repeat and the empty string are needed: they test deduplication and the
         * dropping of empty names at once.
         */
        public List<String> getDxAttributes(String code) {
            return List.of("a", "", "a");
        }

        public List<String> getDxCatAttributes(String code) {
            return List.of("", "cat");
        }

        public List<String> getDxHacAttributes(String code) {
            return List.of("hac", "");
        }

        public List<String> getPrAttributes(String code) {
            return List.of("", "pr");
        }

        public List<String> getClusterId(String code) {
            return List.of("NOPARTS", "C1");
        }

        public Optional<ClusterParts> getClusterParts(String clusterCode) {
            return "C1".equals(clusterCode) ? Optional.of(new ClusterParts()) : Optional.empty();
        }

        public List<String> getHacOperands(String code) {
            return List.of("op5", "op5", "op7");
        }

        /**
         * These numbers feed the distinct-HAC test; the repeated 5 must collapse into one HAC.
         */
        public List<Integer> getHacNumbers(String code) {
            return List.of(5, 5, 7);
        }

        public Optional<String> getHacDescription(int hac) {
            return hac == 5 ? Optional.of("five") : Optional.empty();
        }

        /**
         * The remaining answers are empty, null or true. The rule tests above assert only on what
         * the earlier lists feed.
         */
        public List<String> getExclusionsForCode(String code) {
            return List.of();
        }

        public Optional<Integer> getClinicalSignificance(String code) {
            return Optional.empty();
        }

        public List<String> getClusterCodes(String clusterId) {
            return List.of();
        }

        public List<Integer> getClusterSuppression(String clusterId) {
            return List.of();
        }

        public Map<Integer, Integer> getCodeGenderMdcs(String code) {
            return Map.of();
        }

        public Optional<Integer> getCodeMdc(String code) {
            return Optional.empty();
        }

        public Optional<String> getCodeSeverity(String code) {
            return Optional.empty();
        }

        public List<ZentalixDrgFormulas> getDrgFormulasForMdc(int mdc) {
            return null;
        }

        public List<HacFormula> getHacFormulas(int hacNumber) {
            return null;
        }

        public boolean isCodeValid(String code) {
            return true;
        }

        public Optional<String> getBaseDrgDescription(int drg) {
            return Optional.empty();
        }

        public Optional<String> getDrgDescription(int drg) {
            return Optional.empty();
        }

        public Optional<String> getMdcDescription(int mdc) {
            return Optional.empty();
        }
    }
}
