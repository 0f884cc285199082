/*
 * Exercises the compare-and-set holder, the map and set built on it, and the retrying helpers in
 * AtomicValueHolderUtils. The helpers read the current value, build a new one and retry
 * compareAndSetValue until it succeeds or a loop limit runs out. Then they report to an error
 * handler. That handler and limit are static state shared by every test, which is why they are put
 * back after each one.
 */
package ru.normevel.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** Value holders. */
public class ValueHoldersTest {

    /**
     * Puts back a null handler and a limit of 5, since the give-up test lowers the limit to 3 and
     * then 0 and later tests would otherwise inherit it.
     */
    @After
    public void defaultErrorHandler() {
        AtomicValueHolderUtils.setErrorHandler(null, 5);
    }

    @Test
    public void holdersKeepMapsAndSetsAcrossWrites() {
        AtomicMap<String, Integer> map = new AtomicMap<>(new AtomicValueHolder<Map<String, Integer>>());
        // An empty holder gives null for any key rather than throwing.
        assertNull(map.get("a"));
        assertTrue(map.compareAndPut("a", 1));
        assertTrue(map.compareAndPut("b", 2));
        // Overwriting an existing key also reports success, so after three puts the map holds two
        // keys with "a" = 3.
        assertTrue(map.compareAndPut("a", 3));
        assertEquals(Integer.valueOf(3), map.get("a"));
        assertEquals(2, map.getValue().size());

        SetValueHolder<String> set = new SetValueHolder<>();
        assertTrue(AtomicValueHolderUtils.addValue("x", set));
        assertTrue(AtomicValueHolderUtils.addValue("y", set));
        // Adding a duplicate, like removing an absent value below, returns true: the result says
        // the write went through, not that the set changed.
        assertTrue(AtomicValueHolderUtils.addValue("x", set));
        Set<String> snapshot = set.getValue();
        assertTrue(AtomicValueHolderUtils.removeValue("x", set));
        assertTrue(AtomicValueHolderUtils.removeValue("absent", set));
        assertEquals(Collections.singleton("y"), set.getValue());
        // The snapshot taken before the removal still holds both values, so add and remove install
        // a new set instead of changing the one already handed out.
        assertEquals(new LinkedHashSet<>(Arrays.asList("x", "y")), snapshot);
    }

    @Test
    public void compareAndSetMatchesByEqualsAndNull() {
        AtomicValueHolder<String> h = new AtomicValueHolder<>();
        assertFalse(h.compareAndSetValue("a", "b"));
        assertTrue(h.compareAndSetValue(null, "a"));
        assertFalse(h.compareAndSetValue(null, "b"));
        assertFalse(h.compareAndSetValue("other", "b"));
        // A distinct but equal String still matches, so values are compared by equals, not
        // identity; a null holder matches only a null expectation.
        assertTrue(h.compareAndSetValue(new String("a"), "b"));
        assertEquals("b", h.getValue());
    }

    @Test
    public void mergeCopiesAndOverridesWithoutTouchingTheInput() {
        Map<String, Integer> in = new HashMap<>();
        in.put("a", 1);
        in.put("b", 2);
        Function<Map<String, Integer>, Map<String, Integer>> merge =
                AtomicValueHolderUtils.mergeMapValueProvider(Collections.singletonMap("a", 9));
        Map<String, Integer> out = merge.apply(in);
        assertEquals(Integer.valueOf(9), out.get("a"));
        assertEquals(Integer.valueOf(2), out.get("b"));
        assertEquals(Integer.valueOf(1), in.get("a"));
        // With a null input the result is just the override map; with a map, the input is copied
        // and the override wins on shared keys.
        assertEquals(Collections.singletonMap("a", 9), merge.apply(null));
    }

    /** A holder that another writer always beats: every compare fails. */
    private static class Contended<T> implements IAtomicValueHolder<T> {
        /**
         * Counts calls so a test can see how many attempts a helper made before giving up.
         */
        int attempts;

        @Override
        public boolean compareAndSetValue(T expectValue, T newValue) {
            attempts++;
            return false;
        }

        @Override
        public T getValue() {
            return null;
        }
    }

    @Test
    public void givesUpAfterTheLoopLimitAndTellsTheErrorHandler() {
        // An array lets the lambda pass out its arguments, since it cannot assign local variables.
        final Object[] reported = new Object[2];
        AtomicValueHolderUtils.setErrorHandler((loopCount, holder) -> {
            reported[0] = loopCount;
            reported[1] = holder;
        }, 3);
        Contended<String> h = new Contended<>();
        // Three failed compares use up the limit of 3; the helper then returns false and hands the
        // handler the loop count and the holder.
        assertFalse(AtomicValueHolderUtils.setValue(h, AtomicValueHolderUtils.constNewValueProvider("v")));
        assertEquals(3, h.attempts);
        assertEquals(3, reported[0]);
        assertSame(h, reported[1]);

        Contended<Set<String>> s = new Contended<>();
        assertFalse(AtomicValueHolderUtils.addValue("v", s));
        assertSame(s, reported[1]);
        // Clearing the slot first proves the next call reports again rather than leaving the
        // earlier value.
        reported[1] = null;
        assertFalse(AtomicValueHolderUtils.removeValue("v", s));
        assertSame(s, reported[1]);
        // Three attempts for addValue plus three for removeValue.
        assertEquals(6, s.attempts);

        // a limit of zero still makes one attempt
        AtomicValueHolderUtils.setErrorHandler(null, 0);
        Contended<String> once = new Contended<>();
        assertFalse(AtomicValueHolderUtils.setValue(once, AtomicValueHolderUtils.constNewValueProvider("v")));
        assertEquals(1, once.attempts);
    }
}
