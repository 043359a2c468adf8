/*
 * Parses key=value arguments into a principal diagnosis, secondary diagnoses, procedures and a
 * sex, and builds a ProcessingContext from them. It then runs the GrouperChain created with 410
 * and the DataBlob instance. Last it prints the initial and final results and one line per code,
 * read from the context the chain returns.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410;

import java.util.ArrayList;
import java.util.List;

import com.quaranix.his.cer.foundation.exception.FoundationException;

import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixHac;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixProcedureCode;
import zentalix.mf.v42000.gov.agency.zentalix.v390.access.blob.DataBlob;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.GrouperChain;
import zentalix.mf.v42000.gov.agency.zentalix.v410.chain.ProcessingContext;

/**
 * Groups one claim given on the command line and prints both results and each code's marks, for
 * example {@code pdx=J189 sex=1 sdx=T8141:N sdx=I10:Y proc=0SR90JZ}. A secondary diagnosis takes
 * its present on admission value after a colon; sex is 1 for male, 2 for female.
 */
public final class GroupClaim {

	private GroupClaim() {
	}

	public static void main(String[] args) throws FoundationException {
		ZentalixDiagnosisCode pdx = null;
		int sex = 0;
		List<ZentalixDiagnosisCode> sdxCodes = new ArrayList<>();
		List<ZentalixProcedureCode> procedures = new ArrayList<>();
		for (String arg : args) {
			// Limit 2 keeps any later '=' inside the value; an argument with no '=' gives one
			// part.
			String[] keyValue = arg.split("=", 2);
			// Values are upper-cased and a missing one becomes the empty string, but keys are not,
			// so PDX=J189 reaches the default case.
			String value = keyValue.length < 2 ? "" : keyValue[1].toUpperCase();
			switch (keyValue[0]) {
				case "pdx":
					// A repeated pdx replaces the earlier one.
					pdx = new ZentalixDiagnosisCode(value, null);
					break;
				case "sex":
					// A non-numeric or empty value throws NumberFormatException; sex stays 0 when
					// no sex argument is given.
					sex = Integer.parseInt(value);
					break;
				case "sdx":
					String[] codePoa = value.split(":", 2);
					// T8141:N gives code T8141 with POA N; without a colon the POA is null.
					sdxCodes.add(new ZentalixDiagnosisCode(codePoa[0], codePoa.length < 2 ? null : codePoa[1]));
					break;
				case "proc":
					procedures.add(new ZentalixProcedureCode(value));
					break;
				default:
					throw new IllegalArgumentException("Unknown argument " + arg
							+ "; use pdx=CODE sex=1|2 sdx=CODE:POA ... proc=CODE ...");
			}
		}
		if (pdx == null) {
			throw new IllegalArgumentException("A principal diagnosis is needed: pdx=CODE");
		}
		ProcessingContext context = ProcessingContext.builder()
				.withProcessingData(ProcessingData.builder().withPdx(pdx).withSdxCodes(sdxCodes)
						.withProcedures(procedures).withSex(sex).build())
				.build();
		ProcessingData result = GrouperChain.createChain(DataBlob.getInstance(), 410).execute(context).getContext()
				.getProcessingData();
		System.out.println("Initial: " + result.getInitialResult());
		System.out.println("Final:   " + result.getFinalResult());
		print("PDX ", result.getPrincipalDx(), "");
		for (ZentalixDiagnosisCode sdx : result.getSdxCodes()) {
			StringBuilder hacs = new StringBuilder(" POA " + sdx.getPoa());
			for (ZentalixHac hac : sdx.getHacs()) {
				hacs.append(", HAC ").append(hac.getHacNumber()).append(" (").append(hac.getDescription()).append(") ")
						.append(hac.getHacStatus());
			}
			print("SDX ", sdx, hacs.toString());
		}
		for (ZentalixProcedureCode procedure : result.getProcedureCodes()) {
			print("PROC", procedure, procedure.getClusterIds().isEmpty() ? "" : " cluster " + procedure.getClusterIds());
		}
	}

	private static void print(String kind, ZentalixCode code, String details) {
		// Pads the code to 8 columns, the marks to 5 and the impact to 7 so lines align; details
		// follow with no separator, so callers begin it with a space.
		System.out.printf("%s %-8s initial=%-5s final=%-5s impact=%-7s%s%n", kind, code.getValue(), code.isInitialMarked(),
				code.isFinalMarked(), code.getDrgImpact(), details);
	}
}
