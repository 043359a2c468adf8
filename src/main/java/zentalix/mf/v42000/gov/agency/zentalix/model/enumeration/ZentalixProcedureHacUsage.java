package zentalix.mf.v42000.gov.agency.zentalix.model.enumeration;

/**
 * A HAC that a procedure takes part in, through an attribute of its that a HAC formula used.
 */
public enum ZentalixProcedureHacUsage {
    /**
     * Each value is the HAC number, one more than the ordinal: HAC_05 has ordinal 4 and value 5.
     */
    HAC_01(1),
    HAC_02(2),
    HAC_03(3),
    HAC_04(4),
    HAC_05(5),
    HAC_06(6),
    HAC_07(7),
    HAC_08(8),
    HAC_09(9),
    HAC_10(10),
    HAC_11(11),
    HAC_12(12),
    HAC_13(13),
    HAC_14(14);

    private final int hacValue;

    ZentalixProcedureHacUsage(int hacValue) {
        this.hacValue = hacValue;
    }

    public int getHacValue() {
        return hacValue;
    }
}
