package zentalix.mf.v42000.gov.agency.zentalix.v410;

/**
 * The trace of one grouping run that the processing context carries. The links of this version
 * write nothing to it.
 */
public final class TraceUtility {
}
