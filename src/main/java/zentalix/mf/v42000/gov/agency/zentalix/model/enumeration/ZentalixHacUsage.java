package zentalix.mf.v42000.gov.agency.zentalix.model.enumeration;

/**
 * Status of one HAC on a secondary diagnosis after HAC processing. Only a HAC whose criteria are
 * met, with a present on admission value of N or U, takes its code out of final grouping.
 */
public enum ZentalixHacUsage {
    /**
     * The only status that hasHacs counts; a HAC in either other state leaves its code in final
     * grouping.
     */
    HAC_CRITERIA_MET,
    HAC_CRITERIA_NOT_MET,
    HAC_NOT_APPLICABLE
}
