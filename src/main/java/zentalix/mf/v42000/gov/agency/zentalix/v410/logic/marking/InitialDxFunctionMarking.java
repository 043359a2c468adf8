package zentalix.mf.v42000.gov.agency.zentalix.v410.logic.marking;

import java.util.Set;
import java.util.stream.Stream;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixDiagnosisCode;
import zentalix.mf.v42000.gov.agency.zentalix.v410.ProcessingData;

/**
 * The significant trauma function: when a body region list matched, marks at most two sig trauma
 * codes, a sig trauma principal diagnosis counting first.
 */
public class InitialDxFunctionMarking extends InitialMarking {

	/**
	 * Built with the one-argument constructor, as the bare copies made in
	 * SdxAttributeProcessor.giveAttributes are.
	 */
	private static final Set<Attribute> SIG_TRAUMA = Set.of(new Attribute("sthead"), new Attribute("stchest"),
			new Attribute("stabdom"), new Attribute("stkidney"), new Attribute("sturin"), new Attribute("stpel"),
			new Attribute("stuplimb"), new Attribute("stlolimb"));

	@Override
	protected void mark(Set<Attribute> matched, ProcessingData data, int mdc) {
		if (matched.stream().anyMatch(SIG_TRAUMA::contains)) {
			// The principal diagnosis leads the stream, so when it is sig trauma it always takes
			// one of the two marks. Later codes fill the rest in list order.
			Stream.concat(Stream.of(data.getPrincipalDx()), data.getSdxCodes().stream())
					.filter(ZentalixDiagnosisCode::isSigTrauma).limit(2).forEach(InitialMarking::markInitial);
		}
	}
}
