package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.ClusterParts;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.Dao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixClusterDefinition;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Forms the claim's procedure clusters. A cluster forms when the claim's procedures meet all of
 * its choices; it then stands as one code whose attribute is its id, and each member procedure
 * learns its cluster and is suppressed in the cluster's suppression MDCs.
 */
public class ZentalixClusters implements Link {

	private final Dao<List<String>, Set<ZentalixClusterDefinition>> clusterDefinitions;

	public ZentalixClusters(Dao<List<String>, Set<ZentalixClusterDefinition>> clusterDefinitions) {
		this.clusterDefinitions = clusterDefinitions;
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		List<ZentalixProcedureCode> procedures = context.getProcessingData().getProcedureCodes();
		// Only code values are used, both for the lookup and for the choice test.
		List<String> codes = procedures.stream().map(ZentalixCode::getValue).collect(Collectors.toList());
		List<ZentalixProcedureCode> clusters = new ArrayList<>();
		// Sorted by id, so the clusters come in the same order on every run.
		for (ZentalixClusterDefinition definition : clusterDefinitions.getData(codes).stream()
				.sorted(Comparator.comparing(ZentalixClusterDefinition::getClusterId)).collect(Collectors.toList())) {
			ClusterParts parts = definition.getClusterParts();
			// A definition without choices forms whenever the lookup returns it.
			if (parts.getChoices() == null || parts.getChoices().isMetBy(codes)) {
				ZentalixProcedureCode cluster = new ZentalixProcedureCode(definition.getClusterId());
				// The cluster's only attribute is its id, so a formula names a cluster by its id.
				cluster.setAttributes(new HashSet<>(Set.of(new Attribute(definition.getClusterId()))));
				clusters.add(cluster);
				for (ZentalixProcedureCode procedure : procedures) {
					// Membership is by code value. Member codes not on the claim are simply not
					// found.
					if (parts.getCodes().contains(procedure.getValue())) {
						procedure.getClusterIds().add(definition.getClusterId());
						// Suppression bits are only ever set, so a procedure in several clusters
						// is suppressed in the union of their MDCs.
						parts.getSuppressionMdcs().forEach(procedure.getMdcSuppression()::set);
					}
				}
			}
		}
		return new LinkResult(context.toBuilder()
				.withProcessingData(context.getProcessingData().toBuilder().withClusters(clusters).build())
				.build(), true);
	}
}
