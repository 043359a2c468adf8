package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure;

import java.util.Optional;

/**
 * Descriptions of DRGs, base DRGs, MDCs and HACs.
 */
public interface DescriptionDao {
    Optional<String> getBaseDrgDescription(int drg);

    Optional<String> getDrgDescription(int drg);

    Optional<String> getMdcDescription(int mdc);

    Optional<String> getHacDescription(int hac);
}
