package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixSeverity;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast.AstContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.ast.node.type.NodeSupplier;
import zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.lexer.drg.DrgLexerToken;

/**
 * Fills the supplier map, keyed by operand prefix: PDX operands hold when the principal diagnosis
 * has the list, SDX when a counted secondary diagnosis has it, ANY when either does. Operands
 * without prefix name a severity (MCC or CC: a counted secondary diagnosis of that severity that is
 * neither excluded nor suppressed by the formula row), or else a list that a procedure unsuppressed
 * in the MDC, or a cluster, has, or a DX category of the principal or a counted secondary diagnosis.
 */
public class SupplierSetup implements Link {

	@Override
	public LinkResult execute(ProcessingContext context) {
		Map<String, NodeSupplier<DrgLexerToken, AstContext>> supplierMap = new HashMap<>();
		// PDX and SDX operands test the list name only. The prefix just chooses which diagnoses
		// are looked at.
		supplierMap.put(ZentalixAttributePrefix.PDX.name(), token -> operand(token, ast -> isOnPdx(ast, token)));
		supplierMap.put(ZentalixAttributePrefix.SDX.name(), token -> operand(token, ast -> isOnSdx(ast, token)));
		supplierMap.put(ZentalixAttributePrefix.ANY.name(),
				token -> operand(token, ast -> isOnPdx(ast, token) || isOnSdx(ast, token)));
		supplierMap.put(ZentalixAttributePrefix.NONE.name(), token -> operand(token, ast -> {
			String listName = token.getListName();
			// MCC and CC are severities compared by enum name, so these operands must be written
			// in upper case.
			if (listName.equals(ZentalixSeverity.MCC.name()) || listName.equals(ZentalixSeverity.CC.name())) {
				return ast.getSdxCodes().stream()
						.anyMatch(sdx -> !sdx.isExcluded() && !ast.isSeveritySuppressed(sdx)
								&& sdx.getSeverity().name().equals(listName));
			}
			ProcessingData data = ast.getProcessingData();
			// Procedures and clusters are tested by list name, diagnoses by the full attribute.
			// The latter finds the bare DX category copies that SdxAttributeProcessor adds.
			return data.getProcedureCodes().stream()
					.anyMatch(procedure -> !procedure.getMdcSuppression().get(ast.getMdc()) && procedure.hasAttribute(listName))
					|| data.getClusters().stream().anyMatch(cluster -> cluster.hasAttribute(listName))
					|| data.getPrincipalDx().hasAttribute(token.getAttribute())
					|| ast.getSdxCodes().stream().anyMatch(sdx -> sdx.hasAttribute(token.getAttribute()));
		}));
		return new LinkResult(context.toBuilder().withSupplierMap(supplierMap).build(), true);
	}

	/**
	 * A node that records the operand's attribute as matched when the test holds.
	 */
	private static Predicate<AstContext> operand(DrgLexerToken token, Predicate<AstContext> test) {
		// The attribute is recorded whenever the operand holds, even if the formula as a whole
		// then fails.
		return ast -> {
			boolean holds = test.test(ast);
			if (holds) {
				// Matches are only added here, never cleared.
				ast.getMatches().add(token.getAttribute());
			}
			return holds;
		};
	}

	private static boolean isOnPdx(AstContext ast, DrgLexerToken token) {
		return ast.getProcessingData().getPrincipalDx().hasAttribute(token.getListName());
	}

	private static boolean isOnSdx(AstContext ast, DrgLexerToken token) {
		return ast.getSdxCodes().stream().anyMatch(sdx -> sdx.hasAttribute(token.getListName()));
	}
}
