package zentalix.mf.v42000.gov.agency.zentalix.v391.logic.finalprocess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixSourceLogicLists;
import zentalix.mf.v42000.gov.agency.zentalix.model.transfer.ZentalixGrouperResult;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 *  this class is responsible for the final marking of the codes
 *
 */

public class ZentalixFinalMarkingLogic implements Link {

  /**
   * Matched drgs that cause the final flag reset and the mdc 29 override in finalMarking.
   */
  private static final Set<Integer> UNRELATED_DRGS =
      new HashSet<>(Arrays.asList(981, 982, 983, 987, 988, 989));

  // list names that use the complete system tie breaker
  private static final Set<String> COMPLETE_SYSTEM =
      new HashSet<>(Collections.singletonList("revision"));

  /**
   * The final marking stage of the chain: marks the codes that the final match used, in the MDC of
   * the final result.
   */
  @Override
  public LinkResult execute(ProcessingContext context) {
    ProcessingData processingData = context.getProcessingData();
    return new LinkResult(context.toBuilder()
      .withProcessingData(finalMarking(context.getFinalGroupingContext().getMatch(), processingData,
          processingData.getFinalResult().getMdc()))
      .build(), true);
  }

  public ProcessingData finalMarking(ZentalixMatchedDrgFormula matchedFormula,
      ProcessingData processingData, int mdcInput) {
    int mdc = mdcInput;
    ZentalixDiagnosisCode principalDx = processingData.getPrincipalDx();
    List<ZentalixDiagnosisCode> sdxCodes = processingData.getSdxCodes();
    List<ZentalixProcedureCode> procedureCodes = processingData.getProcedureCodes();
    List<ZentalixProcedureCode> clusters = processingData.getClusters();
    ZentalixProcedureCode principalProc = processingData.getPrincipalProc();
    ZentalixGrouperResult initialResult = processingData.getInitialResult();
    ZentalixGrouperResult finalResult = processingData.getFinalResult();

    // For a drg in UNRELATED_DRGS, the SDX and procedure final flags are cleared, and mdc 29 is
    // used for every suppression lookup below. The PDX is not reset here.
    if (UNRELATED_DRGS.contains(matchedFormula.getDrg())) {
      sdxCodes.forEach(ZentalixCode::resetFlagsFinal);
      procedureCodes.forEach(ZentalixCode::resetFlagsFinal);
      mdc = 29;
    }

    ZentalixGrouperReturnCode returnCode = null;

    if (finalResult != null) {
      returnCode = finalResult.getReturnCode();
    }

    // The PDX keeps its existing marks when the final result carries one of these return codes. A
    // null final result leaves returnCode null, so the PDX is marked then. markSigTrauma can still
    // final mark the PDX in either case.
    if (!(returnCode == ZentalixGrouperReturnCode.INVALID_DISCHARGE_STATUS
        || returnCode == ZentalixGrouperReturnCode.HAC_MISSING_ONE_POA
        || returnCode == ZentalixGrouperReturnCode.HAC_STATUS_INVALID_MULT_HACS_POA_NOT_Y_W
        || returnCode == ZentalixGrouperReturnCode.HAC_STATUS_INVALID_POA_INVALID_OR_1
        || returnCode == ZentalixGrouperReturnCode.HAC_STATUS_INVALID_POA_N_OR_U)) {

      principalDxMarkingLogic(principalDx);
    }
    // The special functions run before the generic procedure and diagnosis passes. They remove the
    // attributes they handle from the set that getMatchedAttributes returned, and the later passes
    // read that getter again.
    markSpecialFunctionsDiagnosis(matchedFormula.getMatchedAttributes(), sdxCodes, principalDx);
    markSpecialFunctionsProcedure(matchedFormula.getMatchedAttributes(), procedureCodes);
    // procedure marking logic
    if (!procedureCodes.isEmpty()) {
      // initialResult must be non-null here, unlike finalResult above. principalProc is
      // dereferenced whenever a tie break is needed.
      procedureMarkingLogic(matchedFormula, procedureCodes, clusters, mdc, principalProc,
          initialResult.getDrg(), matchedFormula.getDrg(), sdxCodes);
    }
    // diagnosis marking logic
    if (!sdxCodes.isEmpty()) {
      diagnosisMarkingLogic(matchedFormula.getMatchedAttributes(), sdxCodes, principalDx);
    }
    // when the drg changed, mark all the secondary diagnosis HACs and their impact
    if (initialResult.getDrg() != matchedFormula.getDrg()) {
      for (ZentalixDiagnosisCode dxCode : sdxCodes) {
        if (dxCode.hasHacs()) {
          dxCode.setFinalMarked(true);
          dxCode.setDrgImpact(impactMarking(dxCode.getDrgImpact()));
        }
      }
    }
    return processingData.toBuilder()
      .withPdx(principalDx)
      .withSdxCodes(sdxCodes)
      .withProcedures(procedureCodes)
      .withClusters(clusters)
      .withPrincipalProcedure(principalProc)
      .build();
  }

  /**
   * marks the PDX for both the initial and the final grouping.
   *
   * @param pdx the PDX
   */
  private void principalDxMarkingLogic(ZentalixDiagnosisCode pdx) {
    // Set directly rather than through impactMarking, since the PDX counts for both groupings.
    pdx.setDrgImpact(ZentalixGroupingImpact.BOTH);
    pdx.setInitialMarked(true);
    pdx.setFinalMarked(true);
  }


  /**
   * Marks the impact of procedures that are used in a HAC whose criteria were met, when the
   * initial and final drg differ and the procedure is not mdc suppressed.
   *
   * @param initialDrg the initial drg
   * @param finalDrg   the final drg
   * @param procCodes  the procs
   * @param dxCodes    the sdx dxCodes
   * @param mdc        the mdc where the procedure can be suppressed
   */
  private void markProcsThatWereUseInHacFormula(List<ZentalixProcedureCode> procCodes, int initialDrg,
      int finalDrg, List<ZentalixDiagnosisCode> dxCodes, int mdc) {
    // Sets only the impact, not the final marked flag. A procedure counts when the drg changed, it
    // is not suppressed in mdc, and one of its HAC usages names a HAC whose criteria were met on
    // some SDX.
    for (ZentalixProcedureCode procCode : procCodes) {
      if (!procCode.getHacUsageFlag().isEmpty()) {
        if (!(initialDrg == finalDrg)) {
          if (!procCode.getMdcSuppression().get(mdc)) {
            for (ZentalixProcedureHacUsage hac : procCode.getHacUsageFlag()) {
              if (getAllHacNumbersWhereCriteriaIsMet(dxCodes).contains(hac.getHacValue())) {
                // impactMarking is idempotent, so several matching HAC usages give the same
                // result.
                procCode.setDrgImpact(impactMarking(procCode.getDrgImpact()));
              }
            }
          }
        }
      }
    }
  }

  private Set<Integer> getAllHacNumbersWhereCriteriaIsMet(List<ZentalixDiagnosisCode> dxCodes) {
    Set<Integer> hacNumbers = new HashSet<>();
    for (ZentalixDiagnosisCode dxCode : dxCodes) {
      if (!dxCode.getHacs().isEmpty()) {
        for (ZentalixHac hac : dxCode.getHacs()) {
          if (hac.getHacStatus() == ZentalixHacUsage.HAC_CRITERIA_MET) {
            hacNumbers.add(hac.getHacNumber());
          }
        }
      }
    }
    return hacNumbers;
  }

  /**
   * Checks whether at least 2 procedures that are not mdc suppressed have the attribute, in which
   * case the tiebreaker logic is needed.
   *
   * @param attr  the matched attribute.
   * @param procs the procedures.
   * @param mdc   the mdc where the procedure can be suppressed
   * @return true if 2 or more procedures have the attribute
   */
  private boolean multipleProcsHaveSameAttribute(Attribute attr, List<ZentalixProcedureCode> procs,
      int mdc) {
    int counter = 0;
    for (ZentalixProcedureCode proc : procs) {
      if (proc.hasAttribute(attr) && !proc.getMdcSuppression().get(mdc)) {
        counter++;
      }
    }
    // Zero or one unsuppressed procedure with the attribute gives false.
    return counter >= 2;
  }

  /**
   * this will mark the tiebreaker between the principal proc and another proc or the two proc
   * clusters. the rule is this: the principal procedure wins if it has the attribute, otherwise
   * the first procedure with the attribute wins.
   *
   * @param attr           the attribute that was marked.
   * @param procCodes      the list of procedure codes
   * @param clusters       the list of clusters
   * @param principalProc  the principal procedure
   * @param mdc            the int for the mdc where the procedure can be suppressed
   * @return true if algo was implemented and false if not
   */
  private boolean completeSystemTieBreaker(Attribute attr,
      List<ZentalixProcedureCode> procCodes, List<ZentalixProcedureCode> clusters,
      int mdc, ZentalixProcedureCode principalProc) {
    List<ZentalixProcedureCode> procCodesWithAttribute = new ArrayList<>();
    List<ZentalixProcedureCode> clusterCodesWithAttribute = new ArrayList<>();
    for (ZentalixProcedureCode procCode : procCodes) {
      if (procCode.hasAttribute(attr)) {
        if (!procCode.getMdcSuppression().get(mdc)) {
          procCodesWithAttribute.add(procCode);
        }
      }
    }
    for (ZentalixProcedureCode cluster : clusters) {
      if (cluster.hasAttribute(attr)) {
        clusterCodesWithAttribute.add(cluster);
      }
    }
    // Applies only when at least one unsuppressed procedure and at least one cluster have the
    // attribute; otherwise it returns false. The principal procedure is tested for the attribute
    // only, not for suppression.
    if (!(procCodesWithAttribute.isEmpty() || clusterCodesWithAttribute.isEmpty())) {
      if (principalProc.hasAttribute(attr)) {
        principalProc.setDrgImpact(impactMarking(principalProc.getDrgImpact()));
        principalProc.setFinalMarked(true);
        return true;
      } else {
        // Marks only the first unsuppressed procedure with the attribute, then returns.
        for (ZentalixProcedureCode procCode : procCodesWithAttribute) {
          var impact = impactMarking(procCode.getDrgImpact());
          procCode.setFinalMarked(true);
          procCode.setDrgImpact(impact);
          return true;
        }
      }
    }
    return false;
  }

  //this prefers the principal procedure when it has the attribute, is not mdc suppressed and is
  //an operating room procedure; otherwise the first operating room procedure with the attribute
  //is marked.

  private boolean operatingRoomTieBreaking(Attribute attr,
      List<ZentalixProcedureCode> procCodes,
      int mdc, ZentalixProcedureCode principalProc) {
    List<ZentalixProcedureCode> codesWithAttribute = new ArrayList<>();
    for (ZentalixProcedureCode procCode : procCodes) {
      if (procCode.hasAttribute(attr) && !procCode.getMdcSuppression().get(mdc)) {
        codesWithAttribute.add(procCode);
      }
    }

    if (principalProc.hasAttribute(attr) && !principalProc.getMdcSuppression()
        .get(mdc) && principalProc.isOperatingRoomProcedure()) {
      principalProc.setFinalMarked(true);
      principalProc.setDrgImpact(impactMarking(principalProc.getDrgImpact()));
    } else {
      for (ZentalixProcedureCode procCode : codesWithAttribute) {
        if (procCode.isOperatingRoomProcedure()) {
          var impact = impactMarking(procCode.getDrgImpact());
          procCode.setFinalMarked(true);
          procCode.setDrgImpact(impact);
          return true;
        }
      }
    }
    return false;
  }

  //this just grabs the procedure attributes: those without a prefix that are not a severity
  private List<Attribute> getOnlyProcedureAttributes(
      ZentalixMatchedDrgFormula matchedFormula) {
    // Procedure attributes are those with prefix NONE whose list name is not exactly MCC, CC or
    // NON_CC.
    List<Attribute> procAttributes = new ArrayList<>();
    for (Attribute attr : matchedFormula.getMatchedAttributes()) {
      if (attr.getPrefix() == ZentalixAttributePrefix.NONE &&
          !attr.getListName().equals(ZentalixSeverity.MCC.name()) &&
          !attr.getListName().equals(ZentalixSeverity.CC.name()) &&
          !attr.getListName().equals(ZentalixSeverity.NON_CC.name())) {

        procAttributes.add(attr);
      }
    }
    return procAttributes;
  }

  //if one procedure has all the procedure attributes then mark that 1 procedure, preferring a
  //first position procedure, and disregard the other tiebreakers. otherwise, if a cluster has all
  //the attributes, mark the procedures of that cluster.

  private boolean oneProcForAllAttributes(ZentalixMatchedDrgFormula matchedFormula,
      List<ZentalixProcedureCode> procCodes, List<ZentalixProcedureCode> clusterCodes, int mdc) {

    var procAttributes = getOnlyProcedureAttributes(matchedFormula);
    // With no procedure attributes this returns false, and the caller falls back to per-attribute
    // marking.
    if (!procAttributes.isEmpty()) {
      // First position procedures are preferred. The second pass accepts any unsuppressed
      // procedure in list order.
      for (ZentalixProcedureCode procCode : procCodes) {
        if (procCode.isFirstPosition()) {
          if (!procCode.getMdcSuppression().get(mdc)) {
            if (procCode.getAttributes().containsAll(procAttributes)) {
              procCode.setFinalMarked(true);
              procCode.setDrgImpact(impactMarking(procCode.getDrgImpact()));
              return true;
            }
          }
        }
      }
      for (var procCode : procCodes) {
        if (!procCode.getMdcSuppression().get(mdc)) {
          if (procCode.getAttributes().containsAll(procAttributes)) {
            procCode.setFinalMarked(true);
            procCode.setDrgImpact(impactMarking(procCode.getDrgImpact()));
            return true;
          }
        }
      }
      // Cluster suppression is not checked. The first cluster covering all attributes returns
      // true, however many member procedures were marked.
      for (var cluster : clusterCodes) {
        if (cluster.getAttributes().containsAll(procAttributes)) {
          // Keyed on code value, so repeated procedure codes in a cluster mark only the first
          // occurrence.
          Set<String> procValues = new TreeSet<>();
          for (var procCode : procCodes) {
            if (procCode.getClusterIds().contains(cluster.getValue())) {
              if (!procValues.contains(procCode.getValue())) {
                procValues.add(procCode.getValue());
                procCode.setFinalMarked(true);
                procCode.setDrgImpact(impactMarking(procCode.getDrgImpact()));
              }
            }
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Marks the procedure codes used for the final drg. If no single procedure covers all the
   * procedure attributes, each matched attribute is marked on its own, using the tie break logic
   * when multiple procedures have the same attribute, and falling back to the clusters. Finally
   * the procedures used in a HAC formula are marked.
   *
   * @param matchedFormula     the formula that got matched
   * @param procCodes          the procedures
   * @param mdc                the mdc of the case
   * @param principalProcCode  the initial grouping principal procedure
   * @param initialDrg         the initial drg choosen by initial grouping
   * @param finalDrg           the final drg choosen by the finial marking phase
   * @param clusterCodes       the procedure clusters
   * @param dxCodes            the diagnosis codes
   */
  private void procedureMarkingLogic(ZentalixMatchedDrgFormula matchedFormula,
      List<ZentalixProcedureCode> procCodes, List<ZentalixProcedureCode> clusterCodes, int mdc,
      ZentalixProcedureCode principalProcCode, int initialDrg, int finalDrg,
      List<ZentalixDiagnosisCode> dxCodes) {

    // The single procedure rule wins outright. The per-attribute tie breaks run only when no
    // procedure or cluster covers all procedure attributes. The HAC procedure marking at the end
    // runs either way.
    if (!oneProcForAllAttributes(matchedFormula, procCodes, clusterCodes, mdc)) {
      for (Attribute attr : matchedFormula.getMatchedAttributes()) {

        // For "revision" lists the complete system tie breaker is tried first. When it returns
        // false, the generic rules below still apply.
        if (COMPLETE_SYSTEM.contains(attr.getListName())) {
          if (completeSystemTieBreaker(attr, procCodes, clusterCodes, mdc, principalProcCode)) {
            continue;
          }
        }
        // Counts only procedures not suppressed in mdc. With two or more, the principal procedure
        // wins if it has the attribute and is unsuppressed; otherwise the first unsuppressed
        // procedure in list order wins.
        if (multipleProcsHaveSameAttribute(attr, procCodes, mdc)) {

          // tie breaker rule 1. if pproc has attribute mark pproc
          if (principalProcCode.hasAttribute(attr) && !principalProcCode
              .getMdcSuppression().get(mdc)) {
            principalProcCode.setFinalMarked(true);
            principalProcCode.setDrgImpact(impactMarking(principalProcCode.getDrgImpact()));
            continue;
          } else {
            // tie breaker rule 2 first procedure wins
            for (ZentalixProcedureCode procCode : procCodes) {
              if (procCode.hasAttribute(attr)) {
                if (!procCode.getMdcSuppression().get(mdc)) {
                  procCode.setFinalMarked(true);
                  procCode.setDrgImpact(impactMarking(procCode.getDrgImpact()));
                  break;
                }
              }
            }
            continue;
          }
        } else {
          boolean matchFound = false;
          for (ZentalixProcedureCode procCode : procCodes) {
            if (procCode.hasAttribute(attr) && !procCode.getMdcSuppression().get(mdc)) {
              var impact = impactMarking(procCode.getDrgImpact());
              procCode.setFinalMarked(true);
              procCode.setDrgImpact(impact);
              matchFound = true;
              break;
            }
          }
          // Clusters are used only when no unsuppressed procedure has the attribute. Only the
          // first cluster with the attribute is used, and each of its member procedures is marked
          // once per code value.
          if (!matchFound) {
            for (ZentalixProcedureCode cluster : clusterCodes) {
              if (cluster.hasAttribute(attr)) {
                Set<String> codeValues = new TreeSet<>();
                for (var procCode : procCodes) {
                  if (procCode.getClusterIds().contains(cluster.getValue())) {
                    if (!codeValues.contains(procCode.getValue())) {
                      codeValues.add(procCode.getValue());
                      var impact = impactMarking(procCode.getDrgImpact());
                      procCode.setFinalMarked(true);
                      procCode.setDrgImpact(impact);
                    }
                  }
                }
                break;
              }
            }
          }
        }
      }
    }
    markProcsThatWereUseInHacFormula(procCodes, initialDrg, finalDrg, dxCodes, mdc);
  }

  /**
   * This is responsible for marking the secondary diagnosis codes used by the matched
   * attributes. Attributes satisfied by the PDX and the "only incident" attribute are skipped.
   * MCC and CC attributes are marked on a code with that severity; SDX and ANY attributes on a
   * code with that attribute. Each attribute marks at most one code.
   *
   * @param attributes the matched attributes from the drg
   * @param dxCodes   dxCodes the other sdxCodes
   * @param pdx       the principal diagnosis
   */
  private void diagnosisMarkingLogic(Set<Attribute> attributes, List<ZentalixDiagnosisCode> dxCodes,
      ZentalixDiagnosisCode pdx) {
    // Working copy, so removing handled attributes leaves the caller's set unchanged. TreeSet
    // orders and deduplicates by Attribute's compareTo.
    Set<Attribute> matchedAttributes = new TreeSet<>(attributes);
    Set<Attribute> attrToRemove = new TreeSet<>();
    // SDX codes are visited in list order, and each attribute is dropped once it marks a code. So
    // every attribute marks at most one code, and the earliest qualifying code wins. The breaks
    // let a code take at most one attribute.
    for (ZentalixDiagnosisCode dxCode : dxCodes) {
      for (Attribute attribute : matchedAttributes) {
        if (dxCode.isFinalMarked() && dxCode.getAttributeMarkedFor() == attribute) {
          attrToRemove.add(attribute);
          break;
        }
        // Skipped: the "only incident" attribute, and PDX or ANY attributes whose list the PDX
        // already has, since the PDX satisfies them.
        if ((attribute.equals(new Attribute(ZentalixAttributePrefix.ONLY, "incident"))) || (
            ((pdx.hasAttribute(attribute.getListName())) && (
                attribute.getPrefix().equals(ZentalixAttributePrefix.PDX) || attribute.getPrefix()
                    .equals(ZentalixAttributePrefix.ANY))))) {
          continue;
        } else {
          // An MCC or CC attribute marks only a code that has no HACs, is not downgraded by
          // suppression and is not excluded, and whose severity name matches the list name,
          // ignoring case. If that fails, the same attribute still reaches the SDX/ANY check
          // below.
          if ((attribute.getListName().equalsIgnoreCase(ZentalixSeverity.MCC.name()) || attribute
              .getListName().equalsIgnoreCase(ZentalixSeverity.CC.name()))) {
            // severity logic
            if ((!dxCode.hasHacs() && !dxCode.isDowngradeSeverityDueToSuppression() && !dxCode
                .isExcluded() && dxCode.getSeverity().toString()
                .equalsIgnoreCase(attribute.getListName()))) {
              dxCode.setFinalMarked(true);
              dxCode.setDrgImpact(impactMarking(dxCode.getDrgImpact()));
              dxCode.setAttributeMarkedFor(attribute);
              attrToRemove.add(attribute);
              break;
            }
          }
          if (((attribute.getPrefix() == ZentalixAttributePrefix.SDX) || (
              attribute.getPrefix() == ZentalixAttributePrefix.ANY)) && (
              dxCode.hasAttribute(attribute.getListName()))) {

            dxCode.setFinalMarked(true);
            dxCode.setDrgImpact(impactMarking(dxCode.getDrgImpact()));
            dxCode.setAttributeMarkedFor(attribute);
            attrToRemove.add(attribute);
            break;
          }
        }
      }
      // Removal happens after the inner loop, so the set is not modified while it is being
      // iterated.
      matchedAttributes.removeAll(attrToRemove);
    }
  }

  /**
   * handles the special function diagnosis cases.
   *
   * @param matchedAttributes the matched attributes
   * @param dxCodes           the diagnosis codes
   * @param pdx               the principal diagnosis
   */
  public void markSpecialFunctionsDiagnosis(Set<Attribute> matchedAttributes,
      List<ZentalixDiagnosisCode> dxCodes, ZentalixDiagnosisCode pdx) {
    markSigTrauma(matchedAttributes, dxCodes, pdx);
  }

  /**
   * handles the special function procedure cases.
   *
   * @param matchedAttributes the matched attributes
   * @param procedureCodes    the procedure codes
   */
  private void markSpecialFunctionsProcedure(Set<Attribute> matchedAttributes,
      List<ZentalixProcedureCode> procedureCodes) {
    //the special functions:
    //stents and vessels methods
    markStents(matchedAttributes, procedureCodes);
    markVessels(matchedAttributes, procedureCodes);
  }

  private void markSigTrauma(Set<Attribute> matchedAttributes, List<ZentalixDiagnosisCode> dxCodes,
      ZentalixDiagnosisCode pdx) {
    int sigTraumaCounter = 0;
    Set<Attribute> attrs = new TreeSet<>();
    // The PDX is marked whenever it is sig trauma, even when no st attribute matched.
    if (pdx.isSigTrauma()) {
      pdx.setFinalMarked(true);
      pdx.setDrgImpact(impactMarking(pdx.getDrgImpact()));
      sigTraumaCounter++;
    }
    // At most two sig trauma codes are marked in total, and a sig trauma PDX counts first.
    // Example: a sig trauma PDX plus three sig trauma SDX codes marks the PDX and only the first
    // SDX in list order.
    if ((matchedAttributes.contains(new Attribute("sthead"))
        || matchedAttributes.contains(new Attribute("stchest"))
        || matchedAttributes.contains(new Attribute("stabdom"))
        || matchedAttributes.contains(new Attribute("stkidney"))
        || matchedAttributes.contains(new Attribute("sturin"))
        || matchedAttributes.contains(new Attribute("stpel"))
        || matchedAttributes.contains(new Attribute("stuplimb"))
        || matchedAttributes.contains(new Attribute("stlolimb")))) {
      for (ZentalixDiagnosisCode dxCode : dxCodes) {
        if (dxCode.isSigTrauma() && sigTraumaCounter < 2) {
          dxCode.setFinalMarked(true);
          dxCode.setDrgImpact(impactMarking(dxCode.getDrgImpact()));
          sigTraumaCounter++;
        }
      }
      attrs.add(new Attribute("sthead"));
      attrs.add(new Attribute("stchest"));
      attrs.add(new Attribute("stabdom"));
      attrs.add(new Attribute("stkidney"));
      attrs.add(new Attribute("sturin"));
      attrs.add(new Attribute("stpel"));
      attrs.add(new Attribute("stuplimb"));
      attrs.add(new Attribute("stlolimb"));
      // These are removed only when at least one st attribute matched, so they are absent from
      // this set for the diagnosis pass.
      matchedAttributes.removeAll(attrs);
    }
  }

  private void markStents(Set<Attribute> matchedAttributes,
      List<ZentalixProcedureCode> procedureCodes) {
    Set<Attribute> attrs = new HashSet<>();
    attrs.add(new Attribute("stent1"));
    attrs.add(new Attribute("stent2"));
    attrs.add(new Attribute("stent3"));
    attrs.add(new Attribute("stent4"));
    attrs.add(new Attribute(ZentalixSourceLogicLists.NORDRUGSTENT.getValue()));
    attrs.add(new Attribute(ZentalixSourceLogicLists.NORSTENT.getValue()));
    attrs.add(new Attribute("arterial"));
    // Any stent1 to stent4 match marks every procedure flagged isStents4. The arterial plus
    // NORDRUGSTENT pair is checked before arterial plus NORSTENT. Only one of them applies, and
    // only to procedures not already final marked.
    if (matchedAttributes.contains(new Attribute("stent1")) ||
        matchedAttributes.contains(new Attribute("stent2")) ||
        matchedAttributes.contains(new Attribute("stent3")) ||
        matchedAttributes.contains(new Attribute("stent4"))) {
      for (var procCode : procedureCodes) {
        if (procCode.isStents4()) {
          procCode.setDrgImpact(impactMarking(procCode.getDrgImpact()));
          procCode.setFinalMarked(true);
        }
      }
      if (matchedAttributes.contains(new Attribute("arterial")) &&
          matchedAttributes.contains(new Attribute(ZentalixSourceLogicLists.NORDRUGSTENT.getValue()))) {
        for (var code : procedureCodes) {
          if (!code.isFinalMarked()) {
            if (code.hasAttribute(new Attribute("arterial")) &&
                code.hasAttribute(new Attribute(ZentalixSourceLogicLists.NORDRUGSTENT.getValue()))) {
              code.setFinalMarked(true);
              code.setDrgImpact(impactMarking(code.getDrgImpact()));
            }
          }
        }
      } else if (matchedAttributes.contains(new Attribute("arterial")) &&
          matchedAttributes.contains(new Attribute(ZentalixSourceLogicLists.NORSTENT.getValue()))) {
        for (var code : procedureCodes) {
          if (!code.isFinalMarked()) {
            if (code.hasAttribute(new Attribute("arterial")) &&
                code.hasAttribute(new Attribute(ZentalixSourceLogicLists.NORSTENT.getValue()))) {
              code.setFinalMarked(true);
              code.setDrgImpact(impactMarking(code.getDrgImpact()));
            }
          }
        }
      }
      // All seven stent related attributes, arterial included, are removed only when a stent
      // attribute matched.
      matchedAttributes.removeAll(attrs);
    }
  }

  private void markVessels(Set<Attribute> matchedAttributes,
      List<ZentalixProcedureCode> procedureCodes) {
    // Same pattern as markStents: every isVessels4 procedure is marked, then vessel1 to vessel4
    // are removed.
    if (matchedAttributes.contains(new Attribute("vessel1")) ||
        matchedAttributes.contains(new Attribute("vessel2")) ||
        matchedAttributes.contains(new Attribute("vessel3")) ||
        matchedAttributes.contains(new Attribute("vessel4"))) {

      for (var procCode : procedureCodes) {
        if (procCode.isVessels4()) {
          procCode.setFinalMarked(true);
          procCode.setDrgImpact(impactMarking(procCode.getDrgImpact()));
        }
      }
      Set<Attribute> attrs = new HashSet<>();
      attrs.add(new Attribute("vessel1"));
      attrs.add(new Attribute("vessel2"));
      attrs.add(new Attribute("vessel3"));
      attrs.add(new Attribute("vessel4"));
      matchedAttributes.removeAll(attrs);
    }
  }

  /**
   * finds the impact that a code should have once it is final marked: an initial or both impact
   * becomes both, anything else becomes final.
   */
  public ZentalixGroupingImpact impactMarking(ZentalixGroupingImpact existingImpact) {
    // Idempotent: INITIAL or BOTH becomes BOTH, while FINAL, null or any other value becomes
    // FINAL. Example: an INITIAL code that is also final marked ends as BOTH.
    if (existingImpact == ZentalixGroupingImpact.BOTH) {
      return ZentalixGroupingImpact.BOTH;
    }
    if (existingImpact == ZentalixGroupingImpact.INITIAL) {
      return ZentalixGroupingImpact.BOTH;
    } else {
      return ZentalixGroupingImpact.FINAL;
    }
  }
}
