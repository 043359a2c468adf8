/*
 * Runs the full GrouperChain, created by createChain over the DataBlob sample tables, on claims
 * written as short strings, and checks initial and final results, return codes and code marks.
 * group parses a claim into a ProcessingData, wraps it in a ProcessingContext and executes the
 * chain. data and drgs read its processing data, with drgs rendering the initial and final DRGs as
 * "initial/final". The last two tests leave the tables aside and check Link.compose ordering and
 * the GroupingContext state rules on their own.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.chain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixMatchedDrgFormula;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGrouperReturnCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGroupingImpact;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixHacUsage;
import zentalix.mf.v42000.gov.agency.zentalix.v390.access.blob.DataBlob;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;

/**
 * The whole chain on the sample tables, and the rules its links rest on.
 */
class GrouperChainTest {

	/**
	 * Groups a claim given as "PDX SEX SDX:POA... +PROC...".
	 */
	private static Link.LinkResult group(String claim) throws Exception {
		// Fields are separated by single spaces. The first is the principal diagnosis and the
		// second the sex as an integer. Every later field is either "+" and a procedure code, or a
		// secondary code with an optional ":POA".
		String[] parts = claim.split(" ");
		List<ZentalixDiagnosisCode> sdxCodes = new ArrayList<>();
		List<ZentalixProcedureCode> procedures = new ArrayList<>();
		for (int i = 2; i < parts.length; i++) {
			if (parts[i].startsWith("+")) {
				procedures.add(new ZentalixProcedureCode(parts[i].substring(1)));
			} else {
				String[] codePoa = parts[i].split(":");
				// A secondary code without a colon gets a null POA, which the HAC test uses to
				// reach HAC_MISSING_ONE_POA.
				sdxCodes.add(new ZentalixDiagnosisCode(codePoa[0], codePoa.length > 1 ? codePoa[1] : null));
			}
		}
		ProcessingData data = ProcessingData.builder().withPdx(new ZentalixDiagnosisCode(parts[0], null))
				.withSex(Integer.parseInt(parts[1])).withSdxCodes(sdxCodes).withProcedures(procedures).build();
		// A new chain is created for every claim and run over a fresh context holding only the
		// processing data.
		return GrouperChain.createChain(DataBlob.getInstance(), 410)
				.execute(ProcessingContext.builder().withProcessingData(data).build());
	}

	private static ProcessingData data(String claim) throws Exception {
		return group(claim).getContext().getProcessingData();
	}

	private static String drgs(String claim) throws Exception {
		ProcessingData data = data(claim);
		return data.getInitialResult().getDrg() + "/" + data.getFinalResult().getDrg();
	}

	@Test
	void groupsAClaimWithAHacIntoDifferentInitialAndFinalDrgs() throws Exception {
		// T8141 with POA N brings in a HAC, so the initial DRG 194 is replaced by 195 in the final
		// grouping.
		ProcessingData data = data("J189 1 T8141:N I10:Y");
		assertEquals(194, data.getInitialResult().getDrg());
		assertEquals("Simple pneumonia and pleurisy with CC", data.getInitialResult().getDrgDescription());
		assertEquals(195, data.getFinalResult().getDrg());
		assertEquals(4, data.getFinalResult().getMdc());
		assertEquals("Diseases of the respiratory system", data.getFinalResult().getMdcDescription());
		assertEquals(ZentalixGrouperReturnCode.OK, data.getFinalResult().getReturnCode());
		assertEquals(ZentalixGroupingImpact.BOTH, data.getPrincipalDx().getDrgImpact());
		ZentalixDiagnosisCode hacCode = data.getSdxCodes().get(0);
		assertEquals(ZentalixHacUsage.HAC_CRITERIA_MET, hacCode.getHacs().get(0).getHacStatus());
		assertEquals("Surgical site infection", hacCode.getHacs().get(0).getDescription());
		assertTrue(hacCode.isInitialMarked());
		assertFalse(data.getSdxCodes().get(1).isInitialMarked());
	}

	@Test
	void severityRowsAreTriedInRankOrderAndExclusionsDropTheSeverity() throws Exception {
		// With no secondary code the result is 195. E871 raises it to 194. Adding N179 reaches
		// 193, and only N179 is marked, because one code suffices for that row.
		assertEquals("195/195", drgs("J189 1"));
		assertEquals("194/194", drgs("J189 1 E871:Y"));
		ProcessingData mcc = data("J189 1 E871:Y N179:Y");
		assertEquals(193, mcc.getFinalResult().getDrg());
		assertTrue(mcc.getSdxCodes().get(1).isFinalMarked());
		assertFalse(mcc.getSdxCodes().get(0).isFinalMarked());
		// J690 excludes N179, so only the CC counts.
		assertEquals("195/195", drgs("J690 1 N179:Y"));
		ProcessingData excluded = data("J690 1 N179:Y E871:Y");
		assertEquals(194, excluded.getFinalResult().getDrg());
		assertTrue(excluded.getSdxCodes().get(0).isExcluded());
		assertFalse(excluded.getSdxCodes().get(0).isFinalMarked());
	}

	@Test
	void severitySuppressedCodeDoesNotCountForTheRowAndIsNotMarked() throws Exception {
		// The CC row suppresses the severity of codes on the pleur list, as J90 is.
		assertEquals("195/195", drgs("J189 1 J90:Y"));
		ProcessingData other = data("J189 1 J90:Y E871:Y");
		assertEquals(194, other.getFinalResult().getDrg());
		// J90 stays in the claim with its severity downgraded. E871 alone carries the CC row, to
		// both marks.
		assertTrue(other.getSdxCodes().get(0).isDowngradeSeverityDueToSuppression());
		assertFalse(other.getSdxCodes().get(0).isInitialMarked() || other.getSdxCodes().get(0).isFinalMarked());
		assertTrue(other.getSdxCodes().get(1).isInitialMarked() && other.getSdxCodes().get(1).isFinalMarked());
	}

	@Test
	void twoSigTraumaBodyRegionsGroupToMultipleTraumaAndMarkAtMostTwoCodes() throws Exception {
		// One sig trauma secondary gives 87. A second one, in another body region, moves the claim
		// to 965 in MDC 24. Only one secondary code is marked there, since the principal fills one
		// of the two slots.
		assertEquals("87/87", drgs("S065X0A 1 S36116A:Y"));
		ProcessingData trauma = data("S065X0A 1 S270XXA:Y S36116A:Y");
		assertEquals(965, trauma.getFinalResult().getDrg());
		assertEquals(24, trauma.getFinalResult().getMdc());
		assertTrue(trauma.getPrincipalDx().isInitialMarked() && trauma.getPrincipalDx().isFinalMarked());
		assertTrue(trauma.getSdxCodes().get(0).isInitialMarked() && trauma.getSdxCodes().get(0).isFinalMarked());
		assertFalse(trauma.getSdxCodes().get(1).isInitialMarked() || trauma.getSdxCodes().get(1).isFinalMarked());
	}

	@Test
	void hacAppliesOnlyWithPoaNOrUAndInvalidPoaGivesItsReturnCode() throws Exception {
		// POA U applies the HAC like N does (194 to 195). With Y the HAC is not applicable, the
		// DRG stays 194 and the code stays marked for its severity.
		assertEquals("194/195", drgs("J189 1 T8141:U"));
		ProcessingData present = data("J189 1 T8141:Y");
		assertEquals(194, present.getFinalResult().getDrg());
		assertEquals(ZentalixHacUsage.HAC_NOT_APPLICABLE, present.getSdxCodes().get(0).getHacs().get(0).getHacStatus());
		assertTrue(present.getSdxCodes().get(0).isFinalMarked());
		ProcessingData invalid = data("J189 1 T8141:1");
		assertEquals(ZentalixGrouperReturnCode.HAC_STATUS_INVALID_POA_INVALID_OR_1, invalid.getFinalResult().getReturnCode());
		assertEquals(ZentalixGrouperReturnCode.OK, invalid.getInitialResult().getReturnCode());
		// With that return code the principal diagnosis keeps its initial marks only.
		assertFalse(invalid.getPrincipalDx().isFinalMarked());
		assertEquals(ZentalixGrouperReturnCode.HAC_MISSING_ONE_POA, data("J189 1 T8141").getFinalResult().getReturnCode());
	}

	@Test
	void preMdcRerouteClusterAndSexChangeTheDrg() throws Exception {
		// 5A1955Z sends the claim to DRG 4 in MDC 0 despite the CC. 02HK3JZ reroutes it to 242 in
		// MDC 5. Hip procedure 0SRB0JZ alone gives 470; with 0SR90JZ they form cluster BILATHIP
		// and give 461. C799 groups by sex: 715 for 1, 754 for 2.
		ProcessingData preMdc = data("J189 1 E871:Y +5A1955Z");
		assertEquals(4, preMdc.getFinalResult().getDrg());
		assertEquals(0, preMdc.getFinalResult().getMdc());
		assertTrue(preMdc.getProcedureCodes().get(0).isFinalMarked());
		ProcessingData rerouted = data("J189 1 +02HK3JZ");
		assertEquals(242, rerouted.getFinalResult().getDrg());
		assertEquals(5, rerouted.getFinalResult().getMdc());
		assertEquals("470/470", drgs("M1611 1 +0SRB0JZ"));
		ProcessingData cluster = data("M1611 1 +0SR90JZ +0SRB0JZ");
		assertEquals(461, cluster.getFinalResult().getDrg());
		assertEquals(Set.of("BILATHIP"), cluster.getProcedureCodes().get(1).getClusterIds());
		assertTrue(cluster.getProcedureCodes().get(1).isFinalMarked());
		assertEquals("715/715", drgs("C799 1"));
		assertEquals("754/754", drgs("C799 2"));
	}

	@Test
	void unknownCodes() throws Exception {
		// An unknown principal diagnosis stops the chain with INVALID_PDX. An unknown secondary
		// code ends with no attributes and leaves the DRG at 195, the same as with no secondary
		// code.
		Link.LinkResult unknownPdx = group("ZZZ99 1 E871:Y");
		assertFalse(unknownPdx.continueProcessing());
		assertEquals(ZentalixGrouperReturnCode.INVALID_PDX,
				unknownPdx.getContext().getProcessingData().getFinalResult().getReturnCode());
		ProcessingData unknownSdx = data("J189 1 ZZZ99:Y");
		assertEquals(195, unknownSdx.getFinalResult().getDrg());
		assertTrue(unknownSdx.getSdxCodes().get(0).getAttributes().isEmpty());
	}

	@Test
	void composeRunsBeforeFirstAndStopsWhenItSaysSo() throws Exception {
		List<String> ran = new ArrayList<>();
		Link first = context -> {
			ran.add("first");
			return new Link.LinkResult(context, false);
		};
		Link second = context -> {
			ran.add("second");
			return new Link.LinkResult(context, true);
		};
		// second.compose(first) runs first before second. Since first returns false, second never
		// runs and the composed result stops.
		assertFalse(second.compose(first).execute(ProcessingContext.builder().build()).continueProcessing());
		assertEquals(List.of("first"), ran);
		// first.compose(second) runs second and then first, so the shared log grows by "second"
		// and "first".
		first.compose(second).execute(ProcessingContext.builder().build());
		assertEquals(List.of("first", "second", "first"), ran);
	}

	@Test
	void groupingContextStatesDecideTheMatchAndTheReroute() {
		// A pre-MDC match is expected to need a reroute until a reroute match is added. Once one
		// is added, the reroute match supplies the DRG: 242 here.
		ZentalixMatchedDrgFormula pre = new ZentalixMatchedDrgFormula(0, 4, 5, Set.of(new Attribute("cardproc")));
		ZentalixMatchedDrgFormula pdx = new ZentalixMatchedDrgFormula(195, 4, 0, Set.of());
		GroupingContext empty = GroupingContext.builder().build();
		assertFalse(empty.needReroute());
		assertTrue(empty.getMatch().isEmpty());
		// A context with no match counts as having a different DRG even from itself.
		assertTrue(empty.differentDrgs(empty));
		GroupingContext preState = GroupingContext.builder().withPreMatch(pre).build();
		assertTrue(preState.needReroute());
		assertEquals(pre, preState.getMatch());
		ZentalixMatchedDrgFormula reroute = new ZentalixMatchedDrgFormula(242, 5, 0, Set.of());
		GroupingContext rerouted = preState.toBuilder().withRerouteMatch(reroute).build();
		assertFalse(rerouted.needReroute());
		assertEquals(242, rerouted.getMatchDrg());
		GroupingContext done = GroupingContext.builder().withPdxMatch(pdx).build();
		assertEquals(195, done.getMatchDrg());
		assertFalse(done.needReroute());
		assertTrue(done.differentDrgs(rerouted));
		// Two contexts holding the same principal diagnosis match report no DRG difference,
		// whereas 195 against the rerouted 242 does.
		assertFalse(done.differentDrgs(GroupingContext.builder().withPdxMatch(pdx).build()));
	}
}
