package zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto;

import java.util.HashSet;
import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.ClusterChoices;

/**
 * All parts necessary to create the cluster. A cluster ID refers to sets of
 * codes; this class holds all the info necessary to create the cluster
 * objects.
 *
 *
 */
public class ClusterParts {

    /**
     * Collections start empty rather than null, so a part built without setters still iterates
     * safely. The choices field stays null until setChoices is called.
     */
    private Set<Integer> suppressionMdcs = new HashSet<>();
    private Set<String> codes = new HashSet<>();
    private ClusterChoices choices;

    /**
     * Returns the live set, not a copy. Changes made by the caller alter this object.
     */
    public Set<Integer> getSuppressionMdcs() {
        return suppressionMdcs;
    }

    public Set<String> getCodes() {
        return codes;
    }

    /**
     * Stores the given reference as is. Passing null makes the getter return null.
     */
    public void setSuppressionMdcs(Set<Integer> suppressionMdcs) {
        this.suppressionMdcs = suppressionMdcs;
    }

    public void setCodes(Set<String> codes) {
        this.codes = codes;
    }

    public void setChoices(ClusterChoices choices) {
        this.choices = choices;
    }

    public ClusterChoices getChoices() {
        return choices;
    }
}
