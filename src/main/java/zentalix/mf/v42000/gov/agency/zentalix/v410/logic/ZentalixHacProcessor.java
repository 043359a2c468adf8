package zentalix.mf.v42000.gov.agency.zentalix.v410.logic;

import java.util.List;
import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixHac;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGrouperReturnCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixHacUsage;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixProcedureHacUsage;
import zentalix.mf.v42000.gov.agency.zentalix.model.transfer.ZentalixGrouperResult;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto.HacFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast.AstContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast.FormulaEvaluator;

/**
 * Decides the status of each HAC of the secondary diagnoses from its formulas and the code's
 * present on admission value. A HAC whose criteria are met with POA N or U applies: its code does
 * not count in final grouping, and the procedures whose attributes the formula used take part in
 * it. With POA Y or W it does not apply. A missing POA gives HAC_MISSING_ONE_POA, and any other
 * value, 1 among them, HAC_STATUS_INVALID_POA_INVALID_OR_1, as the final result's return code.
 */
public class ZentalixHacProcessor implements Link {

	private final FormulaDao formulaDao;

	/**
	 * The HAC descriptions come with the codes' HACs, so the description lookup is not used here.
	 */
	public ZentalixHacProcessor(DescriptionDao descriptionDao, FormulaDao formulaDao) {
		this.formulaDao = formulaDao;
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		ProcessingData data = context.getProcessingData();
		ZentalixGrouperReturnCode returnCode = null;
		for (ZentalixDiagnosisCode sdx : data.getSdxCodes()) {
			// A null POA counts as empty. Trimming lets padded values such as " N" count as N.
			String poa = sdx.getPoa() == null ? "" : sdx.getPoa().trim();
			for (ZentalixHac hac : sdx.getHacs()) {
				// A fresh context per HAC keeps one HAC's matched attributes from marking
				// procedures for another. It reads the initial result's MDC, so the initial result
				// must be set before this step. With false, every secondary diagnosis counts,
				// those with HACs too.
				AstContext ast = new AstContext(data, data.getInitialResult().getMdc(), false);
				List<HacFormula> formulas = formulaDao.getFormulasForHacList(hac.getHacNumber());
				// A null formula list means the criteria are not met. One formula that holds is
				// enough.
				boolean criteriaMet = formulas != null && formulas.stream()
						.anyMatch(formula -> FormulaEvaluator.matches(formula.getFormula(), context.getSupplierMap(), ast));
				if (!criteriaMet) {
					hac.setHacStatus(ZentalixHacUsage.HAC_CRITERIA_NOT_MET);
				} else if (poa.equals("N") || poa.equals("U")) {
					hac.setHacStatus(ZentalixHacUsage.HAC_CRITERIA_MET);
					markProcedures(data.getProcedureCodes(), ast.getMatches(), hac.getHacNumber());
				} else {
					hac.setHacStatus(ZentalixHacUsage.HAC_NOT_APPLICABLE);
					// The return code is overwritten as codes are walked, so the last missing or
					// invalid POA found wins. A code without HACs never sets one.
					if (poa.isEmpty()) {
						returnCode = ZentalixGrouperReturnCode.HAC_MISSING_ONE_POA;
					} else if (!poa.equals("Y") && !poa.equals("W")) {
						returnCode = ZentalixGrouperReturnCode.HAC_STATUS_INVALID_POA_INVALID_OR_1;
					}
				}
			}
		}
		if (returnCode != null) {
			// This replaces any final result already present. Its DRG 0 and MDC 0 are
			// placeholders: the final DrgResults step keeps only the return code.
			data = data.toBuilder().withFinalResult(new ZentalixGrouperResult(0, 0, "", "", returnCode)).build();
		}
		return new LinkResult(context.toBuilder().withProcessingData(data).build(), true);
	}

	/**
	 * Flags each procedure that has one of the matched attributes without a prefix, once for each
	 * HAC usage whose value equals the HAC number. Prefixed attributes never mark a procedure.
	 */
	private void markProcedures(List<ZentalixProcedureCode> procedures, Set<Attribute> used, int hacNumber) {
		for (ZentalixProcedureHacUsage usage : ZentalixProcedureHacUsage.values()) {
			if (usage.getHacValue() == hacNumber) {
				procedures.stream()
						.filter(procedure -> used.stream().anyMatch(attribute ->
								attribute.getPrefix() == ZentalixAttributePrefix.NONE && procedure.hasAttribute(attribute)))
						.forEach(procedure -> procedure.getHacUsageFlag().add(usage));
			}
		}
	}
}
