package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess;

import java.util.LinkedList;
import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGrouperReturnCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.transfer.ZentalixGrouperResult;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DiagnosisDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Gives the principal diagnosis its attributes and sets its MDC, the sex-specific one where the
 * tables have one for the patient's sex, as the first MDC of both groupings. A principal diagnosis
 * the tables do not know stops the chain with INVALID_PDX as both results.
 */
public class PdxAttributeProcessor implements Link {

	private final DiagnosisDao diagnosisDao;

	/**
	 * The descriptions are looked up when the results are made, not here.
	 */
	public PdxAttributeProcessor(DiagnosisDao diagnosisDao, DescriptionDao descriptionDao) {
		this.diagnosisDao = diagnosisDao;
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		ProcessingData data = context.getProcessingData();
		ZentalixDiagnosisCode pdx = data.getPrincipalDx();
		String code = pdx.getValue();
		// An unknown code has no attributes or MDC to give, so no later link can group it.
		if (!diagnosisDao.isCodeValid(code)) {
			ZentalixGrouperResult invalid = new ZentalixGrouperResult(0, 0, "", "", ZentalixGrouperReturnCode.INVALID_PDX);
			// The same result stands as initial and final. False ends the chain, so later links
			// never see an invalid principal diagnosis.
			return new LinkResult(context.toBuilder()
					.withProcessingData(data.toBuilder().withInitialResult(invalid).withFinalResult(invalid).build())
					.build(), false);
		}
		// Principal-diagnosis lookups are used here, the secondary ones in SdxAttributeProcessor.
		// This call also sets the sig trauma flag.
		SdxAttributeProcessor.giveAttributes(pdx, diagnosisDao.getAttributesForPrincipalDiagnosis(code),
				diagnosisDao.getDxCatListForPdx(code), diagnosisDao.getDxHacAttributesForPdx(code));
		// The sex-specific MDC wins over the plain one. When the tables have neither, MDC 0 is
		// used instead of failing.
		int mdc = diagnosisDao.getMdcOfGenderCode(code, data.getSex()).or(() -> diagnosisDao.getMdcOfCode(code)).orElse(0);
		LinkedList<Integer> mdcs = new LinkedList<>(List.of(mdc));
		// The one MDC starts both the initial and the final MDC list.
		return new LinkResult(context.toBuilder().withInitialMdc(mdcs).withFinalMdc(mdcs).build(), true);
	}
}
