package zentalix.mf.v42000.gov.agency.zentalix.model.enumeration;

/**
 * Outcome of one grouping. The HAC codes come from the present on admission values of secondary
 * diagnoses that carry a HAC.
 */
public enum ZentalixGrouperReturnCode {
    OK,
    INVALID_PDX,
    UNGROUPABLE,
    INVALID_DISCHARGE_STATUS,
    HAC_MISSING_ONE_POA,
    HAC_STATUS_INVALID_MULT_HACS_POA_NOT_Y_W,
    HAC_STATUS_INVALID_POA_INVALID_OR_1,
    HAC_STATUS_INVALID_POA_N_OR_U
}
