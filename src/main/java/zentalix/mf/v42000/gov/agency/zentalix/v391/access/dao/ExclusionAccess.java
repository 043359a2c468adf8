package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao;

import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.Dao;

/**
 * This class is used to extract exclusion code tables.
 *
 *
 */

public final class ExclusionAccess implements Dao<String, List<String>> {

    /** The blob access for exclusion JSONs. */
    private final DataAccess dataAccess;

    /**
     * Constructor to initialize the blob access layer.
     *
     * @param dataAccess
     *            blob access of jsons
     */
    public ExclusionAccess(DataAccess dataAccess) {
        this.dataAccess = dataAccess;
    }

    @Override
    public List<String> getData(String key) {
        // The key is the code whose exclusion list is wanted. The result is whatever the blob
        // access returns for it, unchanged.
        return this.dataAccess.getExclusionsForCode(key);
    }

}
