package zentalix.mf.v42000.gov.agency.zentalix.v391.access.pojo;

import java.util.Set;

/**
 * One DRG formula row of an MDC: the formula text, the DRG it gives, its rank among the rows of
 * the MDC and the MDC it reroutes to, if any.
 */
public class ZentalixDrgFormulas {

    private String formula;
    private int drg;
    private int baseDrg;
    private int mdc;
    private int formulaCollectionId;
    private int rank;
    private String drgSeverity;
    /**
     * 0 when the row does not reroute, the default of an int field; a matched formula reads a
     * nonzero value as a reroute.
     */
    private int reRouteMdcId;
    private boolean surgical;
    /**
     * Null until set; no default set is created.
     */
    private Set<String> severitySuppressionOperand;

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public int getDrg() {
        return drg;
    }

    public void setDrg(int drg) {
        this.drg = drg;
    }

    public void setBaseDrg(int baseDrg) {
        this.baseDrg = baseDrg;
    }

    public int getMdc() {
        return mdc;
    }

    public void setMdc(int mdc) {
        this.mdc = mdc;
    }

    public void setFormulaCollectionId(int formulaCollectionId) {
        this.formulaCollectionId = formulaCollectionId;
    }

    /**
     * Rows are tried in ascending rank.
     */
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDrgSeverity(String drgSeverity) {
        this.drgSeverity = drgSeverity;
    }

    public int getReRouteMdcId() {
        return reRouteMdcId;
    }

    public void setReRouteMdcId(int reRouteMdcId) {
        this.reRouteMdcId = reRouteMdcId;
    }

    public void setSurgical(boolean surgical) {
        this.surgical = surgical;
    }

    /**
     * The lists whose secondary diagnoses the row does not count as MCC or CC.
     */
    public Set<String> getSeveritySuppressionOperand() {
        return severitySuppressionOperand;
    }

    public void setSeveritySuppressionOperand(Set<String> severitySuppressionOperand) {
        this.severitySuppressionOperand = severitySuppressionOperand;
    }
}
