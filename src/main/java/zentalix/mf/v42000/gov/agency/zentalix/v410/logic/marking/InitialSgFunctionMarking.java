package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking;

import java.util.Set;
import java.util.stream.Stream;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;

/**
 * The stent and vessel functions: when a stent count list matched, marks every procedure flagged
 * for stents, and likewise for vessels.
 */
public class InitialSgFunctionMarking extends InitialMarking {

	@Override
	protected void mark(Set<Attribute> matched, ProcessingData data, int mdc) {
		// Any of the four counts is enough. These are the same four names
		// ProcedureAttributeProcessor used to set the flag.
		if (Stream.of("stent1", "stent2", "stent3", "stent4").map(Attribute::new).anyMatch(matched::contains)) {
			// Every flagged procedure is marked, with no MDC suppression check.
			data.getProcedureCodes().stream().filter(code -> code.isStents4()).forEach(InitialMarking::markInitial);
		}
		if (Stream.of("vessel1", "vessel2", "vessel3", "vessel4").map(Attribute::new).anyMatch(matched::contains)) {
			data.getProcedureCodes().stream().filter(code -> code.isVessels4()).forEach(InitialMarking::markInitial);
		}
	}
}
