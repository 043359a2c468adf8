/*
 * Holds one grouping outcome as five final fields set once by the constructor and only read after.
 * toString joins them on one line: drg 177, mdc 4, descriptions X and Y and return code OK print
 * as "DRG 177 (X), MDC 4 (Y), OK". A null description prints as the word null.
 */
package zentalix.mf.v42000.gov.agency.zentalix.model.transfer;

import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGrouperReturnCode;

/**
 * The outcome of one grouping, initial or final: DRG, MDC, their descriptions and the return code.
 */
public final class ZentalixGrouperResult {

    private final int drg;
    private final int mdc;
    private final String drgDescription;
    private final String mdcDescription;
    private final ZentalixGrouperReturnCode returnCode;

    public ZentalixGrouperResult(int drg, int mdc, String drgDescription, String mdcDescription,
            ZentalixGrouperReturnCode returnCode) {
        this.drg = drg;
        this.mdc = mdc;
        this.drgDescription = drgDescription;
        this.mdcDescription = mdcDescription;
        this.returnCode = returnCode;
    }

    public int getDrg() {
        return drg;
    }

    public int getMdc() {
        return mdc;
    }

    public String getDrgDescription() {
        return drgDescription;
    }

    public String getMdcDescription() {
        return mdcDescription;
    }

    public ZentalixGrouperReturnCode getReturnCode() {
        return returnCode;
    }

    @Override
    public String toString() {
        return "DRG " + drg + " (" + drgDescription + "), MDC " + mdc + " (" + mdcDescription + "), "
                + returnCode;
    }
}
