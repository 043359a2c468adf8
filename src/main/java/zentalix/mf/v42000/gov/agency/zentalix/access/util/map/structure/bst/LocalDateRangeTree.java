/*
 * Lets a range tree keyed by ChronoLocalDate step a bound to the adjacent day, so neighbouring
 * ranges meet at whole days.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst;

import java.time.chrono.ChronoLocalDate;
import java.time.temporal.ChronoUnit;

public class LocalDateRangeTree<T> extends ComparableRangeTree<ChronoLocalDate, T> {

    @Override
    protected ChronoLocalDate increment(ChronoLocalDate bound) {
        // Plus one day, so one range ends on the day before the next begins.
        return bound.plus(1, ChronoUnit.DAYS);
    }
    
    @Override
    protected ChronoLocalDate decrement(ChronoLocalDate bound) {
        return bound.minus(1, ChronoUnit.DAYS);
    }
}
