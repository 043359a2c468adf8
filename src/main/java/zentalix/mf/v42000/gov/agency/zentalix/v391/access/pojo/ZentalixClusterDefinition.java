package zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.ClusterParts;

/**
 * A cluster id with the parts it is formed from. Equal when the ids are equal, so a set holds
 * each cluster once however many of its procedures led to it.
 */
public final class ZentalixClusterDefinition {

    private final String clusterId;
    private final ClusterParts clusterParts;

    public ZentalixClusterDefinition(String clusterId, ClusterParts clusterParts) {
        this.clusterId = clusterId;
        this.clusterParts = clusterParts;
    }

    public String getClusterId() {
        return clusterId;
    }

    public ClusterParts getClusterParts() {
        return clusterParts;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the id alone: two definitions with different parts but one id are equal, and a
        // hash set keeps whichever was added first.
        return obj instanceof ZentalixClusterDefinition && clusterId.equals(((ZentalixClusterDefinition) obj).clusterId);
    }

    @Override
    public int hashCode() {
        // Must hash only the id, as equals compares only the id.
        return clusterId.hashCode();
    }
}
