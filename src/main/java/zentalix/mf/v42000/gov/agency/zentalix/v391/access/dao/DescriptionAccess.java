package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao;

import java.util.Optional;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;

/**
 * Simple data access layer for descriptions.
 *
 *
 */
public class DescriptionAccess implements DescriptionDao {

    /** This is the blob access for all descriptive data. */
    private final DataAccess dataAccess;

    /**
     * Constructor to instantiate blob access of description data.
     *
     * @param dataAccess
     *            blob access of description data
     */
    public DescriptionAccess(DataAccess dataAccess) {
        // Every method here passes straight through to the blob access. An absent description
        // comes back as an empty Optional, never null.
        this.dataAccess = dataAccess;
    }

    @Override
    public Optional<String> getBaseDrgDescription(int drg) {
        return dataAccess.getBaseDrgDescription(drg);
    }

    @Override
    public Optional<String> getDrgDescription(int drg) {
        return dataAccess.getDrgDescription(drg);
    }

    @Override
    public Optional<String> getMdcDescription(int mdc) {
        return dataAccess.getMdcDescription(mdc);
    }

    @Override
    public Optional<String> getHacDescription(int hac) {
        return dataAccess.getHacDescription(hac);
    }

}
