package zentalix.mf.v42000.gov.agency.zentalix.model;

import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixHacUsage;

/**
 * One hospital acquired condition that a secondary diagnosis can carry: its number, the HAC
 * operand of the code, the description and the status HAC processing gives it.
 */
public class ZentalixHac {

    private String hacList;
    /**
     * Boxed, so it is null until set; GroupClaim then prints "HAC null".
     */
    private Integer hacNumber;
    private String description;
    /**
     * Null until HAC processing sets it; until then hasHacs does not count this HAC.
     */
    private ZentalixHacUsage hacStatus;

    public void setHacList(String hacList) {
        this.hacList = hacList;
    }

    public Integer getHacNumber() {
        return hacNumber;
    }

    public void setHacNumber(Integer hacNumber) {
        this.hacNumber = hacNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ZentalixHacUsage getHacStatus() {
        return hacStatus;
    }

    public void setHacStatus(ZentalixHacUsage hacStatus) {
        this.hacStatus = hacStatus;
    }
}
