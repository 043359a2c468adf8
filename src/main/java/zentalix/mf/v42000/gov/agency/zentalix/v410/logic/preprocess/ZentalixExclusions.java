/*
 * Looks up the exclusion list by the principal diagnosis code and sets each secondary diagnosis's
 * excluded flag to true or false from it, so a flag left by an earlier run is overwritten. The
 * context passes on as it came, with only the codes changed.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess;

import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.Dao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Marks each secondary diagnosis that the principal diagnosis's exclusion list holds, so its
 * severity does not count.
 */
public class ZentalixExclusions implements Link {

	private final Dao<String, List<String>> exclusions;

	public ZentalixExclusions(Dao<String, List<String>> exclusions) {
		this.exclusions = exclusions;
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		List<String> excluded = exclusions.getData(context.getProcessingData().getPrincipalDx().getValue());
		for (ZentalixDiagnosisCode sdx : context.getProcessingData().getSdxCodes()) {
			// Matching is by exact code value, and a repeated secondary code gets the same flag
			// each time.
			sdx.setExcluded(excluded.contains(sdx.getValue()));
		}
		return new LinkResult(context, true);
	}
}
