package zentalix.mf.v42000.gov.agency.zentalix.v410.logic;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixMatchedDrgFormula;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixDrgFormulas;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.GroupingContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast.AstContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast.FormulaEvaluator;

/**
 * A step of the initial or the final grouping. The two differ only in which grouping context and
 * MDC list they read and write, and in which secondary diagnoses count.
 */
public abstract class GroupingStep implements Link {

	protected final FormulaDao formulaDao;
	protected final DescriptionDao descriptionDao;
	protected final boolean finalGrouping;

	protected GroupingStep(FormulaDao formulaDao, DescriptionDao descriptionDao, boolean finalGrouping) {
		this.formulaDao = formulaDao;
		this.descriptionDao = descriptionDao;
		this.finalGrouping = finalGrouping;
	}

	protected GroupingContext groupingContext(ProcessingContext context) {
		return finalGrouping ? context.getFinalGroupingContext() : context.getInitialGroupingContext();
	}

	/**
	 * The MDCs this grouping went through; the last is the current one.
	 */
	protected LinkedList<Integer> mdcs(ProcessingContext context) {
		return finalGrouping ? context.getFinalMdc() : context.getInitialMdc();
	}

	/**
	 * Only the context and MDC list of the grouping this step serves are replaced. The other
	 * grouping keeps what the builder copied.
	 */
	protected LinkResult next(ProcessingContext context, GroupingContext grouping, LinkedList<Integer> mdcs) {
		ProcessingContext.ProcessingContextBuilder builder = context.toBuilder();
		if (finalGrouping) {
			builder.withFinalGroupingContext(grouping).withFinalMdc(mdcs);
		} else {
			builder.withInitialGroupingContext(grouping).withInitialMdc(mdcs);
		}
		return new LinkResult(builder.build(), true);
	}

	/**
	 * The first of the MDC's formula rows, in rank order, that the claim satisfies, or the empty
	 * match when none does or the MDC has no rows. A match flags the secondary diagnoses whose
	 * severity the row suppresses, so marking passes them over.
	 */
	protected ZentalixMatchedDrgFormula firstMatch(ProcessingContext context, int mdc) {
		// A null row list is treated like an MDC without rows.
		List<ZentalixDrgFormulas> rows = formulaDao.getAllFormulaRowsByMdc(mdc);
		if (rows != null) {
			// Rows are ranked in a sorted copy, so the DAO's list keeps its order. Rows of equal
			// rank stay in DAO order because sorting an ordered stream is stable.
			for (ZentalixDrgFormulas row : rows.stream().sorted(Comparator.comparingInt(ZentalixDrgFormulas::getRank))
					.toArray(ZentalixDrgFormulas[]::new)) {
				// Each row gets its own context, so attributes matched while a row fails do not
				// carry into the next row or into the match.
				AstContext ast = new AstContext(context.getProcessingData(), mdc, finalGrouping,
						row.getSeveritySuppressionOperand());
				if (FormulaEvaluator.matches(row.getFormula(), context.getSupplierMap(), ast)) {
					// Flags are set, not only raised, on every secondary diagnosis, so a later
					// match clears flags an earlier one set. When no row matches, they stay as the
					// last match left them. The codes are shared, so the other grouping sees these
					// flags too.
					context.getProcessingData().getSdxCodes()
							.forEach(sdx -> sdx.setDowngradeSeverityDueToSuppression(ast.isSeveritySuppressed(sdx)));
					return new ZentalixMatchedDrgFormula(row.getDrg(), row.getMdc(), row.getReRouteMdcId(), ast.getMatches());
				}
			}
		}
		// Also the result when every row fails.
		return new ZentalixMatchedDrgFormula();
	}
}
