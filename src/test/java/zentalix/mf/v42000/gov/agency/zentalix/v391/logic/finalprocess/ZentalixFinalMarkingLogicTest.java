/*
 * Exercises ZentalixFinalMarkingLogic.finalMarking. Given a matched DRG formula, a ProcessingData
 * and an MDC, it sets final marks and DRG impact on the principal, secondary and procedure codes.
 * Each test builds a claim with the Case fixture, runs it against a match whose DRG and attribute
 * set the test chooses, then reads isFinalMarked and getDrgImpact through assertMarked and
 * assertUnmarked. The rule tests isolate one marking pass at a time: principal diagnosis,
 * unrelated DRG, sig trauma, stents and vessels, procedure tie-breaks, severity and list
 * attributes, and HACs after a DRG change. Unless a test overrides them, the initial and final
 * DRGs are both 247 with an OK return code.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v391.logic.finalprocess;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixHac;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixMatchedDrgFormula;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGrouperReturnCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGroupingImpact;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixHacUsage;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixProcedureHacUsage;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixSeverity;
import zentalix.mf.v42000.gov.agency.zentalix.model.transfer.ZentalixGrouperResult;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;

class ZentalixFinalMarkingLogicTest {

  /**
   * This DRG is used for the match, the initial result and the final result unless a test passes
   * another.
   */
  private static final int DRG = 247;
  /**
   * The MDC passed to finalMarking. Procedure suppression is checked against this value, except
   * where the test shows an unrelated DRG switching to 29.
   */
  private static final int MDC = 5;

  // --- the job ---

  @Test
  void finalMarkingMarksTheCodesTheMatchUsed() {
    ZentalixDiagnosisCode mcc = dx("J96", ZentalixSeverity.MCC);
    ZentalixDiagnosisCode other = dx("E11", ZentalixSeverity.NON_CC);
    ZentalixProcedureCode ptca = proc("027", "ptca");
    // Because ptca already had an INITIAL impact, its final mark turns that into BOTH. The MCC
    // code starts at NONE and so ends with FINAL only.
    ptca.setDrgImpact(ZentalixGroupingImpact.INITIAL);
    ZentalixProcedureCode unused = proc("0B1", "bronch");

    // Only ptca and the severity attribute MCC are matched. The NON_CC diagnosis and the bronch
    // procedure match nothing and stay unmarked.
    ProcessingData out = new Case().sdx(mcc, other).procs(ptca, unused).pproc(ptca)
        .run(DRG, new Attribute("ptca"), new Attribute("MCC"));

    ZentalixDiagnosisCode pdx = out.getPrincipalDx();
    // The principal diagnosis gains both flags and BOTH impact, although the Case never set its
    // initial mark.
    assertTrue(pdx.isInitialMarked() && pdx.isFinalMarked());
    assertEquals(ZentalixGroupingImpact.BOTH, pdx.getDrgImpact());
    assertMarked(out.getSdxCodes().get(0), ZentalixGroupingImpact.FINAL);
    assertEquals(new Attribute("MCC"), mcc.getAttributeMarkedFor());
    assertUnmarked(other);
    assertMarked(out.getProcedureCodes().get(0), ZentalixGroupingImpact.BOTH);
    assertUnmarked(unused);
  }

  // --- rules ---

  @Test
  void principalDxIsMarkedUnlessFinalResultCarriesABlockingReturnCode() {
    // Each of these final return codes keeps the principal diagnosis entirely unmarked, with NONE
    // impact.
    for (ZentalixGrouperReturnCode rc : Arrays.asList(
        ZentalixGrouperReturnCode.INVALID_DISCHARGE_STATUS,
        ZentalixGrouperReturnCode.HAC_MISSING_ONE_POA,
        ZentalixGrouperReturnCode.HAC_STATUS_INVALID_MULT_HACS_POA_NOT_Y_W,
        ZentalixGrouperReturnCode.HAC_STATUS_INVALID_POA_INVALID_OR_1,
        ZentalixGrouperReturnCode.HAC_STATUS_INVALID_POA_N_OR_U)) {
      ZentalixDiagnosisCode pdx = new Case().returnCode(rc).run(DRG).getPrincipalDx();
      assertFalse(pdx.isInitialMarked(), rc.name());
      assertFalse(pdx.isFinalMarked(), rc.name());
      assertEquals(ZentalixGroupingImpact.NONE, pdx.getDrgImpact(), rc.name());
    }
    // UNGROUPABLE does not block, and neither does a missing final result.
    for (ZentalixGrouperReturnCode rc :
        Arrays.asList(ZentalixGrouperReturnCode.UNGROUPABLE, null)) {
      Case c = new Case();
      // For the null case the whole final result is null, not a result carrying a null code.
      c.finalResult = rc == null ? null : result(DRG, rc);
      ZentalixDiagnosisCode pdx = c.run(DRG).getPrincipalDx();
      assertTrue(pdx.isInitialMarked() && pdx.isFinalMarked(), String.valueOf(rc));
      assertEquals(ZentalixGroupingImpact.BOTH, pdx.getDrgImpact(), String.valueOf(rc));
    }
  }

  @Test
  void unrelatedDrgClearsFinalFlagsAndSuppressesInMdc29() {
    ZentalixDiagnosisCode sdx = dx("E11", ZentalixSeverity.NON_CC);
    sdx.setInitialMarked(true);
    sdx.setFinalMarked(true);
    sdx.setDrgImpact(ZentalixGroupingImpact.BOTH);
    ZentalixProcedureCode earlier = proc("0B1", "bronch");
    earlier.setFinalMarked(true);
    earlier.setDrgImpact(ZentalixGroupingImpact.FINAL);
    ZentalixProcedureCode in29 = proc("0A", "ptca");
    // Sets the suppression bit for MDC 29 only, so this procedure counts as suppressed only where
    // MDC 29 is the one checked.
    in29.getMdcSuppression().set(29);
    ZentalixProcedureCode free = proc("0C", "ptca");

    // DRG 981 is handled as unrelated. Earlier final marks are cleared: the secondary diagnosis
    // falls back from BOTH to INITIAL, and the bronch procedure falls back to NONE. Suppression is
    // then checked in MDC 29, so in29 is skipped and free takes the ptca list.
    new Case().sdx(sdx).procs(earlier, in29, free).run(981, new Attribute("ptca"));

    assertFalse(sdx.isFinalMarked());
    assertEquals(ZentalixGroupingImpact.INITIAL, sdx.getDrgImpact());
    assertUnmarked(earlier);
    assertUnmarked(in29);
    assertMarked(free, ZentalixGroupingImpact.FINAL);
    // a related drg keeps earlier marks and suppresses in the given mdc only
    earlier = proc("0B1", "bronch");
    earlier.setFinalMarked(true);
    in29 = proc("0A", "ptca");
    in29.getMdcSuppression().set(29);
    free = proc("0C", "ptca");
    // With DRG 247 the check is in MDC 5. in29 is not suppressed there and comes first in the
    // list, so it takes ptca and free stays unmarked.
    new Case().procs(earlier, in29, free).run(DRG, new Attribute("ptca"));
    assertTrue(earlier.isFinalMarked());
    assertMarked(in29, ZentalixGroupingImpact.FINAL);
    assertUnmarked(free);
  }

  @Test
  void sigTraumaMarksAtMostTwoCodesWithTheSigTraumaPrincipalFirst() {
    Attribute sthead = new Attribute("sthead");
    ZentalixDiagnosisCode pdx = trauma("S06");
    ZentalixDiagnosisCode s1 = trauma("S1");
    ZentalixDiagnosisCode s2 = trauma("S2");
    Case c = new Case().sdx(s1, s2);
    c.pdx = pdx;
    // Both attributes are sig trauma ones. The match is kept in a variable so the test can see
    // afterwards that the marking removed them.
    ZentalixMatchedDrgFormula match = match(DRG, sthead, new Attribute("stchest"));
    // the blocking return code leaves the pdx to the sig trauma marking alone
    c.returnCode(ZentalixGrouperReturnCode.HAC_MISSING_ONE_POA).run(match);
    // The principal diagnosis counts as one of the two codes, so only s1 joins it. The pdx gets
    // FINAL through the sig trauma pass without an initial mark.
    assertMarked(pdx, ZentalixGroupingImpact.FINAL);
    assertFalse(pdx.isInitialMarked());
    assertMarked(s1, ZentalixGroupingImpact.FINAL);
    assertUnmarked(s2);
    assertTrue(match.getMatchedAttributes().isEmpty());

    s1 = trauma("S1");
    s2 = trauma("S2");
    ZentalixDiagnosisCode s3 = trauma("S3");
    // The default principal diagnosis is not sig trauma, so the two marks both go to secondary
    // codes, taken in list order.
    new Case().sdx(s1, s2, s3).run(DRG, sthead);
    assertMarked(s1, ZentalixGroupingImpact.FINAL);
    assertMarked(s2, ZentalixGroupingImpact.FINAL);
    assertUnmarked(s3);

    // no sig trauma attribute matched: the secondary codes stay unmarked
    s1 = trauma("S1");
    new Case().sdx(s1).run(DRG, new Attribute("other"));
    assertUnmarked(s1);
  }

  @Test
  void stentAndVesselAttributesMarkFlaggedProceduresAndAreRemoved() {
    ZentalixProcedureCode listedStent = proc("02A", "stent2");
    ZentalixProcedureCode stents4 = proc("02B", "stent2");
    // The stents4 flag lets a procedure qualify for the stent list without carrying the stent2
    // attribute. listedStent carries the attribute but is expected to lose to this flagged code.
    stents4.setStents4(true);
    ZentalixProcedureCode drugStent = proc("02C", "arterial", "nordrugstent");
    ZentalixProcedureCode bareStent = proc("02D", "arterial", "norstent");
    ZentalixProcedureCode listedVessel = proc("02E", "vessel3");
    ZentalixProcedureCode vessels4 = proc("02F");
    vessels4.setVessels4(true);
    // The match carries the stent list, both arterial stent pairs and the vessel list all at once,
    // to show the precedence between them.
    ZentalixMatchedDrgFormula match = match(DRG, new Attribute("stent2"), new Attribute("arterial"),
        new Attribute("nordrugstent"), new Attribute("norstent"), new Attribute("vessel3"));

    // bareStent is made the principal procedure, and it still loses to the drug eluting pair.
    new Case().procs(listedStent, stents4, drugStent, bareStent, listedVessel, vessels4)
        .pproc(bareStent).run(match);

    assertMarked(stents4, ZentalixGroupingImpact.FINAL);
    assertMarked(drugStent, ZentalixGroupingImpact.FINAL);
    assertMarked(vessels4, ZentalixGroupingImpact.FINAL);
    // the drug eluting pair wins over the bare metal one; the later passes no longer see the
    // stent and vessel lists
    assertUnmarked(listedStent);
    assertUnmarked(bareStent);
    assertUnmarked(listedVessel);
    // The stent and vessel attributes are removed from the match once used, leaving nothing for
    // the later passes.
    assertTrue(match.getMatchedAttributes().isEmpty());

    // without the drug eluting list, the bare metal pair is marked
    drugStent = proc("02C", "arterial", "nordrugstent");
    bareStent = proc("02D", "arterial", "norstent");
    // No procedure here has the stent1 attribute or the stents4 flag. Only the arterial and bare
    // metal pair can be satisfied, so it picks bareStent.
    new Case().procs(drugStent, bareStent).run(DRG, new Attribute("stent1"),
        new Attribute("arterial"), new Attribute("norstent"));
    assertUnmarked(drugStent);
    assertMarked(bareStent, ZentalixGroupingImpact.FINAL);
  }

  @Test
  void oneProcedureCoveringAllProcedureAttributesWinsFirstPositionFirst() {
    // Both "both" and "firstPos" cover every procedure attribute. The principal procedure covers
    // only "a", so it cannot win this pass despite being principal.
    ZentalixProcedureCode both = proc("0A", "a", "b");
    ZentalixProcedureCode firstPos = proc("0B", "a", "b");
    firstPos.setFirstPosition(true);
    ZentalixProcedureCode principal = proc("0C", "a");
    Attribute[] attrs = {new Attribute("a"), new Attribute("b"), new Attribute("MCC"),
        new Attribute(ZentalixAttributePrefix.SDX, "x")};

    // severity and prefixed attributes are not procedure attributes
    new Case().procs(both, firstPos, principal).pproc(principal).run(DRG, attrs);
    assertUnmarked(both);
    assertMarked(firstPos, ZentalixGroupingImpact.FINAL);
    assertUnmarked(principal);

    both = proc("0A", "a", "b");
    firstPos = proc("0B", "a", "b");
    firstPos.setFirstPosition(true);
    firstPos.getMdcSuppression().set(MDC);
    principal = proc("0C", "a");
    // Once firstPos is suppressed in MDC 5, the only other full cover, "both", wins.
    new Case().procs(both, firstPos, principal).pproc(principal).run(DRG, attrs);
    assertMarked(both, ZentalixGroupingImpact.FINAL);
    assertUnmarked(firstPos);
    assertUnmarked(principal);
  }

  @Test
  void perAttributeTieBreaksPreferPrincipalThenFirstUnsuppressedThenCluster() {
    Attribute a = new Attribute("a");
    Attribute c = new Attribute("c");
    ZentalixProcedureCode p1 = proc("01", "a");
    ZentalixProcedureCode p2 = proc("02", "a");
    ZentalixProcedureCode pp = proc("03", "a");
    ZentalixProcedureCode onlyC = proc("04", "c");
    // No procedure covers both "a" and "c", so each attribute is placed separately. Three
    // procedures hold "a" and the principal pp wins among them. "c" has one holder.
    new Case().procs(p1, p2, pp, onlyC).pproc(pp).run(DRG, a, c);
    assertUnmarked(p1);
    assertUnmarked(p2);
    assertMarked(pp, ZentalixGroupingImpact.FINAL);
    assertMarked(onlyC, ZentalixGroupingImpact.FINAL);

    p1 = proc("01", "a");
    p1.getMdcSuppression().set(MDC);
    p2 = proc("02", "a");
    ZentalixProcedureCode p3 = proc("02X", "a");
    pp = proc("03", "a");
    pp.getMdcSuppression().set(MDC);
    // With both p1 and pp suppressed, the first unsuppressed holder in list order, p2, takes "a".
    // p3 also holds "a" but comes later, so it stays unmarked.
    new Case().procs(p1, p2, p3, pp, proc("04", "c")).pproc(pp).run(DRG, a, c);
    assertUnmarked(p1);
    assertMarked(p2, ZentalixGroupingImpact.FINAL);
    assertUnmarked(p3);
    assertUnmarked(pp);

    // no unsuppressed procedure has the list: the members of the first cluster holding it are
    // marked, once a value
    ZentalixProcedureCode suppressed = proc("05", "grp");
    suppressed.getMdcSuppression().set(MDC);
    ZentalixProcedureCode m1 = member("0M", "CL2");
    ZentalixProcedureCode m1Again = member("0M", "CL2");
    ZentalixProcedureCode m2 = member("0N", "CL2");
    ZentalixProcedureCode otherCluster = member("0P", "CL3");
    // Only the suppressed procedure holds "grp" directly. The cluster entries are scanned in
    // order: CL1 lacks "grp", so CL2 is the first to hold it, and CL2's members m1 and m2 are
    // marked. m1Again repeats the value "0M" and is skipped. The CL3 member is left alone.
    new Case().procs(suppressed, m1, m1Again, otherCluster, m2, proc("04", "c"))
        .clusters(proc("CL1", "CL1"), proc("CL2", "CL2", "grp"), proc("CL3", "CL3", "grp"))
        .run(DRG, new Attribute("grp"), c);
    assertUnmarked(suppressed);
    assertMarked(m1, ZentalixGroupingImpact.FINAL);
    assertUnmarked(m1Again);
    assertMarked(m2, ZentalixGroupingImpact.FINAL);
    assertUnmarked(otherCluster);
  }

  @Test
  void revisionListTriesTheCompleteSystemTieBreakerFirst() {
    for (String list : new String[] {"revision", "other"}) {
      ZentalixProcedureCode first = proc("0A", list);
      ZentalixProcedureCode principal = proc("0B", list);
      principal.getMdcSuppression().set(MDC);
      // The principal procedure is suppressed, and a cluster holding the list is present. Only
      // with the "revision" list does that cluster let the suppressed principal win; otherwise the
      // first unsuppressed procedure wins.
      new Case().procs(first, principal, proc("0C", "z")).pproc(principal)
          .clusters(proc("CL1", "CL1", list)).run(DRG, new Attribute(list), new Attribute("z"));
      // only revision lets the principal procedure win while suppressed
      boolean revision = list.equals("revision");
      assertEquals(revision, principal.isFinalMarked(), list);
      assertEquals(!revision, first.isFinalMarked(), list);
    }
    // without a cluster holding the list, the generic rules apply
    ZentalixProcedureCode first = proc("0A", "revision");
    ZentalixProcedureCode principal = proc("0B", "revision");
    principal.getMdcSuppression().set(MDC);
    // Cluster CL1 here lacks the list, so the revision path does not apply and first, the
    // unsuppressed holder, takes it.
    new Case().procs(first, principal, proc("0C", "z")).pproc(principal)
        .clusters(proc("CL1", "CL1")).run(DRG, new Attribute("revision"), new Attribute("z"));
    assertMarked(first, ZentalixGroupingImpact.FINAL);
    assertUnmarked(principal);
  }

  @Test
  void severityAttributeMarksOneEligibleCodeOfThatSeverity() {
    ZentalixDiagnosisCode withHac = dx("T81", ZentalixSeverity.MCC);
    withHac.setHacs(List.of(hac(5, ZentalixHacUsage.HAC_CRITERIA_MET)));
    ZentalixDiagnosisCode excluded = dx("A1", ZentalixSeverity.MCC);
    excluded.setExcluded(true);
    ZentalixDiagnosisCode downgraded = dx("A2", ZentalixSeverity.MCC);
    downgraded.setDowngradeSeverityDueToSuppression(true);
    ZentalixDiagnosisCode nonCc = dx("A0", ZentalixSeverity.NON_CC);
    ZentalixDiagnosisCode mcc = dx("A4", ZentalixSeverity.MCC, "x");
    ZentalixDiagnosisCode cc = dx("A3", ZentalixSeverity.CC);
    ZentalixDiagnosisCode mcc2 = dx("A5", ZentalixSeverity.MCC);
    ZentalixDiagnosisCode x = dx("A6", ZentalixSeverity.NON_CC, "x");

    // The skipped MCC codes each fail a different check: a HAC with criteria met, the excluded
    // flag, or a severity downgraded by suppression. A4 is the first eligible MCC, so MCC goes to
    // it, even though it also holds x. mcc2 is then not needed, CC goes to A3, and the x list
    // moves on to A6.
    new Case().sdx(withHac, excluded, downgraded, nonCc, mcc, cc, mcc2, x).run(DRG,
        new Attribute("MCC"), new Attribute("CC"), new Attribute(ZentalixAttributePrefix.SDX, "x"));

    assertUnmarked(withHac);
    assertUnmarked(excluded);
    assertUnmarked(downgraded);
    assertUnmarked(nonCc);
    // the mcc code takes only its severity, leaving the list to the next code having it
    assertMarked(mcc, ZentalixGroupingImpact.FINAL);
    assertEquals(new Attribute("MCC"), mcc.getAttributeMarkedFor());
    assertMarked(cc, ZentalixGroupingImpact.FINAL);
    assertEquals(new Attribute("CC"), cc.getAttributeMarkedFor());
    assertUnmarked(mcc2);
    assertMarked(x, ZentalixGroupingImpact.FINAL);
  }

  @Test
  void listAttributesMarkOneCodeEachAndSkipWhatThePrincipalSatisfies() {
    Attribute sdxX = new Attribute(ZentalixAttributePrefix.SDX, "x");
    Attribute sdxW = new Attribute(ZentalixAttributePrefix.SDX, "w");
    Attribute anyY = new Attribute(ZentalixAttributePrefix.ANY, "y");
    ZentalixDiagnosisCode xw = dx("B1", ZentalixSeverity.NON_CC, "x", "w");
    ZentalixDiagnosisCode x = dx("B2", ZentalixSeverity.NON_CC, "x");
    ZentalixDiagnosisCode w = dx("B3", ZentalixSeverity.NON_CC, "w");
    ZentalixDiagnosisCode y = dx("B4", ZentalixSeverity.NON_CC, "y");
    Case c = new Case().sdx(xw, x, w, y);
    // Giving the principal a PDX "y" lets it satisfy the ANY "y" attribute, so no secondary code
    // is marked for it.
    c.pdx.getAttributes().add(new Attribute(ZentalixAttributePrefix.PDX, "y"));
    c.run(DRG, sdxX, sdxW, anyY);

    // a code takes one attribute (w sorts first), each attribute marks one code
    assertMarked(xw, ZentalixGroupingImpact.FINAL);
    assertEquals(sdxW, xw.getAttributeMarkedFor());
    assertMarked(x, ZentalixGroupingImpact.FINAL);
    assertEquals(sdxX, x.getAttributeMarkedFor());
    // w stays unmarked because sdxW was already taken by xw. y stays unmarked because the
    // principal met the ANY attribute.
    assertUnmarked(w);
    assertUnmarked(y);

    y = dx("B4", ZentalixSeverity.NON_CC, "y");
    // Here the default principal lacks "y", so the secondary code y is marked for the ANY
    // attribute.
    new Case().sdx(y).run(DRG, anyY);
    assertMarked(y, ZentalixGroupingImpact.FINAL);
  }

  @Test
  void changedDrgMarksHacDiagnosesAndImpactsTheirProcedures() {
    // 248 differs from the final DRG, so the HAC pass runs. 247 equals it, so the HAC pass leaves
    // everything as it was.
    for (int initialDrg : new int[] {DRG + 1, DRG}) {
      boolean changed = initialDrg != DRG;
      ZentalixDiagnosisCode met = dx("T81", ZentalixSeverity.NON_CC);
      met.setHacs(List.of(hac(5, ZentalixHacUsage.HAC_CRITERIA_MET)));
      met.setDrgImpact(ZentalixGroupingImpact.INITIAL);
      ZentalixDiagnosisCode notMet = dx("T82", ZentalixSeverity.NON_CC);
      notMet.setHacs(List.of(hac(6, ZentalixHacUsage.HAC_CRITERIA_NOT_MET)));
      ZentalixProcedureCode used = hacProc("0H", ZentalixProcedureHacUsage.HAC_05);
      ZentalixProcedureCode usedSuppressed = hacProc("0I", ZentalixProcedureHacUsage.HAC_05);
      usedSuppressed.getMdcSuppression().set(MDC);
      ZentalixProcedureCode notMetHac = hacProc("0J", ZentalixProcedureHacUsage.HAC_06);

      // After a change, the criteria-met HAC diagnosis goes from INITIAL to BOTH. The HAC_05
      // procedure gains FINAL impact without a final mark. The copy suppressed in MDC 5 and the
      // HAC_06 procedure, whose HAC is not met, stay untouched.
      new Case().sdx(met, notMet).procs(used, usedSuppressed, notMetHac).initialDrg(initialDrg)
          .run(DRG);

      assertEquals(changed, met.isFinalMarked());
      assertEquals(changed ? ZentalixGroupingImpact.BOTH : ZentalixGroupingImpact.INITIAL,
          met.getDrgImpact());
      assertUnmarked(notMet);
      assertFalse(used.isFinalMarked());
      assertEquals(changed ? ZentalixGroupingImpact.FINAL : ZentalixGroupingImpact.NONE,
          used.getDrgImpact());
      assertUnmarked(usedSuppressed);
      assertUnmarked(notMetHac);
    }
  }

  @Test
  void impactMarkingGivesBothAfterAnInitialImpactElseFinal() {
    // impactMarking maps INITIAL and BOTH to BOTH. Every other value, null included, becomes
    // FINAL.
    ZentalixFinalMarkingLogic logic = new ZentalixFinalMarkingLogic();
    assertEquals(ZentalixGroupingImpact.BOTH, logic.impactMarking(ZentalixGroupingImpact.INITIAL));
    assertEquals(ZentalixGroupingImpact.BOTH, logic.impactMarking(ZentalixGroupingImpact.BOTH));
    assertEquals(ZentalixGroupingImpact.FINAL, logic.impactMarking(ZentalixGroupingImpact.FINAL));
    assertEquals(ZentalixGroupingImpact.FINAL, logic.impactMarking(ZentalixGroupingImpact.NONE));
    assertEquals(ZentalixGroupingImpact.FINAL, logic.impactMarking(null));
  }

  // --- helpers ---

  private static final class Case {
    ZentalixDiagnosisCode pdx = dx("I21", ZentalixSeverity.NON_CC);
    List<ZentalixDiagnosisCode> sdx = new ArrayList<>();
    List<ZentalixProcedureCode> procs = new ArrayList<>();
    List<ZentalixProcedureCode> clusters = new ArrayList<>();
    /**
     * A null principal procedure means the claim has none; only tests that call pproc set one.
     */
    ZentalixProcedureCode pproc;
    int initialDrg = DRG;
    ZentalixGrouperResult finalResult = result(DRG, ZentalixGrouperReturnCode.OK);

    Case sdx(ZentalixDiagnosisCode... codes) {
      sdx = new ArrayList<>(Arrays.asList(codes));
      return this;
    }

    Case procs(ZentalixProcedureCode... codes) {
      procs = new ArrayList<>(Arrays.asList(codes));
      return this;
    }

    Case clusters(ZentalixProcedureCode... codes) {
      clusters = new ArrayList<>(Arrays.asList(codes));
      return this;
    }

    Case pproc(ZentalixProcedureCode code) {
      pproc = code;
      return this;
    }

    Case initialDrg(int drg) {
      initialDrg = drg;
      return this;
    }

    Case returnCode(ZentalixGrouperReturnCode rc) {
      finalResult = result(DRG, rc);
      return this;
    }

    /**
     * The matched attributes are wrapped into a formula for the given DRG in MDC 5.
     */
    ProcessingData run(int drg, Attribute... matched) {
      return run(match(drg, matched));
    }

    /**
     * A new ProcessingData and a new logic object are built on every run. The tests read marks
     * both from the returned data and from the code objects they passed in.
     */
    ProcessingData run(ZentalixMatchedDrgFormula match) {
      ProcessingData data = ProcessingData.builder().withPdx(pdx).withSdxCodes(sdx)
          .withProcedures(procs).withClusters(clusters).withPrincipalProcedure(pproc)
          .withInitialResult(result(initialDrg, ZentalixGrouperReturnCode.OK))
          .withFinalResult(finalResult).build();
      return new ZentalixFinalMarkingLogic().finalMarking(match, data, MDC);
    }
  }

  private static ZentalixMatchedDrgFormula match(int drg, Attribute... matched) {
    // The attributes go into a mutable HashSet because the marking removes the ones it consumes;
    // the sig trauma and stent tests check for that removal.
    return new ZentalixMatchedDrgFormula(drg, MDC, 0, new HashSet<>(Arrays.asList(matched)));
  }

  private static ZentalixGrouperResult result(int drg, ZentalixGrouperReturnCode rc) {
    return new ZentalixGrouperResult(drg, MDC, "drg", "mdc", rc);
  }

  private static ZentalixDiagnosisCode dx(String value, ZentalixSeverity severity,
      String... lists) {
    // Every test diagnosis gets "Y" as its second argument, the slot the chain test fills from the
    // text after the colon.
    ZentalixDiagnosisCode code = new ZentalixDiagnosisCode(value, "Y");
    code.setSeverity(severity);
    for (String list : lists) {
      code.getAttributes().add(new Attribute(list));
    }
    return code;
  }

  private static ZentalixDiagnosisCode trauma(String value) {
    ZentalixDiagnosisCode code = dx(value, ZentalixSeverity.NON_CC);
    code.setSigTrauma(true);
    return code;
  }

  private static ZentalixProcedureCode proc(String value, String... lists) {
    ZentalixProcedureCode code = new ZentalixProcedureCode(value);
    for (String list : lists) {
      code.getAttributes().add(new Attribute(list));
    }
    return code;
  }

  private static ZentalixProcedureCode member(String value, String clusterId) {
    ZentalixProcedureCode code = proc(value);
    code.getClusterIds().add(clusterId);
    return code;
  }

  private static ZentalixProcedureCode hacProc(String value, ZentalixProcedureHacUsage usage) {
    ZentalixProcedureCode code = proc(value);
    code.getHacUsageFlag().add(usage);
    return code;
  }

  private static ZentalixHac hac(int number, ZentalixHacUsage status) {
    ZentalixHac hac = new ZentalixHac();
    hac.setHacNumber(number);
    hac.setHacStatus(status);
    return hac;
  }

  private static void assertMarked(ZentalixCode code, ZentalixGroupingImpact impact) {
    assertTrue(code.isFinalMarked(), code.getValue() + " final marked");
    assertEquals(impact, code.getDrgImpact(), code.getValue() + " impact");
  }

  /**
   * NONE impact is required as well as a cleared flag, so a code keeping an initial impact fails
   * this check.
   */
  private static void assertUnmarked(ZentalixCode code) {
    assertFalse(code.isFinalMarked(), code.getValue() + " not final marked");
    assertEquals(ZentalixGroupingImpact.NONE, code.getDrgImpact(), code.getValue() + " impact");
  }
}
