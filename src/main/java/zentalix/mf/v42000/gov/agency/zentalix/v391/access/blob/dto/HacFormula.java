package zentalix.mf.v42000.gov.agency.zentalix.v391.access.blob.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This DTO is used to transfer HAC formula data. This is the raw data from the JSON, mapped directly into a JAVA Object. 
 * 
 * It holds the HAC number, the formula collection ID and the formula. 
 * 
 *
 */
public class HacFormula {

    /**
     * The annotation names tie each field to its JSON key. If a key is missing, Jackson leaves the
     * int fields at 0 and the formula at null.
     */
    @JsonProperty("hacNumber")
    private int hacNumber;
    @JsonProperty("formulaCollectionId")
    private int formulaCollectionId;
    /**
     * Raw formula text from the JSON, kept unparsed.
     */
    @JsonProperty("formula")
    private String formula;

    public int getHacNumber() {
        return hacNumber;
    }

    public void setHacNumber(int hacNumber) {
        this.hacNumber = hacNumber;
    }

    public int getFormulaCollectionId() {
        return formulaCollectionId;
    }

    public void setFormulaCollectionId(int formulaCollectionId) {
        this.formulaCollectionId = formulaCollectionId;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

}
