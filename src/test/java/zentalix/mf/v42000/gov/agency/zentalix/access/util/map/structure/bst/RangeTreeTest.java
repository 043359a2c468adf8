/*
 * Tests the range trees for int, short, float, boolean, LocalDate and generic Comparable bounds.
 * Each tree holds non-overlapping inclusive ranges: a new range splits, trims or removes the
 * stored ones it overlaps. Split points step by one for integers, by one day for dates and by one
 * float step for floats. combine applies a function over a span, and gaps inside that span are
 * filled with the function applied to null. At the ends of a bound type, combine adds no range
 * past the end. size() counts stored ranges, and getNode exposes the bounds of the range holding a
 * point.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;

import org.junit.jupiter.api.Test;

class RangeTreeTest {

    /**
     * Casts int literals for the ShortRangeTree calls.
     */
    private static short s(int v) { return (short) v; }

    // --- the job: each tree on its own ---

    @Test
    void intRangeTree() {
        final IntRangeTree<String> t = new IntRangeTree<>();
        // An empty tree has no highest range and can still be printed.
        assertNull(t.getHighestRangeValue());
        assertDoesNotThrow(t::toString);
        // add returns the value it stores.
        assertEquals("A", t.add(1, 10, "A"));
        t.add(4, 6, "B");
        t.add(20, 30, "C");
        assertEquals("A", t.get(3));
        assertEquals("B", t.get(5));
        assertEquals("A", t.get(7));
        assertNull(t.get(15));
        // The right piece of the split starts at 7, one past B's end at 6.
        assertEquals(7, t.getNode(8).getLow());
        assertEquals(10, t.getNode(8).getHigh());
        assertNull(t.getNode(15));
        // Four ranges: 1..3 A, 4..6 B, 7..10 A and 20..30 C.
        assertEquals(4, t.size());
        assertEquals(30, t.getHighestRangeValue().getBound());
        assertEquals("A", t.getLowestRangeValue().getValue());
        // combine over 8..22 gives A+ on 8..10, "null+" on the gap 11..19 and C+ on 20..22,
        // leaving 1..7 and 23..30 unchanged.
        t.combine(8, 22, v -> v + "+");
        assertEquals("A", t.get(7));
        assertEquals("A+", t.get(8));
        assertEquals("null+", t.get(15));
        assertEquals("C+", t.get(22));
        assertEquals("C", t.get(23));
    }

    @Test
    void shortRangeTree() {
        final ShortRangeTree<String> t = new ShortRangeTree<>();
        t.add(s(1), s(10), "A");
        // B starts inside A, so A is cut back to 1..4.
        t.add(s(5), s(12), "B");
        assertEquals("A", t.get(s(4)));
        assertEquals("B", t.get(s(12)));
        assertEquals(s(5), t.getNode(s(6)).getLow());
        assertEquals(2, t.size());
        assertEquals(s(12), t.getHighestRangeValue().getBound());
        assertEquals(s(1), t.getLowestRangeValue().getBound());
        // Combining the single point 3 splits A 1..4 into 1..2, 3 and 4, giving four ranges with
        // B.
        t.combine(s(3), s(3), v -> v + "+");
        assertEquals("A+", t.get(s(3)));
        assertEquals("A", t.get(s(2)));
        assertEquals(4, t.size());
    }

    @Test
    void floatRangeTree() {
        final FloatRangeTree<String> t = new FloatRangeTree<>();
        t.add(1f, 10f, "A");
        t.add(4f, 6f, "B");
        assertEquals("A", t.get(3f));
        assertEquals("B", t.get(5.5f));
        assertEquals("A", t.get(7f));
        // A is split at float steps around 4..6, so 3.5 and 6.5 still read A.
        assertEquals("A", t.get(3.5f));
        assertEquals("A", t.get(6.5f));
        assertNull(t.get(10.5f));
        // The right piece starts one float step above 6, not at 7.
        assertEquals(Math.nextUp(6f), t.getNode(8f).getLow());
        assertEquals(3, t.size());
        assertEquals(10f, t.getHighestRangeValue().getBound());
        assertEquals(1f, t.getLowestRangeValue().getBound());
        // 20..21 lies beyond every range, so the function gets null and its result N is stored.
        t.combine(20f, 21f, v -> "N");
        assertEquals("N", t.get(20.5f));
    }

    @Test
    void booleanRangeTree() {
        // The boolean tree holds bare ranges: get tells whether a point is covered, and the
        // highest and lowest queries return a bound directly.
        final BooleanRangeTree t = new BooleanRangeTree();
        assertNull(t.getLowestRangeValue());
        t.add(1, 10);
        t.add(4, 6);
        t.add(20, 20);
        assertTrue(t.get(1));
        assertTrue(t.get(20));
        assertFalse(t.get(11));
        assertEquals(4, t.getNode(5).getLow());
        assertNull(t.getNode(15));
        // 4..6 splits 1..10 into three ranges, and 20..20 makes a fourth.
        assertEquals(4, t.size());
        assertEquals(20, t.getHighestRangeValue());
        assertEquals(1, t.getLowestRangeValue());
    }

    @Test
    void localDateRangeTree() {
        final LocalDateRangeTree<String> t = new LocalDateRangeTree<>();
        final LocalDate d = LocalDate.of(2024, 1, 1);
        t.add(d, d.plusDays(9), "A");
        t.add(d.plusDays(3), d.plusDays(5), "B");
        assertEquals("A", t.get(d.plusDays(2)));
        assertEquals("B", t.get(d.plusDays(4)));
        // The right piece of A starts the day after B ends.
        assertEquals(d.plusDays(6), t.getNode(d.plusDays(7)).getLow());
        assertEquals(3, t.size());
        assertEquals(d.plusDays(9), t.getHighestRangeValue().getBound());
        assertEquals(d, t.getLowestRangeValue().getBound());
        // A's last day d+9 becomes A+, and d+10, outside every range, gets "null+".
        t.combine(d.plusDays(9), d.plusDays(10), v -> v + "+");
        assertEquals("A", t.get(d.plusDays(8)));
        assertEquals("A+", t.get(d.plusDays(9)));
        assertEquals("null+", t.get(d.plusDays(10)));
    }

    // --- rules ---

    @Test
    void rangeOverlappingAnEndCutsTheOldRange() {
        final IntRangeTree<String> t = new IntRangeTree<>();
        t.add(5, 10, "A");
        // B on 1..7 cuts A to 8..10; C on 9..12 then cuts it to 8..8, leaving three ranges.
        t.add(1, 7, "B");
        t.add(9, 12, "C");
        assertEquals("B", t.get(7));
        assertEquals("A", t.get(8));
        assertEquals("C", t.get(9));
        assertEquals(3, t.size());
        // 0..20 spans all three, so only D remains.
        t.add(0, 20, "D");
        assertEquals(1, t.size());
    }

    @Test
    void treesStayBalancedUnderSequentialAdds() {
        final IntRangeTree<Integer> t = new IntRangeTree<>();
        // Ten thousand single-point ranges on the even numbers 0..19998, added in ascending order.
        for (int i = 0; i < 10_000; i++)
            t.add(i * 2, i * 2, i);
        assertEquals(10_000, t.size());
        // 8642 is the point stored for i = 4321, and the odd point 8643 is uncovered.
        assertEquals(4321, t.get(8642));
        assertNull(t.get(8643));
    }

    // --- mends: a range covering a node trims partly overlapping descendants ---

    @Test
    void coverTrimsDescendantsInIntTree() {
        final IntRangeTree<String> t = new IntRangeTree<>();
        t.add(5, 10, "R"); t.add(1, 3, "L"); t.add(20, 30, "X"); t.add(0, 0, "LL");
        // N on 2..30 removes R and X, cuts L to 1..1 and leaves LL at 0, so three ranges remain.
        t.add(2, 30, "N");
        assertEquals("N", t.get(3));
        assertEquals("L", t.get(1));
        assertEquals("LL", t.get(0));
        assertNull(t.get(31));
        assertEquals(3, t.size());
    }

    @Test
    void coverKeepsUncoveredGrandchildOfCoveredChild() {
        final IntRangeTree<String> t = new IntRangeTree<>();
        t.add(10, 10, "R"); t.add(4, 4, "L"); t.add(20, 20, "X"); t.add(0, 0, "LL");
        // N on 2..12 removes R at 10 and L at 4, while LL at 0 lies below N and survives with X at
        // 20.
        t.add(2, 12, "N");
        assertEquals("LL", t.get(0));
        assertEquals("N", t.get(4));
        assertEquals("X", t.get(20));
        assertEquals(3, t.size());
    }

    @Test
    void coverTrimsDescendantsInShortTree() {
        final ShortRangeTree<String> t = new ShortRangeTree<>();
        t.add(s(5), s(10), "R"); t.add(s(1), s(3), "L"); t.add(s(20), s(30), "X"); t.add(s(0), s(0), "LL");
        t.add(s(2), s(30), "N");
        assertEquals("N", t.get(s(3)));
        assertEquals("L", t.get(s(1)));
        assertEquals(3, t.size());
    }

    @Test
    void coverTrimsDescendantsInFloatTree() {
        final FloatRangeTree<String> t = new FloatRangeTree<>();
        t.add(5, 10, "R"); t.add(1, 3, "L"); t.add(20, 30, "X"); t.add(0, 0, "LL");
        t.add(2, 30, "N");
        assertEquals("N", t.get(3));
        assertEquals("L", t.get(1));
        assertEquals(3, t.size());
    }

    @Test
    void coverTrimsDescendantsInBooleanTree() {
        final BooleanRangeTree t = new BooleanRangeTree();
        t.add(5, 10); t.add(1, 3); t.add(20, 30); t.add(0, 0);
        t.add(2, 30);
        // N starts at 2, and L's high end was cut to 1.
        assertEquals(2, t.getNode(3).getLow());
        assertEquals(1, t.getNode(1).getHigh());
        assertEquals(3, t.size());
    }

    @Test
    void coverTrimsDescendantsInComparableTree() {
        // The generic tree needs increment and decrement from its subclass to step a bound past a
        // cut.
        final ComparableRangeTree<Integer, String> t = new ComparableRangeTree<>() {
            @Override protected Integer increment(Integer v) { return v + 1; }
            @Override protected Integer decrement(Integer v) { return v - 1; }
        };
        t.add(5, 10, "R"); t.add(1, 3, "L"); t.add(20, 30, "X"); t.add(0, 0, "LL");
        t.add(2, 30, "N");
        assertEquals("N", t.get(3));
        assertEquals("L", t.get(1));
        assertEquals(3, t.size());
    }

    // --- mends: combine at the ends of the bound type adds no wrapped range ---

    @Test
    void combineAtShortEnds() {
        final ShortRangeTree<String> t = new ShortRangeTree<>();
        // A runs up to Short.MAX_VALUE, so splitting at 5 leaves no piece above the top value.
        t.add(s(0), Short.MAX_VALUE, "A");
        t.combine(s(5), Short.MAX_VALUE, v -> v + "+");
        t.add(Short.MIN_VALUE, s(-1), "M");
        // M on MIN..-1 splits into M+ up to -5 and M on -4..-1, giving four ranges with the two A
        // pieces.
        t.combine(Short.MIN_VALUE, s(-5), v -> v + "+");
        assertEquals("M+", t.get(Short.MIN_VALUE));
        assertEquals("M", t.get(s(-1)));
        assertEquals("A+", t.get(Short.MAX_VALUE));
        assertEquals(4, t.size());
    }

    @Test
    void combineAtIntEnds() {
        final IntRangeTree<String> t = new IntRangeTree<>();
        t.add(0, Integer.MAX_VALUE, "A");
        t.combine(5, Integer.MAX_VALUE, v -> v + "+");
        t.add(Integer.MIN_VALUE, -1, "M");
        t.combine(Integer.MIN_VALUE, -5, v -> v + "+");
        // The full int span holds no gap, so * is appended to each of the four pieces and no range
        // is added.
        t.combine(Integer.MIN_VALUE, Integer.MAX_VALUE, v -> v + "*");
        assertEquals("M+*", t.get(Integer.MIN_VALUE));
        assertEquals("A*", t.get(0));
        assertEquals("A+*", t.get(Integer.MAX_VALUE));
        assertEquals(4, t.size());
    }

    @Test
    void combineAtFloatEnds() {
        final FloatRangeTree<String> t = new FloatRangeTree<>();
        t.add(0f, Float.MAX_VALUE, "A");
        // A becomes 0..nextDown(5) and A+ on 5..MAX_VALUE, with no piece past the top float.
        t.combine(5f, Float.MAX_VALUE, v -> v + "+");
        assertEquals(2, t.size());
        assertEquals(Math.nextDown(5f), t.getNode(4f).getHigh());
        assertEquals("A+", t.get(Float.MAX_VALUE));
        assertEquals(5f, t.getNode(Float.MAX_VALUE).getLow());
        // -Float.MAX_VALUE is the lowest finite float, the counterpart of MAX_VALUE.
        t.add(-Float.MAX_VALUE, -1f, "M");
        t.combine(-Float.MAX_VALUE, -5f, v -> v + "+");
        assertEquals("M+", t.get(-Float.MAX_VALUE));
        assertEquals(4, t.size());
    }

    @Test
    void combineAtDateEnds() {
        final LocalDateRangeTree<String> t = new LocalDateRangeTree<>();
        final LocalDate d = LocalDate.of(2024, 1, 1);
        // Ranges reach LocalDate.MIN and LocalDate.MAX, so both combines split only inward.
        t.add(d, LocalDate.MAX, "A");
        t.combine(d.plusDays(5), LocalDate.MAX, v -> v + "+");
        t.add(LocalDate.MIN, d.minusDays(1), "M");
        t.combine(LocalDate.MIN, d.minusDays(5), v -> v + "+");
        assertEquals("M+", t.get(LocalDate.MIN));
        assertEquals("M", t.get(d.minusDays(4)));
        assertEquals("A", t.get(d.plusDays(4)));
        assertEquals("A+", t.get(LocalDate.MAX));
        assertEquals(4, t.size());
    }

    @Test
    void comparableTreeWithDateBoundsUpToMax() {
        final LocalDateRangeTree<String> t = new LocalDateRangeTree<>();
        final ChronoLocalDate d = LocalDate.of(2024, 1, 1);
        t.add(d, LocalDate.MAX, "A");
        // B from d+5 to MAX cuts A to d..d+4, so there are two ranges.
        t.add(d.plus(java.time.Period.ofDays(5)), LocalDate.MAX, "B");
        assertEquals("A", t.get(d));
        assertEquals("B", t.get(LocalDate.MAX));
        assertEquals(2, t.size());
    }
}
