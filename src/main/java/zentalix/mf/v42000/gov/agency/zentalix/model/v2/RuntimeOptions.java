package zentalix.mf.v42000.gov.agency.zentalix.model.v2;

/**
 * The options of one grouping run that the processing context carries. The links of this version
 * read none.
 */
public final class RuntimeOptions {
}
