/*
 * Checks ShortRangeMap, which maps each key to a tree of non-overlapping inclusive short ranges,
 * each range carrying a value. put overwrites the covered part of older ranges and splits them
 * where needed. The compute, put-if-absent and combine variants decide what to do from the parts
 * already covered. Each test starts from an empty map, and at(v) reads key "k".
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst.ShortRangeTree;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container.RangeValue;

class ShortRangeMapTest {

    private final ShortRangeMap<String, String> map = new ShortRangeMap<>();

    private static short s(int v) { return (short) v; }

    private String at(int v) { return map.get("k", s(v)); }

    // --- the job ---

    @Test
    void rangePutInsideAnotherSplitsIt() {
        map.put("k", s(1), s(10), "A");
        // The inner range splits "A" into 1 to 3 and 7 to 10, keeping "A" on both sides.
        map.put("k", s(4), s(6), "B");
        assertEquals("A", at(3));
        assertEquals("B", at(5));
        assertEquals("A", at(7));
        assertNull(at(11));
        assertNull(map.get("other", s(5)));
    }

    // --- rules ---

    @Test
    void putWithLowerBoundOnlyRunsToShortMax() {
        map.put("k", s(5), "X");
        assertNull(at(4));
        assertEquals("X", at(Short.MAX_VALUE));
    }

    @Test
    void putWithListUsesSmallestAndLargestBound() {
        // Only the smallest (2) and largest (9) bounds matter. An empty list throws
        // IndexOutOfBoundsException when its bounds are read.
        map.put("k", List.of(s(5), s(2), s(9)), "L");
        assertNull(at(1));
        assertEquals("L", at(2));
        assertEquals("L", at(9));
        assertNull(at(10));
        assertThrows(IndexOutOfBoundsException.class, () -> map.put("k", List.of(), "E"));
    }

    @Test
    void getOrDefaultCoversUnknownKeyGapAndNullValue() {
        // A stored null counts as missing, just like a gap or an unknown key.
        map.put("k", s(1), s(2), null);
        map.put("k", s(5), s(6), "V");
        assertEquals("V", map.getOrDefault("k", s(5), "D"));
        assertEquals("D", map.getOrDefault("k", s(1), "D"));
        assertEquals("D", map.getOrDefault("k", s(3), "D"));
        assertEquals("D", map.getOrDefault("none", s(5), "D"));
    }

    @Test
    void computeIfPartiallyAbsentReturnsCoveringValueElseAdds() {
        final AtomicInteger calls = new AtomicInteger();
        final Function<Short, String> fn = b -> "F" + b + "#" + calls.incrementAndGet();
        // The first call adds 3 to 10 and passes the lower bound 3 to the function. For 5 to 8,
        // both ends are covered, so the stored value is returned without a call.
        assertEquals("F3#1", map.computeIfPartiallyAbsent("k", s(3), s(10), fn));
        assertEquals("F3#1", map.computeIfPartiallyAbsent("k", s(5), s(8), fn));
        assertEquals(1, calls.get());
        // 12 is uncovered, so 8 to 12 is added and overwrites only 8 to 10 of the older range,
        // which keeps 3 to 7.
        assertEquals("F8#2", map.computeIfPartiallyAbsent("k", s(8), s(12), fn));
        assertEquals("F8#2", at(12));
        assertEquals("F3#1", at(7));
        // the open-ended overload always adds
        assertEquals("F9#3", map.computeIfPartiallyAbsent("k", s(9), fn));
        assertEquals("F9#3", at(Short.MAX_VALUE));
        assertThrows(NullPointerException.class, () -> map.computeIfPartiallyAbsent("k", s(1), s(2), null));
    }

    @Test
    void computeIfCompletelyAbsentAddsOnlyWhenNeitherEndIsStored() {
        assertEquals("F3", map.computeIfCompletelyAbsent("k", s(3), s(10), b -> "F" + b));
        // 8 is already stored, so null is returned, the function is never called and 12 stays
        // empty.
        assertNull(map.computeIfCompletelyAbsent("k", s(8), s(12), b -> fail("must not be called")));
        assertNull(at(12));
        assertEquals("F11", map.computeIfCompletelyAbsent("k", s(11), s(12), b -> "F" + b));
        assertEquals("F20", map.computeIfCompletelyAbsent("k", s(20), b -> "F" + b));
        assertEquals("F20", at(Short.MAX_VALUE));
    }

    @Test
    void putIfAbsentVariants() {
        // For 4 to 9, both ends are covered and the covering "A" is returned. For 9 to 12, 12 is
        // free, so "C" is stored and returned.
        assertEquals("A", map.putIfPartiallyAbsent("k", s(3), s(10), "A"));
        assertEquals("A", map.putIfPartiallyAbsent("k", s(4), s(9), "B"));
        assertEquals("C", map.putIfPartiallyAbsent("k", s(9), s(12), "C"));
        assertEquals("C", at(12));
        assertEquals("O", map.putIfPartiallyAbsent("k", s(20), "O"));
        // 3 is stored, so null is returned and nothing is stored. -5 to -1 is free and gets
        // stored, and a new key gets its own tree.
        assertNull(map.putIfCompletelyAbsent("k", s(1), s(3), "D"));
        assertNull(at(1));
        assertEquals("E", map.putIfCompletelyAbsent("k", s(-5), s(-1), "E"));
        assertEquals("F", map.putIfCompletelyAbsent("new", s(0), "F"));
        assertEquals("F", map.get("new", Short.MAX_VALUE));
    }

    @Test
    void combineMapsCoveredPartsAndFillsGapsWithNull() {
        map.put("k", s(1), s(10), "A");
        // 5 to 10 was "A" and becomes "A+". 11 to 15 was a gap, so the function gets null. 1 to 4
        // is untouched.
        map.combine("k", s(5), s(15), v -> v + "+");
        assertEquals("A", at(4));
        assertEquals("A+", at(5));
        assertEquals("null+", at(15));
        assertNull(at(16));
        // combine on an unknown key creates its tree.
        map.combine("fresh", s(1), s(1), v -> "N");
        assertTrue(map.containsKey("fresh"));
        assertEquals("N", map.get("fresh", s(1)));
    }

    @Test
    void containsAndSizeCountKeys() {
        map.put("k", s(1), s(2), "A");
        map.put("k", s(3), s(4), null);
        map.put("j", s(1), s(2), "B");
        assertTrue(map.containsKey("k"));
        assertFalse(map.containsKey("x"));
        assertTrue(map.containsRangeKey("k", s(1)));
        // A range holding a null value does not count for containsRangeKey. size counts the keys
        // "k" and "j", giving 2.
        assertFalse(map.containsRangeKey("k", s(3)));
        assertFalse(map.containsRangeKey("x", s(1)));
        assertEquals(2, map.size());
    }

    @Test
    void highestAndLowestInRange() {
        map.put("k", s(5), s(9), "M");
        map.put("k", s(-3), s(0), "L");
        map.put("k", s(20), s(30), "H");
        // The highest entry is the range ending at 30 and the lowest is the range starting at -3,
        // each with its own value.
        final RangeValue<Short, String> hi = map.getHighestInRange("k");
        final RangeValue<Short, String> lo = map.getLowestInRange("k");
        assertEquals(s(30), hi.getBound());
        assertEquals("H", hi.getValue());
        assertEquals(s(-3), lo.getBound());
        assertEquals("L", lo.getValue());
        assertThrows(NullPointerException.class, () -> map.getHighestInRange("missing"));
    }

    @Test
    void iterationAndViewsSeeEveryKeyLive() {
        map.put("a", s(1), s(1), "A");
        map.put("b", s(2), s(2), "B");
        final List<String> keys = new ArrayList<>();
        // Iteration yields each key with its tree. The order is not fixed, so the keys are sorted
        // before comparing.
        for (Map.Entry<String, ShortRangeTree<String>> e : map)
            keys.add(e.getKey() + e.getValue().get(e.getKey().equals("a") ? s(1) : s(2)));
        keys.sort(null);
        assertEquals(List.of("aA", "bB"), keys);
        assertEquals(2, map.entrySet().size());
        assertEquals(2, map.values().size());
        // Removing a key through the keySet view removes it from the map.
        map.keySet().remove("a");
        assertFalse(map.containsKey("a"));
    }

    @Test
    void nullKeyThrows() {
        assertThrows(NullPointerException.class, () -> map.put(null, s(1), s(2), "A"));
        assertThrows(NullPointerException.class, () -> map.get(null, s(1)));
    }

    // --- mends ---

    @Test
    void combineUpToShortMaxAddsNoWrappedRange() {
        map.put("k", s(0), "A");
        // Combining up to Short.MAX_VALUE leaves nothing wrapped to the negative side:
        // Short.MIN_VALUE and -1 stay empty, and the tree holds exactly 0 to 4 and 5 to
        // Short.MAX_VALUE.
        map.combine("k", s(5), Short.MAX_VALUE, v -> v + "+");
        assertEquals("A", at(4));
        assertEquals("A+", at(Short.MAX_VALUE));
        assertNull(at(Short.MIN_VALUE));
        assertNull(at(-1));
        assertEquals(2, map.values().iterator().next().size());
    }

    @Test
    void rangeCoveringANodeTrimsOverlappingDescendants() {
        map.put("k", s(5), s(10), "R");
        map.put("k", s(1), s(3), "L");
        map.put("k", s(20), s(30), "X");
        map.put("k", s(0), s(0), "LL");
        // The tree holds 0, 1 to 3, 5 to 10 and 20 to 30. 2 to 30 trims 1 to 3 down to 1 and
        // replaces the two ranges it fully covers, leaving 0 alone.
        map.put("k", s(2), s(30), "N");
        assertEquals("LL", at(0));
        assertEquals("L", at(1));
        assertEquals("N", at(2));
        assertEquals("N", at(3));
        assertEquals("N", at(30));
        assertNull(at(31));
    }

    @Test
    void computeOnANewKeyKeepsATreeStoredMeanwhile() {
        // The mapping function stands in for another caller that stores a tree for the key first.
        assertEquals("F", map.computeIfPartiallyAbsent("k", s(1), s(5), b -> {
            map.put("k", s(20), s(30), "X");
            return "F";
        }));
        assertEquals("X", at(25));
        assertEquals("F", at(3));
    }
}
