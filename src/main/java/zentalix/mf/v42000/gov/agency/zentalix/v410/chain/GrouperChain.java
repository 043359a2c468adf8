/*
 * Builds the one processing pipeline for a request. It wraps a single DataAccess in table readers,
 * creates the processing links over those readers and composes them into one Link. That Link's
 * execute passes a ProcessingContext through every stage in turn. Stages are first composed into
 * sub-chains (preprocessing, initial and final grouping, initial marking, HAC processing), and
 * those sub-chains are then composed in a fixed top-level order. A link that returns a result with
 * continueProcessing false ends the run, and that result becomes the chain's result.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.chain;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.DataAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.ClusterAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.DescriptionAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.DiagnosisAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.ExclusionAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.FormulaAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.ProcedureAccess;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.Dao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DescriptionDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.DiagnosisDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.FormulaDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.ProcedureDao;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo.ZentalixClusterDefinition;
import zentalix.mf.v42000.gov.agency.zentalix.v391.logic.finalprocess.ZentalixFinalMarkingLogic;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.ZentalixHacProcessor;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.finalprocess.ZentalixFinalDrgResults;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.finalprocess.ZentalixFinalPdxGrouping;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.finalprocess.ZentalixFinalPreGrouping;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.finalprocess.ZentalixFinalRerouting;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.initialprocess.ZentalixInitialDrgResults;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.initialprocess.ZentalixInitialPdxGrouping;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.initialprocess.ZentalixInitialPreGrouping;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.initialprocess.ZentalixInitialRerouting;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking.InitialDiagnosisMarking;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking.InitialDxFunctionMarking;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking.InitialProcedureMarking;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking.InitialSgFunctionMarking;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess.ZentalixClusters;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess.ZentalixExclusions;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess.PdxAttributeProcessor;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess.ProcedureAttributeProcessor;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess.SdxAttributeProcessor;
import zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess.SupplierSetup;

/**
 * Build The chain used to process request data.
 */
public class GrouperChain {

	/**
	 * Private so the class cannot be instantiated; createChain is its only entry point.
	 */
	private GrouperChain() {}

	/**
	 * Each call builds new table readers and new link instances, so chains from separate calls
	 * share no link objects. Any FoundationException thrown by a stage comes out of the returned
	 * Link's execute.
	 */
	public static Link createChain(DataAccess access, int version) {
		// Each table is built once over the given access and shared by every link that uses it, so
		// all stages read the same data. The access holds one version's tables, so version selects
		// nothing here.
		DiagnosisDao dxTable = new DiagnosisAccess(access);
		ProcedureDao prTable = new ProcedureAccess(access);
		// The description table is shared by PDX attribute processing, every grouping stage and
		// the HAC processor.
		DescriptionDao myDescription = new DescriptionAccess(access);
		// Maps a String key to a list of Strings and is read only by ZentalixExclusions.
		Dao<String, List<String>> exclusionTable = new ExclusionAccess(access);
		// The formula table is read by each pre-grouping, rerouting and PDX grouping link, and by
		// the HAC processor.
		FormulaDao dacTable = new FormulaAccess(access);
		// Cluster definitions are looked up by a list of Strings and give back a set of
		// definitions; only ZentalixClusters uses them.
		Dao<List<String>, Set<ZentalixClusterDefinition>> clusDef = new ClusterAccess(access);
		// Links are reduced so that they run in the order they are listed
		Link preprocessingLink = Stream.<Link>of(
				new ZentalixClusters(clusDef),
				new ProcedureAttributeProcessor(prTable),
				new SdxAttributeProcessor(dxTable),
				new ZentalixExclusions(exclusionTable),
				new PdxAttributeProcessor(dxTable, myDescription),
				new SupplierSetup())
			.reduce((current, next) -> next.compose(current))
			.orElse(context -> new Link.LinkResult(context, false));
		// The orElse fallback is used only for an empty stream, so it is never reached here. If it
		// were, it would pass the context on unchanged and stop the chain.
		Link initialMarking = Stream.<Link>of(
				new InitialDiagnosisMarking(),
				new InitialProcedureMarking(),
				new InitialDxFunctionMarking(),
				new InitialSgFunctionMarking())
			.reduce((current, next) -> next.compose(current))
			.orElse(context -> new Link.LinkResult(context, false));
		// Final marking handles the PDX, the special diagnosis and procedure functions, the
		// procedures and the diagnoses in one link.
		Link finalMarking = new ZentalixFinalMarkingLogic();
		// A separate rerouting instance follows both pre-grouping and PDX grouping, and DRG
		// results come last. A stop from any of these links leaves the later ones in this
		// sub-chain unrun.
		Link initialGroupingLink = Stream.<Link>of(
				new ZentalixInitialPreGrouping(dacTable, myDescription),
				new ZentalixInitialRerouting(dacTable, myDescription),
				new ZentalixInitialPdxGrouping(dacTable, myDescription),
				new ZentalixInitialRerouting(dacTable, myDescription),
				new ZentalixInitialDrgResults(myDescription))
			.reduce((current, next) -> next.compose(current))
			.orElse(context -> new Link.LinkResult(context, false));
		// Same shape as the initial grouping sub-chain but built from the final-process classes;
		// its place in the top-level order puts it after initial marking and HAC processing.
		Link finalGroupingLink = Stream.<Link>of(
				new ZentalixFinalPreGrouping(dacTable, myDescription),
				new ZentalixFinalRerouting(dacTable, myDescription),
				new ZentalixFinalPdxGrouping(dacTable, myDescription),
				new ZentalixFinalRerouting(dacTable, myDescription),
				new ZentalixFinalDrgResults(myDescription))
			.reduce((current, next) -> next.compose(current))
			.orElse(context -> new Link.LinkResult(context, false));

		// A single link, placed between initial marking and final grouping.
		Link hacProcessing = new ZentalixHacProcessor(myDescription, dacTable);

		// Run order differs from declaration order: initial grouping comes before initial marking,
		// and final marking runs last. Each sub-chain is itself a Link, so a stop inside one
		// returns a non-continuing result to this outer composition, which then skips every later
		// stage. For example, if SupplierSetup stops, nothing from initial grouping onward runs.
		return Stream.<Link>of(
			preprocessingLink,
			initialGroupingLink,
			initialMarking,
			hacProcessing,
			finalGroupingLink,
			finalMarking)
			.reduce((current, next) -> next.compose(current))
			.orElse(context -> new Link.LinkResult(context, false));
	}
}//End of GrouperChain Class
