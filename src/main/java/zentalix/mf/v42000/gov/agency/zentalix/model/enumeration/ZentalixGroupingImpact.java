package zentalix.mf.v42000.gov.agency.zentalix.model.enumeration;

/**
 * Which grouping a marked code counted for.
 */
public enum ZentalixGroupingImpact {
    NONE,
    INITIAL,
    FINAL,
    /**
     * resetFlagsFinal lowers BOTH to INITIAL, or to NONE when the code is not initial-marked.
     */
    BOTH
}
