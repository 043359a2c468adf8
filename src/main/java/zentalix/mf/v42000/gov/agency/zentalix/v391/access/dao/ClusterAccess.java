/*
 * Turns a list of procedure codes into the set of cluster definitions linked to them. For each
 * code it asks DataAccess for that code's cluster IDs, then for each ID asks for the stored
 * ClusterParts, and pairs ID and parts in a ZentalixClusterDefinition. All results go into one
 * HashSet, so a cluster reached through several codes is merged only as far as
 * ZentalixClusterDefinition's equality allows.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.ClusterParts;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.Dao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixClusterDefinition;

/**
 * Data access layer for cluster definitions.
 *
 *
 */
public final class ClusterAccess implements Dao<List<String>, Set<ZentalixClusterDefinition>> {

    private final DataAccess dataAccess;

    public ClusterAccess(DataAccess dataAccess) {
        this.dataAccess = dataAccess;
    }

    @Override
    public Set<ZentalixClusterDefinition> getData(List<String> procCodes) {
        Set<ZentalixClusterDefinition> clusters = new HashSet<>();
        for (String procCode : procCodes) {
            // A null ID list means the code belongs to no cluster, so the code adds nothing to the
            // result.
            List<String> clusterIds = dataAccess.getClusterId(procCode);
            if (clusterIds != null) {
                for (String clusterId : clusterIds) {
                    // An ID with no stored parts gives an empty Optional and is dropped with no
                    // error.
                    Optional<ClusterParts> clusterParts = dataAccess.getClusterParts(clusterId);
                    clusterParts.ifPresent(parts -> clusters.add(new ZentalixClusterDefinition(clusterId, parts)));
                }
            }
        }
        return clusters;
    }



}
