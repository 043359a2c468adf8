package zentalix.mf.v42000.gov.agency.zentalix.model;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The choices that form a cluster: each choice is a set of procedure codes, and the claim must
 * hold at least one code of every choice.
 */
public class ClusterChoices {

    private final List<Set<String>> choices;

    public ClusterChoices(List<Set<String>> choices) {
        this.choices = choices;
    }

    /**
     * True when every choice has a code among the given ones.
     */
    public boolean isMetBy(Collection<String> codes) {
        // An empty list of choices is met by any codes, even none; an empty choice is never met.
        return choices.stream().allMatch(choice -> codes.stream().anyMatch(choice::contains));
    }
}
