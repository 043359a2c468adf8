/*
 * Checks ShortKeyRangeMap, whose outer keys are shorts. Each key holds its own ranges of short
 * bounds mapped to values, and the operations follow ShortRangeMap with a short key in place of a
 * generic one. JUnit makes a new instance for each test, so every test starts with an empty map.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;


class ShortKeyRangeMapTest {

    private final ShortKeyRangeMap<String> map = new ShortKeyRangeMap<>();

    /**
     * Java does not narrow int constants to short in method arguments, so literals pass through
     * this cast.
     */
    private static short s(int v) { return (short) v; }

    @Test
    void shortKeysEachHoldTheirOwnRanges() {
        map.put(s(1), s(1), s(10), "A");
        map.put(s(1), s(4), s(6), "B");
        // The one-bound put runs from -2 up to Short.MAX_VALUE.
        map.put(s(-2), s(0), "Z");
        assertEquals("A", map.get(s(1), s(3)));
        assertEquals("B", map.get(s(1), s(5)));
        assertEquals("A", map.get(s(1), s(7)));
        assertNull(map.get(s(1), s(11)));
        assertEquals("Z", map.get(s(-2), Short.MAX_VALUE));
        assertNull(map.get(s(7), s(1)));
        // size counts the keys 1 and -2, not their ranges.
        assertEquals(2, map.size());
        assertTrue(map.containsKey(s(-2)));
        assertFalse(map.containsKey(s(2)));
    }

    @Test
    void sameOperationsAsTheGenericMap() {
        // A list of bounds uses its smallest and largest, giving 3 to 9.
        map.put(s(1), List.of(s(9), s(3)), "L");
        assertEquals("L", map.get(s(1), s(3)));
        assertEquals("D", map.getOrDefault(s(1), s(2), "D"));
        // 4 to 8 lies inside 3 to 9, so the stored "L" is returned. Since 8 is stored,
        // computeIfCompletelyAbsent adds nothing and returns null.
        assertEquals("L", map.computeIfPartiallyAbsent(s(1), s(4), s(8), b -> "F"));
        assertNull(map.computeIfCompletelyAbsent(s(1), s(8), s(12), b -> "F"));
        assertEquals("P", map.putIfPartiallyAbsent(s(2), s(1), s(2), "P"));
        assertEquals("C", map.putIfCompletelyAbsent(s(3), s(0), "C"));
        // 9 is covered by "L" and gives "L+". 10 is a gap, so the function gets null and gives
        // "null+".
        map.combine(s(1), s(9), s(10), v -> v + "+");
        assertEquals("L+", map.get(s(1), s(9)));
        assertEquals("null+", map.get(s(1), s(10)));
        assertTrue(map.containsRangeKey(s(1), s(10)));
        assertEquals(s(10), map.getHighestInRange(s(1)).getBound());
        assertEquals("L", map.getLowestInRange(s(1)).getValue());
        // An unknown key has no tree, and asking for its range throws NullPointerException.
        assertThrows(NullPointerException.class, () -> map.getLowestInRange(s(42)));
    }

    @Test
    void computeOnANewKeyKeepsATreeStoredMeanwhile() {
        // The mapping function stands in for another caller that stores a tree for the key first.
        assertEquals("F", map.computeIfCompletelyAbsent(s(1), s(1), s(5), b -> {
            map.put(s(1), s(20), s(30), "X");
            return "F";
        }));
        assertEquals("X", map.get(s(1), s(25)));
        assertEquals("F", map.get(s(1), s(3)));
    }
}
