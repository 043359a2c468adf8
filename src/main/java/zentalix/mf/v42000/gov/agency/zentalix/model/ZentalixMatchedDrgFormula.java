package zentalix.mf.v42000.gov.agency.zentalix.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The formula row that a grouping step matched, with the attributes the claim satisfied it by.
 * The no-argument form is the empty match.
 */
public class ZentalixMatchedDrgFormula {

    private final boolean empty;
    private final int drg;
    private final int mdc;
    private final int reRouteMdcId;
    private final Set<Attribute> matchedAttributes;

    public ZentalixMatchedDrgFormula() {
        // The empty match: DRG, MDC and reroute are all 0, and the attribute set is empty but
        // writable, so readers need no null check.
        this(true, 0, 0, 0, new HashSet<>());
    }

    public ZentalixMatchedDrgFormula(int drg, int mdc, int reRouteMdcId, Set<Attribute> matchedAttributes) {
        // The set is kept as given, not copied, so marking also removes attributes from the
        // caller's set.
        this(false, drg, mdc, reRouteMdcId, matchedAttributes);
    }

    private ZentalixMatchedDrgFormula(boolean empty, int drg, int mdc, int reRouteMdcId,
            Set<Attribute> matchedAttributes) {
        this.empty = empty;
        this.drg = drg;
        this.mdc = mdc;
        this.reRouteMdcId = reRouteMdcId;
        this.matchedAttributes = matchedAttributes;
    }

    public boolean isEmpty() {
        return empty;
    }

    public int getDrg() {
        return drg;
    }

    public int getMdc() {
        return mdc;
    }

    /**
     * Nonzero when the row sends the claim on to the formulas of that MDC.
     */
    public int getReRouteMdcId() {
        return reRouteMdcId;
    }

    /**
     * The live set: marking removes the attributes it has handled from it.
     */
    public Set<Attribute> getMatchedAttributes() {
        return matchedAttributes;
    }
}
