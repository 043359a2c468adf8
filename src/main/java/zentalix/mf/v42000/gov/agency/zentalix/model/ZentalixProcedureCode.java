package zentalix.mf.v42000.gov.agency.zentalix.model;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixProcedureHacUsage;

/**
 * A procedure of the claim, or a cluster formed from several of them, with the MDCs it is
 * suppressed in and the flags the tie breaks and special functions read.
 */
public class ZentalixProcedureCode extends ZentalixCode {

    /**
     * Bit n is set when the code does not count in MDC n.
     */
    private final BitSet mdcSuppression = new BitSet();
    /**
     * Final and live: callers add ids directly. GroupClaim prints the set only when it is not
     * empty.
     */
    private final Set<String> clusterIds = new HashSet<>();
    /**
     * An EnumSet iterates in ordinal order, which here is HAC number order.
     */
    private final Set<ZentalixProcedureHacUsage> hacUsageFlag = EnumSet.noneOf(ZentalixProcedureHacUsage.class);
    private boolean operatingRoomProcedure;
    private boolean firstPosition;
    private boolean stents4;
    private boolean vessels4;

    public ZentalixProcedureCode(String value) {
        super(value);
    }

    /**
     * Returns the live set, so callers set bits on it directly; an empty set suppresses nothing.
     */
    public BitSet getMdcSuppression() {
        return mdcSuppression;
    }

    /**
     * Ids of the clusters this procedure is a member of.
     */
    public Set<String> getClusterIds() {
        return clusterIds;
    }

    public Set<ZentalixProcedureHacUsage> getHacUsageFlag() {
        return hacUsageFlag;
    }

    public boolean isOperatingRoomProcedure() {
        return operatingRoomProcedure;
    }

    public boolean isFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(boolean firstPosition) {
        this.firstPosition = firstPosition;
    }

    public boolean isStents4() {
        return stents4;
    }

    public void setStents4(boolean stents4) {
        this.stents4 = stents4;
    }

    public boolean isVessels4() {
        return vessels4;
    }

    public void setVessels4(boolean vessels4) {
        this.vessels4 = vessels4;
    }
}
