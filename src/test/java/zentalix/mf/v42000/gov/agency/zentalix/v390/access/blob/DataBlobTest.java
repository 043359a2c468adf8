/*
 * Checks the lookups of the DataBlob singleton against its sample tables. It covers diagnosis
 * attributes, MDC, severity, significance, exclusions, procedure attributes, clusters and their
 * parts, HAC operands and formulas, and DRG formula rows. Codes match regardless of case, and
 * codes in the results come back upper-case. Unknown keys give empty lists, maps or Optionals,
 * except the DRG and HAC formula lookups, which give null.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v390.access.blob;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.ClusterParts;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.HacFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixDrgFormulas;

class DataBlobTest {

    /**
     * getInstance returns the singleton whose tables every test reads.
     */
    private final DataAccess blob = DataBlob.getInstance();

    // --- the job: sample tables of zentalix_390.txtpb ---

    @Test
    void diagnosisLookupsReadTheirOwnPatternAndField() {
        // Lower-case "j189" finds J189; the category and HAC lookups read their own tables, which
        // hold nothing for it.
        assertEquals(List.of("pneum"), blob.getDxAttributes("j189"));
        assertEquals(List.of(), blob.getDxCatAttributes("J189"));
        assertEquals(List.of(), blob.getDxHacAttributes("J189"));
        // T8141 appears only in the HAC attribute table, not in the plain one.
        assertEquals(List.of("hacinf"), blob.getDxHacAttributes("T8141"));
        assertEquals(List.of(), blob.getDxAttributes("T8141"));
        assertEquals(Optional.of(11), blob.getCodeMdc("N179"));
        assertEquals(Optional.of("MCC"), blob.getCodeSeverity("n179"));
        assertEquals(Optional.of(5), blob.getClinicalSignificance("N179"));
        // The map has keys 1 and 2, mapped to MDCs 12 and 13.
        assertEquals(Map.of(1, 12, 2, 13), blob.getCodeGenderMdcs("c799"));
        // A lower-case query returns the excluded code upper-case.
        assertEquals(List.of("N179"), blob.getExclusionsForCode("j690"));
        assertTrue(blob.isCodeValid("J189"));
        // Validity is that of a diagnosis: a procedure code is no valid diagnosis.
        assertFalse(blob.isCodeValid("5A1955Z"));
    }

    @Test
    void procedureClusterAndHacLookups() {
        assertEquals(List.of("hipr"), blob.getPrAttributes("0sr90jz"));
        assertEquals(List.of("BILATHIP"), blob.getClusterId("0srb0jz"));
        // Cluster codes are returned upper-case in table order.
        assertEquals(List.of("0SR90JZ", "0SRB0JZ"), blob.getClusterCodes("bilathip"));
        assertEquals(List.of(8), blob.getClusterSuppression("BILATHIP"));
        final ClusterParts parts = blob.getClusterParts("bilathip").orElseThrow();
        assertEquals(Set.of("0SR90JZ", "0SRB0JZ"), parts.getCodes());
        assertEquals(Set.of(8), parts.getSuppressionMdcs());
        // The choice is met when both cluster codes appear, in any order and among other codes;
        // with 0SRB0JZ missing on the next line it is not met.
        assertTrue(parts.getChoices().isMetBy(List.of("0SRB0JZ", "5A1955Z", "0SR90JZ")));
        assertFalse(parts.getChoices().isMetBy(List.of("0SR90JZ", "5A1955Z")));
        assertEquals(List.of("hac05"), blob.getHacOperands("t8141"));
        assertEquals(List.of(5), blob.getHacNumbers("T8141"));
    }

    @Test
    void formulaRowsKeepTheirOrderAndFields() {
        final List<ZentalixDrgFormulas> rows = blob.getDrgFormulasForMdc(4);
        // Rows come back ordered by rank 0..3.
        assertEquals(List.of(0, 1, 2, 3), rows.stream().map(ZentalixDrgFormulas::getRank).collect(Collectors.toList()));
        assertEquals(5, rows.get(0).getReRouteMdcId());
        assertEquals("PDX:pneum & MCC", rows.get(1).getFormula());
        assertEquals(193, rows.get(1).getDrg());
        assertEquals(4, rows.get(1).getMdc());
        // MDC 0 has formula rows too; its first row leads to DRG 4.
        assertEquals(4, blob.getDrgFormulasForMdc(0).get(0).getDrg());
        // Looked up by HAC number 5, the one T8141 maps to above.
        final List<HacFormula> hacFormulas = blob.getHacFormulas(5);
        assertEquals(1, hacFormulas.size());
        assertEquals("SDX:hacinf", hacFormulas.get(0).getFormula());
        assertEquals(1, hacFormulas.get(0).getFormulaCollectionId());
        assertEquals(5, hacFormulas.get(0).getHacNumber());
    }

    // --- unknown keys ---

    @Test
    void unknownKeysGiveEmptyAnswersButNullFormulaLists() {
        // Q999 is in none of the sample tables.
        final String code = "Q999";
        for (List<?> list : List.of(blob.getDxAttributes(code), blob.getDxCatAttributes(code),
                blob.getDxHacAttributes(code), blob.getExclusionsForCode(code), blob.getClusterCodes(code),
                blob.getClusterId(code), blob.getClusterSuppression(code), blob.getHacOperands(code),
                blob.getHacNumbers(code), blob.getPrAttributes(code))) {
            assertTrue(list.isEmpty());
        }
        assertEquals(Map.of(), blob.getCodeGenderMdcs(code));
        for (Optional<?> optional : List.of(blob.getClinicalSignificance(code), blob.getClusterParts(code),
                blob.getCodeMdc(code), blob.getCodeSeverity(code), blob.getBaseDrgDescription(999),
                blob.getDrgDescription(999), blob.getMdcDescription(999), blob.getHacDescription(999))) {
            assertTrue(optional.isEmpty());
        }
        assertFalse(blob.isCodeValid(code));
        // Unlike every lookup above, an unknown MDC or HAC number gives null instead of an empty
        // list.
        assertNull(blob.getDrgFormulasForMdc(99));
        assertNull(blob.getHacFormulas(99));
    }
}
