/*
 * Tests BaseRangeMap, a map from keys to range trees whose subclasses supply the tree factory and
 * the top bound used for open-ended ranges. Puts, lookups, the compute and put-if-absent variants,
 * highest/lowest queries and iteration are all run against a date subclass. An anonymous Integer
 * subclass checks open-ended requests when the top bound is a newly boxed value. The last tests
 * cover a range spanning several stored ones, and a mapping function that stores a tree for the
 * same key while a compute is running.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst.ComparableRangeTree;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst.LocalDateRangeTree;

class BaseRangeMapTest {

    /** A caller's subclass: date ranges, open-ended ones running to LocalDate.MAX. */
    static class DateRangeMap<V> extends BaseRangeMap<String, ChronoLocalDate, V> {
        /**
         * Each new key gets a fresh LocalDateRangeTree from this supplier.
         */
        @Override
        protected Supplier<ComparableRangeTree<ChronoLocalDate, V>> treeSupplier() {
            return LocalDateRangeTree::new;
        }

        @Override
        protected ChronoLocalDate maxBound() {
            return LocalDate.MAX;
        }
    }

    private final DateRangeMap<String> map = new DateRangeMap<>();

    /**
     * All dates in these tests fall in January 2024, except one December date.
     */
    private static LocalDate jan(int day) { return LocalDate.of(2024, 1, day); }

    private String at(ChronoLocalDate d) { return map.get("k", d); }

    @Test
    void subclassSuppliesTreeAndMaxBound() {
        map.put("k", jan(1), jan(10), "A");
        // B splits A into jan 1..3 and jan 7..10.
        map.put("k", jan(4), jan(6), "B");
        map.put("k", jan(20), "O");
        assertEquals("A", at(jan(3)));
        assertEquals("B", at(jan(5)));
        assertEquals("A", at(jan(7)));
        // Jan 11 lies in the gap between A's end and the open range starting on jan 20.
        assertNull(at(jan(11)));
        assertEquals("O", at(LocalDate.MAX));
        // An unknown key gives null rather than throwing.
        assertNull(map.get("other", jan(5)));
    }

    @Test
    void listPutAndLookups() {
        // The list is stored as one range from its earliest date, jan 2, to its latest, jan 9.
        map.put("k", List.of(jan(9), jan(2), jan(5)), "L");
        assertNull(at(jan(1)));
        assertEquals("L", at(jan(9)));
        assertEquals("D", map.getOrDefault("k", jan(10), "D"));
        assertEquals("D", map.getOrDefault("none", jan(5), "D"));
        // containsRangeKey is true only where a stored range covers the date.
        assertTrue(map.containsRangeKey("k", jan(2)));
        assertFalse(map.containsRangeKey("k", jan(10)));
        assertTrue(map.containsKey("k"));
        assertEquals(1, map.size());
    }

    @Test
    void computeAndPutIfAbsent() {
        // The key is empty, so the function runs with the lower bound jan 3 and its result is
        // stored on jan 3..10 and returned.
        assertEquals("F" + jan(3), map.computeIfPartiallyAbsent("k", jan(3), jan(10), d -> "F" + d));
        // Jan 4..8 lies wholly in the stored range, so the existing value comes back and the "G"
        // function result is not used.
        assertEquals("F" + jan(3), map.computeIfPartiallyAbsent("k", jan(4), jan(8), d -> "G"));
        // open-ended requests always add
        assertEquals("G", map.computeIfPartiallyAbsent("k", jan(9), d -> "G"));
        assertEquals("G", at(jan(31)));
        // Jan 3 is taken, so nothing is computed or stored and null is returned; jan 1..2 is free
        // on the next line, so H is stored.
        assertNull(map.computeIfCompletelyAbsent("k", jan(1), jan(3), d -> "H"));
        assertEquals("H", map.computeIfCompletelyAbsent("k", jan(1), jan(2), d -> "H"));
        assertEquals("H", map.computeIfCompletelyAbsent("j", jan(1), d -> "H"));
        // Jan 12..13 lies inside the open range G from jan 9, so G is returned and P is not stored
        // under "k".
        assertEquals("G", map.putIfPartiallyAbsent("k", jan(12), jan(13), "P"));
        assertEquals("P", map.putIfPartiallyAbsent("p", jan(12), jan(13), "P"));
        // Jan 2 now holds H, so the completely-absent put returns null.
        assertNull(map.putIfCompletelyAbsent("k", jan(2), jan(2), "C"));
        assertEquals("C", map.putIfCompletelyAbsent("c", jan(2), "C"));
        // A null function is rejected even though jan 1..2 is already taken.
        assertThrows(NullPointerException.class, () -> map.computeIfCompletelyAbsent("k", jan(1), jan(2), null));
    }

    @Test
    void openEndedRequestAddsWhenMaxBoundIsBoxedAnew() {
        // Integer.MAX_VALUE lies outside Integer's default box cache, so each call to maxBound can
        // return a different object.
        final BaseRangeMap<String, Integer, String> ints = new BaseRangeMap<>() {
            @Override protected Supplier<ComparableRangeTree<Integer, String>> treeSupplier() {
                return () -> new ComparableRangeTree<>() {
                    @Override protected Integer increment(Integer v) { return v + 1; }
                    @Override protected Integer decrement(Integer v) { return v - 1; }
                };
            }
            @Override protected Integer maxBound() { return Integer.MAX_VALUE; }
        };
        ints.put("k", 1, "A");
        // The open request from 5 is still added despite a distinct boxed top bound, leaving A on
        // 1..4, B on 5..6 and C from 7 up to MAX_VALUE.
        assertEquals("B", ints.computeIfPartiallyAbsent("k", 5, b -> "B"));
        assertEquals("C", ints.putIfPartiallyAbsent("k", 7, "C"));
        assertEquals("A", ints.get("k", 4));
        assertEquals("B", ints.get("k", 6));
        assertEquals("C", ints.get("k", Integer.MAX_VALUE));
    }

    @Test
    void highestLowestAndIteration() {
        map.put("k", jan(5), jan(9), "M");
        map.put("k", jan(1), jan(2), "L");
        // The highest entry is reported by the upper bound jan 9 of the last range.
        assertEquals(jan(9), map.getHighestInRange("k").getBound());
        assertEquals("L", map.getLowestInRange("k").getValue());
        map.put("j", jan(1), jan(1), "J");
        int count = 0;
        // Iteration yields each key with its tree; 2 ranges under "k" plus 1 under "j" make 3.
        for (Map.Entry<String, ComparableRangeTree<ChronoLocalDate, String>> e : map)
            count += e.getValue().size();
        assertEquals(3, count);
        // Removing through entrySet() removes the key from the map.
        map.entrySet().removeIf(e -> e.getKey().equals("j"));
        assertFalse(map.containsKey("j"));
    }

    @Test
    void coveringRangeTrimsOverlappingDescendants() {
        map.put("k", jan(5), jan(10), "R");
        map.put("k", jan(1), jan(3), "L");
        map.put("k", jan(20), jan(30), "X");
        final LocalDate dec31 = LocalDate.of(2023, 12, 31);
        map.put("k", dec31, dec31, "LL");
        // N on jan 2..30 removes R and X, cuts L down to jan 1, and leaves LL on dec 31 untouched.
        map.put("k", jan(2), jan(30), "N");
        assertEquals("LL", at(dec31));
        assertEquals("L", at(jan(1)));
        assertEquals("N", at(jan(3)));
        assertEquals("N", at(jan(30)));
        assertNull(at(jan(31)));
    }

    @Test
    void computeOnANewKeyKeepsATreeStoredMeanwhile() {
        // The mapping function stands in for another caller that stores a tree for the key first.
        assertEquals("F", map.computeIfPartiallyAbsent("k", jan(1), jan(5), d -> {
            // This put runs inside the compute for the still-empty key; both X and F remain
            // afterwards, so the computed range joins the tree stored meanwhile instead of
            // replacing it.
            map.put("k", jan(20), jan(30), "X");
            return "F";
        }));
        assertEquals("X", at(jan(25)));
        assertEquals("F", at(jan(3)));
    }
}
