package zentalix.mf.v42000.gov.agency.zentalix.model.enumeration;

/**
 * Tells which codes of a claim an attribute is looked up on: the principal diagnosis, a secondary
 * diagnosis, either of them, only the named case, or none (procedures, clusters and severities).
 */
public enum ZentalixAttributePrefix {
    /**
     * Declaration order sets Attribute's sort order, so reordering these constants reorders
     * attributes.
     */
    NONE,
    PDX,
    SDX,
    ANY,
    ONLY
}
