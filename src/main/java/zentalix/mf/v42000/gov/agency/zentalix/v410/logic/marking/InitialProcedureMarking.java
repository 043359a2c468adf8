package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking;

import java.util.Optional;
import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixSeverity;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;

/**
 * For each matched procedure attribute, marks the first procedure that has it unsuppressed in the
 * MDC, else the members of the first cluster that has it.
 */
public class InitialProcedureMarking extends InitialMarking {

	@Override
	protected void mark(Set<Attribute> matched, ProcessingData data, int mdc) {
		for (Attribute attribute : matched) {
			String listName = attribute.getListName();
			// Prefixed operands and the MCC and CC severities are answered by diagnoses, not
			// procedures, so they have nothing to mark here.
			if (attribute.getPrefix() != ZentalixAttributePrefix.NONE || listName.equals(ZentalixSeverity.MCC.name())
					|| listName.equals(ZentalixSeverity.CC.name())) {
				continue;
			}
			// The principal procedure is the first one, so it wins when it has the attribute.
			Optional<ZentalixProcedureCode> procedure = data.getProcedureCodes().stream()
					.filter(code -> code.hasAttribute(attribute) && !code.getMdcSuppression().get(mdc)).findFirst();
			// Only one procedure is marked per attribute, even when several have it.
			if (procedure.isPresent()) {
				markInitial(procedure.get());
			} else {
				// Clusters come in id order, so the lowest id wins. All its member procedures are
				// marked, whether or not they are suppressed in this MDC.
				data.getClusters().stream().filter(cluster -> cluster.hasAttribute(attribute)).findFirst()
						.ifPresent(cluster -> data.getProcedureCodes().stream()
								.filter(code -> code.getClusterIds().contains(cluster.getValue()))
								.forEach(InitialMarking::markInitial));
			}
		}
	}
}
