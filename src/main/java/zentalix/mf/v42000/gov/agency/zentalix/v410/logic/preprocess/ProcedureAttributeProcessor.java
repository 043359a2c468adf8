/*
 * Reads each procedure's attributes from the procedure tables, derives two boolean flags from
 * them, and returns a rebuilt context whose processing data names the list's head as principal;
 * the procedure objects themselves are changed in place.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.preprocess;

import java.util.List;
import java.util.stream.Stream;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure.ProcedureDao;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.Link;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Gives each procedure its attributes and the flags the special functions read. The first
 * procedure is the principal one and stands in first position.
 */
public class ProcedureAttributeProcessor implements Link {

	private final ProcedureDao procedureDao;

	public ProcedureAttributeProcessor(ProcedureDao procedureDao) {
		this.procedureDao = procedureDao;
	}

	@Override
	public LinkResult execute(ProcessingContext context) {
		List<ZentalixProcedureCode> procedures = context.getProcessingData().getProcedureCodes();
		for (ZentalixProcedureCode procedure : procedures) {
			procedure.setAttributes(procedureDao.getAttributesForProcedure(procedure.getValue()));
			// Both flags read the attributes set just above, so they must follow setAttributes; a
			// procedure with only stent3 among its attributes gets true.
			procedure.setStents4(Stream.of("stent1", "stent2", "stent3", "stent4").anyMatch(procedure::hasAttribute));
			procedure.setVessels4(Stream.of("vessel1", "vessel2", "vessel3", "vessel4").anyMatch(procedure::hasAttribute));
		}
		// An empty procedure list gives a null principal procedure, which is still written into
		// the processing data below.
		ZentalixProcedureCode principal = procedures.isEmpty() ? null : procedures.get(0);
		if (principal != null) {
			principal.setFirstPosition(true);
		}
		return new LinkResult(context.toBuilder()
				.withProcessingData(context.getProcessingData().toBuilder().withPrincipalProcedure(principal).build())
				.build(), true);
	}
}
