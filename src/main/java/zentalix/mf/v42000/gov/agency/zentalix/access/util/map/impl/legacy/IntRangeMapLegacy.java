/*
 * Plugs Integer bounds into the legacy range map. rangeCtor hands the base map a constructor
 * reference for IntRangeLegacy, and its overrides step a bound by one and list every integer
 * between both bounds.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.impl.legacy;

import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy.BaseRangeLegacy;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy.BaseRangeMapLegacy;

public class IntRangeMapLegacy<K,V> extends BaseRangeMapLegacy<K,Integer,V> {

    @Override
    protected BiFunction<Integer,Integer,BaseRangeLegacy<Integer>> rangeCtor() {
        return IntRangeLegacy::new;
    }

    public static class IntRangeLegacy extends BaseRangeLegacy<Integer> {
        public IntRangeLegacy(final Integer lowerBound, final Integer upperBound) {
            super(lowerBound,upperBound);
        }

        @Override
        protected Integer incrementBound(final Integer bound) {
            // This is plain int arithmetic, so at Integer.MAX_VALUE the result wraps to
            // Integer.MIN_VALUE.
            return bound + 1;
        }

        @Override
        protected Integer decrementBound(final Integer bound) {
            return bound - 1;
        }

        @Override
        protected Stream<Integer> getRangeAsStream() {
            // rangeClosed includes both bounds, so 3 to 5 yields 3, 4, 5, and a lower bound above
            // the upper one yields an empty stream.
            final List<Integer> range = IntStream.rangeClosed(this.lowerBound,this.upperBound)
                    .boxed()
                    .collect(Collectors.toList());
            return range.stream();

        }
    }
}
