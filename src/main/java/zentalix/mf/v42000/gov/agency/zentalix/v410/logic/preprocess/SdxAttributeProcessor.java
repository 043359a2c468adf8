package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess;

import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixSeverity;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DiagnosisDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Gives each secondary diagnosis its attributes, severity and HACs. A code the tables do not know
 * gets none of them and stays a non-CC.
 */
public class SdxAttributeProcessor implements Link {

	private final DiagnosisDao diagnosisDao;

	public SdxAttributeProcessor(DiagnosisDao diagnosisDao) {
		this.diagnosisDao = diagnosisDao;
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		for (ZentalixDiagnosisCode sdx : context.getProcessingData().getSdxCodes()) {
			String code = sdx.getValue();
			if (diagnosisDao.isCodeValid(code)) {
				Set<Attribute> dxCategories = diagnosisDao.getDxCatListForSdx(code);
				Set<Attribute> attributes = diagnosisDao.getAttributesForSecondaryDiagnosis(code);
				attributes.addAll(dxCategories);
				attributes.addAll(diagnosisDao.getDxHacAttributesForSdx(code));
				sdx.setAttributes(attributes);
				// The DX categories are the body regions of significant trauma.
				sdx.setSigTrauma(!dxCategories.isEmpty());
				diagnosisDao.getSeverityOfCode(code).map(ZentalixSeverity::valueOf).ifPresent(sdx::setSeverity);
				sdx.setHacs(diagnosisDao.getHacsForCode(code));
			}
		}
		return new LinkResult(context, true);
	}
}
