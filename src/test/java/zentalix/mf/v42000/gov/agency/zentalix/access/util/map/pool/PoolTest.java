/*
 * Tests value pools that hand back one shared instance per value. IntegerPool starts with a preset
 * number of non-negative and negative slots, grows when a value outside them is obtained, and
 * shrinks its positive array when the top slot is removed. StringPool keeps the first instance it
 * sees for each string. size() counts the pooled instances on both sides.
 */
package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.pool;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PoolTest {

    // --- the job ---

    @Test
    void integerPoolGivesOneInstancePerValue() {
        final IntegerPool pool = new IntegerPool();
        // The no-argument pool starts with 1005 pooled values.
        assertEquals(1005, pool.size());
        assertSame(pool.obtain(500), pool.obtain(500));
        assertSame(pool.obtain(-3), pool.obtain(-3));
        // 5000 and -300 lie outside the preset slots; each is added on first obtain, taking size
        // from 1005 to 1007.
        final Integer big = pool.obtain(5000);
        final Integer low = pool.obtain(-300);
        assertEquals(5000, big);
        assertEquals(-300, low);
        assertSame(big, pool.obtain(5000));
        assertSame(low, pool.obtain(-300));
        assertEquals(1007, pool.size());
        // remove returns the pooled instance and lowers size by one.
        assertSame(big, pool.remove(5000));
        assertEquals(1006, pool.size());
        pool.clear();
        assertEquals(0, pool.size());
        // After clear the pool starts empty and pools again from the first obtain.
        assertSame(pool.obtain(-5), pool.obtain(-5));
        assertEquals(1, pool.size());
    }

    @Test
    void stringPoolGivesFirstInstance() {
        final StringPool pool = new StringPool();
        final String first = new String("abc");
        assertSame(first, pool.obtain(first));
        // A different String object with equal content returns the first instance stored.
        assertSame(first, pool.obtain(new String("abc")));
        assertEquals(1, pool.size());
        assertSame(first, pool.remove("abc"));
        pool.obtain("x");
        pool.clear();
        assertEquals(0, pool.size());
        // A null value is rejected with a NullPointerException.
        assertThrows(NullPointerException.class, () -> pool.obtain(null));
    }

    // --- rules ---

    @Test
    void removedValueIsObtainedAfreshAndSizeFollows() {
        // The arguments give 4 non-negative and 2 negative preset slots, so size starts at 6, and
        // -2 and 0 are among them.
        final IntegerPool pool = new IntegerPool(4, 2);
        assertEquals(6, pool.size());
        assertEquals(-2, pool.remove(-2));
        assertEquals(0, pool.remove(0));
        assertEquals(4, pool.size());
        assertEquals(-2, pool.obtain(-2));
        assertEquals(0, pool.obtain(0));
        assertEquals(6, pool.size());
        // 100 was never pooled, yet remove returns an Integer equal to 100 and size stays 6.
        assertEquals(100, pool.remove(100));
        assertEquals(6, pool.size());
    }

    @Test
    void emptyCapacities() {
        // With no preset slots, obtain still grows both sides on demand.
        final IntegerPool pool = new IntegerPool(0, 0);
        assertEquals(0, pool.size());
        assertSame(pool.obtain(3), pool.obtain(3));
        assertSame(pool.obtain(-3), pool.obtain(-3));
        assertEquals(2, pool.size());
    }

    // --- mends ---

    @Test
    void removingTheLastPositiveSlotShrinksThePool() {
        final IntegerPool pool = new IntegerPool(10, 5);
        pool.remove(3);
        pool.remove(9);
        // the array was cut to 9 slots (0..8), one of them empty
        assertEquals(1.0 / 9, pool.currentPositiveNullRatio, 1e-9);
        assertEquals(8, pool.size() - 5);
    }

    @Test
    void growingTheNegativePoolLeavesThePositiveRatio() {
        final IntegerPool pool = new IntegerPool(10, 5);
        pool.obtain(-20);
        // Growing the negative side to -20 leaves the positive array full, so the ratio stays 0.
        assertEquals(0.0, pool.currentPositiveNullRatio);
        pool.obtain(20);
        // Obtaining 20 grows the positive array to 21 slots (0..20), of which 10..19 are empty,
        // giving 10/21.
        assertEquals(10.0 / 21, pool.currentPositiveNullRatio, 1e-9);
    }

    @Test
    void clearKeepsRoomForEveryNegativeSlot() {
        final IntegerPool pool = new IntegerPool(3, 2);
        pool.clear();
        // Even after clear, -2 can be pooled and removed again, and 2 is then pooled on the
        // positive side.
        final Integer minusTwo = pool.obtain(-2);
        assertSame(minusTwo, pool.obtain(-2));
        assertSame(minusTwo, pool.remove(-2));
        assertEquals(0, pool.size());
        assertSame(pool.obtain(2), pool.obtain(2));
        assertEquals(1, pool.size());
    }
}
