/*
 * Tests FormulaEvaluator.matches against one fixed claim: a principal diagnosis, a CC and an MCC
 * secondary code, and one procedure. Formulas are checked for operator precedence, negation and
 * grouping, for which attributes a true formula records in its AstContext, for how exclusion, HACs
 * and MDC suppression change what counts, and for rejection of malformed input. JUnit creates a
 * new instance for each test method by default, so the mutations in one test do not carry into the
 * others.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixHac;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixHacUsage;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixSeverity;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess.SupplierSetup;
import zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.ast.node.type.NodeSupplier;
import zentalix.mf.v42000.gov.agency.zentalix.v410.utility.farser.lexer.drg.DrgLexerToken;

/**
 * Formula evaluation with the suppliers the chain sets up.
 */
class FormulaEvaluatorTest {

	/**
	 * Built once by running the SupplierSetup chain step on an empty ProcessingContext. Every test
	 * shares it and none changes it.
	 */
	private static final Map<String, NodeSupplier<DrgLexerToken, AstContext>> SUPPLIERS =
			new SupplierSetup().execute(ProcessingContext.builder().build()).getContext().getSupplierMap();

	/**
	 * Each code() list becomes an SDX-prefixed attribute. The principal code has no POA value.
	 */
	private final ZentalixDiagnosisCode pdx = code("J189", null, ZentalixSeverity.NON_CC, "pneum");
	private final ZentalixDiagnosisCode cc = code("E871", "Y", ZentalixSeverity.CC, "fluid");
	/**
	 * The MCC code gets no attribute lists, so it can only match by severity.
	 */
	private final ZentalixDiagnosisCode mcc = code("N179", "Y", ZentalixSeverity.MCC);
	private final ZentalixProcedureCode procedure = new ZentalixProcedureCode("0SR90JZ");
	private final ProcessingData data = ProcessingData.builder().withPdx(pdx).withSdxCodes(List.of(cc, mcc))
			.withProcedures(List.of(procedure)).build();

	private static ZentalixDiagnosisCode code(String value, String poa, ZentalixSeverity severity, String... lists) {
		ZentalixDiagnosisCode code = new ZentalixDiagnosisCode(value, poa);
		code.setSeverity(severity);
		for (String list : lists) {
			code.getAttributes().add(new Attribute(ZentalixAttributePrefix.SDX, list));
		}
		return code;
	}

	/**
	 * The match is returned, and the context records what matched as a side effect.
	 */
	private boolean holds(String formula, AstContext context) {
		return FormulaEvaluator.matches(formula, SUPPLIERS, context);
	}

	@Test
	void precedenceNegationAndMatchedAttributes() {
		AstContext context = new AstContext(data, 4, false);
		assertTrue(holds("PDX:pneum & MCC | CC", context));
		// CC is missing from the set although the CC code would match, so the right side of | is
		// not recorded once the left side holds.
		assertEquals(Set.of(new Attribute(ZentalixAttributePrefix.PDX, "pneum"), new Attribute("MCC")), context.getMatches());
		// ~ binds tighter than &, and what a failed part matched is taken back.
		AstContext failed = new AstContext(data, 4, false);
		assertFalse(holds("PDX:pneum & ~SDX:fluid", failed));
		assertTrue(failed.getMatches().isEmpty());
		AstContext grouped = new AstContext(data, 4, false);
		// SDX:fluid holds and ANY:none fails, so the group is false and its negation true. Only
		// the ANY:fluid match survives.
		assertTrue(holds("~(SDX:fluid & ANY:none) & ANY:fluid", grouped));
		assertEquals(Set.of(new Attribute(ZentalixAttributePrefix.ANY, "fluid")), grouped.getMatches());
	}

	@Test
	void severityExclusionHacAndSuppressionDecideWhatCounts() {
		// Excluding the only MCC code makes MCC false.
		mcc.setExcluded(true);
		assertFalse(holds("MCC", new AstContext(data, 4, false)));
		ZentalixHac hac = new ZentalixHac();
		hac.setHacStatus(ZentalixHacUsage.HAC_CRITERIA_MET);
		cc.setHacs(List.of(hac));
		assertTrue(holds("CC", new AstContext(data, 4, false)));
		// With the third argument true, the CC code no longer counts, either by severity or
		// through its fluid attribute.
		assertFalse(holds("CC | SDX:fluid", new AstContext(data, 4, true)));
		procedure.getAttributes().add(new Attribute("hipr"));
		// Suppression bit 8 hides hipr when the second argument is 8 but not when it is 4.
		procedure.getMdcSuppression().set(8);
		assertTrue(holds("hipr", new AstContext(data, 4, false)));
		assertFalse(holds("hipr", new AstContext(data, 8, false)));
	}

	@Test
	void malformedFormulasThrow() {
		AstContext context = new AstContext(data, 4, false);
		for (String formula : new String[] {"PDX:pneum &", "(CC", "CC)", "CC $ MCC", "XYZ:pneum", "ONLY:incident", ""}) {
			// Passing the formula as the message names the failing case.
			assertThrows(IllegalArgumentException.class, () -> holds(formula, context), formula);
		}
	}
}
