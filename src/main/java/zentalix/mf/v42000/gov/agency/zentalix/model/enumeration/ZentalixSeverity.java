package zentalix.mf.v42000.gov.agency.zentalix.model.enumeration;

/**
 * Severity of a secondary diagnosis. The names are the list names that formulas use for the
 * severity operands.
 */
public enum ZentalixSeverity {
    /**
     * compareTo orders MCC first, then CC, then NON_CC, which is the default of a diagnosis.
     */
    MCC,
    CC,
    NON_CC
}
