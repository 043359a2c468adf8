/*
 * Tests a keyed range map in its int and LocalDate forms. Under each key it holds values over
 * inclusive ranges, and a lookup returns the value whose range covers a point. A range put inside
 * an older one splits it, and a range that shares the older one's lower bound replaces only that
 * part. Each test uses its own fresh map, because JUnit builds a new test instance for every test
 * method. The tests are grouped into the main jobs, the rules the map keeps, and behaviours around
 * splitting, removing and open ends.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.impl.legacy;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.impl.legacy.IntRangeMapLegacy.IntRangeLegacy;
import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.legacy.RangeMapEntryLegacy;

class LegacyRangeMapTest {

    /**
     * Shared by the tests through at(), and empty at the start of each test because each test
     * method gets its own instance.
     */
    private final IntRangeMapLegacy<String, Object> map = new IntRangeMapLegacy<>();

    /**
     * Reads key "k" at point v; every single-key test below stores its ranges under "k".
     */
    private Object at(int v) { return map.get("k", v); }

    // --- the jobs ---

    @Test
    void intLegacyMap() {
        map.put("k", 1, 10, "A");
        // Putting 4..6 inside 1..10 leaves A on 1..3 and 7..10 and B on 4..6, as the next three
        // asserts check.
        map.put("k", 4, 6, "B");
        assertEquals("A", at(3));
        assertEquals("B", at(5));
        assertEquals("A", at(7));
        assertNull(at(11));
        assertEquals("D", map.getOrDefault("k", 11, "D"));
        // Point 5 is already covered by B, so B is returned and C is not stored; at point 11
        // nothing is covered, so the next line stores C and returns it.
        assertEquals("B", map.putIfAbsent("k", 5, 20, "C"));
        assertEquals("C", map.putIfAbsent("k", 11, 20, "C"));
        assertEquals("B", map.removeRange("k", 4, 6));
        // Returns the previous value A at point 2, and after the call Z is read at point 2.
        assertEquals("A", map.addToRange("k", 2, "Z"));
        assertEquals("Z", at(2));
        assertTrue(map.containsKey("k"));
        assertFalse(map.containsKey("x"));
        // size() counts keys, not ranges: all ranges here sit under "k".
        assertEquals(1, map.size());
    }

    @Test
    void localDateLegacyMap() {
        final LocalDateRangeMapLegacy<String, String> dates = new LocalDateRangeMapLegacy<>();
        final LocalDate d1 = LocalDate.of(2024, 1, 1);
        dates.put("k", d1, d1.plusDays(9), "A");
        dates.put("k", d1.plusDays(3), d1.plusDays(5), "B");
        // A put with a single date is open-ended, which is why the date 2999-01-01 still finds
        // "O".
        dates.put("j", d1, "O");
        assertEquals("A", dates.get("k", d1.plusDays(2)));
        assertEquals("B", dates.get("k", d1.plusDays(4)));
        assertEquals("A", dates.get("k", d1.plusDays(6)));
        assertEquals("D", dates.getOrDefault("k", d1.plusDays(10), "D"));
        assertEquals("O", dates.get("j", LocalDate.of(2999, 1, 1)));
        // putIfAbsent with one date only checks d1, which A covers, so it returns A.
        assertEquals("A", dates.putIfAbsent("k", d1, "X"));
        assertEquals("B", dates.removeRange("k", d1.plusDays(3), d1.plusDays(5)));
        assertNull(dates.get("k", d1.plusDays(4)));
        // Two keys, "k" and "j", whatever the number of ranges under them.
        assertEquals(2, dates.size());
    }

    // --- rules ---

    @Test
    void listPutAndLookupsOnMissingKeys() {
        // A list is stored as one range from its smallest element to its largest: 1 is uncovered,
        // while 2 and 9 both give L.
        map.put("k", List.of(9, 2, 5), "L");
        assertNull(at(1));
        assertEquals("L", at(2));
        assertEquals("L", at(9));
        assertNull(map.get("x", 1));
        assertEquals("D", map.getOrDefault("x", 1, "D"));
        assertNull(map.addToRange("x", 1, "v"));
        assertNull(map.addToRange("k", 20, "v"));
        assertNull(map.removeRange("x", 1, 2));
    }

    @Test
    void removeRangeNeedsTheExactStoredRange() {
        map.put("k", 1, 10, "A");
        // 1..5 is not the stored range 1..10, so nothing is removed and A stays readable at 3.
        assertNull(map.removeRange("k", 1, 5));
        assertEquals("A", at(3));
        assertEquals("A", map.removeRange("k", 1, 10));
        assertNull(at(3));
    }

    @Test
    void putIfAbsentLooksOnlyAtTheLowerBound() {
        // On an empty key the open-ended range from 5 is stored and its own value A comes back.
        assertEquals("A", map.putIfAbsent("k", 5, "A"));
        // Lower bound 7 lies in A's open range, so A is returned even though 9 was never checked.
        assertEquals("A", map.putIfAbsent("k", 7, 9, "B"));
        // Lower bound 1 is uncovered, so C is stored on 1..3 while A keeps running from 5 upward.
        assertEquals("C", map.putIfAbsent("k", 1, 3, "C"));
        assertEquals("C", at(2));
        assertEquals("A", at(1000));
    }

    @Test
    void addToRangeAddsToACollectionInPlace() {
        final List<String> list = new ArrayList<>(List.of("a"));
        map.put("k", 1, 10, list);
        // With a collection as the value, the stored list itself is returned and "b" is appended
        // to it, so every point of 1..10 sees both elements.
        assertSame(list, map.addToRange("k", 5, "b"));
        assertEquals(List.of("a", "b"), at(10));
    }

    @Test
    void ranges() {
        // A lower bound above the upper bound is rejected when the range is built.
        assertThrows(IllegalStateException.class, () -> new IntRangeLegacy(5, 4));
        final RangeMapEntryLegacy<Integer, String> e = new RangeMapEntryLegacy<>(new IntRangeLegacy(3, 5), "v");
        assertEquals(3, e.getLowerBound());
        assertEquals("v", e.getValue());
        // contains() includes the upper bound 5 and stops there.
        assertTrue(e.contains(5));
        assertFalse(e.contains(6));
        // Entries compare equal by range and value; a different value breaks equality.
        assertEquals(e, new RangeMapEntryLegacy<>(new IntRangeLegacy(3, 5), "v"));
        assertNotEquals(e, new RangeMapEntryLegacy<>(new IntRangeLegacy(3, 5), "w"));
        // A null upper bound makes the range unbounded above.
        assertTrue(new RangeMapEntryLegacy<>(new IntRangeLegacy(3, null), "v").contains(1_000_000));
    }

    @Test
    void newRangeSharingTheLowerBoundReplacesThatPart() {
        map.put("k", 1, 10, "A");
        // Same lower bound 1: B takes 1..5 and A keeps 6..10.
        map.put("k", 1, 5, "B");
        map.put("j", 5, "O");
        // The open-ended O from 5 loses 5..10 to P and still covers 11 and beyond.
        map.put("j", 5, 10, "P");
        assertEquals("B", at(5));
        assertEquals("A", at(6));
        assertEquals("P", map.get("j", 10));
        assertEquals("O", map.get("j", 11));
    }

    // --- mends ---

    @Test
    void removingTheInnerRangeLeavesAGap() {
        map.put("k", 1, 10, "A");
        map.put("k", 4, 6, "B");
        map.removeRange("k", 4, 6);
        // The removed part is not filled back with A, so point 5 now has no value.
        assertNull(at(5));
        assertEquals("A", at(3));
        assertEquals("A", at(7));
    }

    @Test
    void openEndedRangeKeepsItsPartBelowAnInnerRange() {
        map.put("k", 1, "A");
        // The inner 5..10 splits the open-ended A, which keeps 1..4 and 11 onward.
        map.put("k", 5, 10, "B");
        assertEquals("A", at(3));
        assertEquals("B", at(5));
        assertEquals("A", at(11));
    }

    @Test
    void addToRangeKeepsTheBounds() {
        map.put("k", 1, 10, "A");
        // addToRange returns the old value A and puts Z over the whole stored range 1..10, leaving
        // 11 uncovered.
        assertEquals("A", map.addToRange("k", 5, "Z"));
        assertEquals("Z", at(1));
        assertEquals("Z", at(10));
        assertNull(at(11));
    }
}
