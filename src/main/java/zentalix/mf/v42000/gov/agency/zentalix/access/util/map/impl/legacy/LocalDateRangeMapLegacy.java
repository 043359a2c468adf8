/*
 * Plugs ChronoLocalDate bounds into the legacy range map, where one step is one calendar day.
 * rangeCtor supplies the LocalDateRangeLegacy constructor, and its overrides move a bound by a day
 * and stream each day from the lower bound to the upper one.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.impl.legacy;

import java.time.chrono.ChronoLocalDate;
import java.time.temporal.ChronoUnit;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy.BaseRangeLegacy;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy.BaseRangeMapLegacy;

public class LocalDateRangeMapLegacy<K,V> extends BaseRangeMapLegacy<K,ChronoLocalDate,V> {

    @Override
    protected BiFunction<ChronoLocalDate,ChronoLocalDate,BaseRangeLegacy<ChronoLocalDate>> rangeCtor() {
        return LocalDateRangeLegacy::new;
    }

    public static class LocalDateRangeLegacy extends BaseRangeLegacy<ChronoLocalDate> {
        public LocalDateRangeLegacy(final ChronoLocalDate lowerBound, final ChronoLocalDate upperBound) {
            super(lowerBound,upperBound);
        }

        @Override
        protected ChronoLocalDate incrementBound(final ChronoLocalDate bound) {
            return bound.plus(1, ChronoUnit.DAYS);
        }

        @Override
        protected ChronoLocalDate decrementBound(final ChronoLocalDate bound) {
            return bound.minus(1,ChronoUnit.DAYS);
        }

        @Override
        protected Stream<ChronoLocalDate> getRangeAsStream() {
            // between excludes the upper bound, hence the +1: bounds two days apart give 2 + 1 = 3
            // dates, and equal bounds give one. An upper bound one day early gives an empty
            // stream, and any earlier one makes limit negative, which throws
            // IllegalArgumentException.
            final long numOfDaysBetween = ChronoUnit.DAYS.between(this.lowerBound,this.upperBound);
            return Stream.iterate(this.lowerBound, date -> date.plus(1, ChronoUnit.DAYS))
                    .limit(numOfDaysBetween + 1);
        }
    }
}
