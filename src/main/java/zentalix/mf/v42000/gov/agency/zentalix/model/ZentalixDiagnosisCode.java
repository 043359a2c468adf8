package zentalix.mf.v42000.gov.agency.zentalix.model;

import java.util.ArrayList;
import java.util.List;

import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixHacUsage;
import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixSeverity;

/**
 * A principal or secondary diagnosis with its present on admission value, severity, HACs and the
 * flags the grouping sets on it.
 */
public class ZentalixDiagnosisCode extends ZentalixCode {

    /**
     * May be null: GroupClaim passes null for the principal diagnosis and for an sdx given without
     * a colon.
     */
    private final String poa;
    /**
     * Every diagnosis starts as NON_CC until a severity is set.
     */
    private ZentalixSeverity severity = ZentalixSeverity.NON_CC;
    /**
     * Mutable and replaceable; hasHacs reads whatever list is current.
     */
    private List<ZentalixHac> hacs = new ArrayList<>();
    private boolean excluded;
    private boolean downgradeSeverityDueToSuppression;
    private boolean sigTrauma;
    /**
     * Null until set.
     */
    private Attribute attributeMarkedFor;

    public ZentalixDiagnosisCode(String value, String poa) {
        super(value);
        this.poa = poa;
    }

    public String getPoa() {
        return poa;
    }

    public ZentalixSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(ZentalixSeverity severity) {
        this.severity = severity;
    }

    public List<ZentalixHac> getHacs() {
        return hacs;
    }

    public void setHacs(List<ZentalixHac> hacs) {
        this.hacs = hacs;
    }

    /**
     * True when one of the code's HACs had its criteria met, so the code does not count in final
     * grouping.
     */
    public boolean hasHacs() {
        // False for an empty list. A HAC whose status is still null never counts as met.
        return hacs.stream().anyMatch(hac -> hac.getHacStatus() == ZentalixHacUsage.HAC_CRITERIA_MET);
    }

    /**
     * True when the principal diagnosis's exclusion list holds this code, so its severity does not
     * count.
     */
    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isDowngradeSeverityDueToSuppression() {
        return downgradeSeverityDueToSuppression;
    }

    public void setDowngradeSeverityDueToSuppression(boolean downgradeSeverityDueToSuppression) {
        this.downgradeSeverityDueToSuppression = downgradeSeverityDueToSuppression;
    }

    public boolean isSigTrauma() {
        return sigTrauma;
    }

    public void setSigTrauma(boolean sigTrauma) {
        this.sigTrauma = sigTrauma;
    }

    public Attribute getAttributeMarkedFor() {
        return attributeMarkedFor;
    }

    public void setAttributeMarkedFor(Attribute attributeMarkedFor) {
        this.attributeMarkedFor = attributeMarkedFor;
    }
}
