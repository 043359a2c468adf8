/*
 * Declares the queries callers use to read code attributes, exclusions, clusters, formulas and
 * descriptions, keyed by a code string, a cluster id or an integer number. Every method only
 * returns a value, and no method adds or changes entries. Misses show through the return type as
 * an empty collection, an empty Optional or false.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.ClusterParts;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.HacFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixDrgFormulas;

public interface DataAccess {
    List<String> getDxAttributes(String code);

    List<String> getDxCatAttributes(String code);

    List<String> getDxHacAttributes(String code);

    List<String> getExclusionsForCode(String code);

    Optional<Integer> getClinicalSignificance(String code);

    List<String> getClusterCodes(String clusterId);

    List<String> getClusterId(String code);

    List<Integer> getClusterSuppression(String clusterId);

    Optional<ClusterParts> getClusterParts(String clusterCode);

    Map<Integer, Integer> getCodeGenderMdcs(String code);

    Optional<Integer> getCodeMdc(String code);

    Optional<String> getCodeSeverity(String code);

    /**
     * May return null for an unknown key: DataBlob does so whenever no list is stored, and
     * getHacFormulas behaves the same way there.
     */
    List<ZentalixDrgFormulas> getDrgFormulasForMdc(int mdc);

    List<String> getHacOperands(String code);

    List<Integer> getHacNumbers(String code);

    List<HacFormula> getHacFormulas(int hacNumber);

    List<String> getPrAttributes(String code);

    boolean isCodeValid(String code);

    Optional<String> getBaseDrgDescription(int drg);

    Optional<String> getDrgDescription(int drg);

    Optional<String> getMdcDescription(int mdc);

    Optional<String> getHacDescription(int hac);
}
