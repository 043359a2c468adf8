package zentalix.mf.v42000.gov.agency.zentalix.model.enumeration;

/**
 * Named lists that the special function logic looks for.
 */
public enum ZentalixSourceLogicLists {
    /**
     * The list names are lowercase, unlike the constant names, so compare list names with
     * getValue, not name().
     */
    NORDRUGSTENT("nordrugstent"),
    NORSTENT("norstent");

    private final String value;

    ZentalixSourceLogicLists(String value) {
        this.value = value;
    }

    /**
     * The list name as formulas and tables spell it.
     */
    public String getValue() {
        return value;
    }
}
