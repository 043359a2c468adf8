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
				giveAttributes(sdx, diagnosisDao.getAttributesForSecondaryDiagnosis(code),
						diagnosisDao.getDxCatListForSdx(code), diagnosisDao.getDxHacAttributesForSdx(code));
				// valueOf throws IllegalArgumentException for a name that is no ZentalixSeverity
				// constant. With no severity found, the code keeps the one it had.
				diagnosisDao.getSeverityOfCode(code).map(ZentalixSeverity::valueOf).ifPresent(sdx::setSeverity);
				sdx.setHacs(diagnosisDao.getHacsForCode(code));
			}
		}
		return new LinkResult(context, true);
	}

	/**
	 * Gives the code its attributes, DX categories and HAC attributes as one set. The DX
	 * categories are the body regions of significant trauma, so a code with any is sig trauma. They
	 * stand also without prefix, as the formulas' body region operands name them.
	 */
	static void giveAttributes(ZentalixDiagnosisCode code, Set<Attribute> attributes, Set<Attribute> dxCategories,
			Set<Attribute> hacAttributes) {
		// The attributes set passed in is changed and then kept by the code, so the caller must
		// not reuse it or pass an unmodifiable one.
		attributes.addAll(dxCategories);
		// A category whose list name is sthead is kept as it came and added again as the bare
		// Attribute sthead.
		dxCategories.forEach(category -> attributes.add(new Attribute(category.getListName())));
		attributes.addAll(hacAttributes);
		code.setAttributes(attributes);
		// The flag rests on the categories alone.
		code.setSigTrauma(!dxCategories.isEmpty());
	}
}
