package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking;

import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixSeverity;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;

/**
 * Marks the principal diagnosis, and for each matched severity or SDX/ANY attribute the first
 * secondary diagnosis that gave it: an MCC or CC attribute a code of that severity that is neither
 * excluded nor downgraded by the row's severity suppression, an SDX or ANY attribute a code with
 * that list, unless the principal diagnosis has it.
 */
public class InitialDiagnosisMarking extends InitialMarking {

	@Override
	protected void mark(Set<Attribute> matched, ProcessingData data, int mdc) {
		ZentalixDiagnosisCode pdx = data.getPrincipalDx();
		// The principal diagnosis is marked even when nothing matched.
		markInitial(pdx);
		for (Attribute attribute : matched) {
			String listName = attribute.getListName();
			// Decided by list name alone, so an MCC or CC list under any prefix is taken as a
			// severity.
			boolean severity = listName.equals(ZentalixSeverity.MCC.name()) || listName.equals(ZentalixSeverity.CC.name());
			// && binds tighter than ||: SDX attributes always qualify, ANY only when the principal
			// diagnosis lacks the list.
			boolean sdxList = attribute.getPrefix() == ZentalixAttributePrefix.SDX
					|| attribute.getPrefix() == ZentalixAttributePrefix.ANY && !pdx.hasAttribute(listName);
			// All secondary diagnoses are searched, in claim order, and only the first fitting one
			// is marked. A second code giving the same attribute stays unmarked.
			data.getSdxCodes().stream()
					.filter(sdx -> severity ? !sdx.isExcluded() && !sdx.isDowngradeSeverityDueToSuppression()
							&& sdx.getSeverity().name().equals(listName)
							: sdxList && sdx.hasAttribute(listName))
					.findFirst().ifPresent(InitialMarking::markInitial);
		}
	}
}
