/*
 * Checks Tracer's log lines by running each body with System.err swapped for an in-memory buffer,
 * where the slf4j simple logger writes, and then matching the captured lines in order. Sleeps of
 * 60 ms against a 50 ms limit put each step clearly on one side of it. fix keeps counting from the
 * last reset, and reset restarts the clock. runAndFix leaves out time spent before it, so "quick"
 * stays unmarked although 60 ms passed after "action".
 */
package ru.normevel.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Tracer writes the time since its reset at trace level, marked [SLOW] from its limit on. */
public class TracerTest {

    static {
        // slf4j-simple (test scope) writes to System.err; trace on for Tracer before its logger is made
        System.setProperty("org.slf4j.simpleLogger.log." + Tracer.class.getName(), "trace");
    }

    /**
     * 60 ms is just over the 50 ms limit, so one sleep marks a step slow; the interrupt is
     * rethrown unchecked because a Runnable cannot throw checked exceptions.
     */
    private static void sleep() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String[] traced(Runnable body) {
        // The real stream is put back in finally, so a body that throws cannot leave later output
        // captured.
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            body.run();
        } finally {
            System.setErr(err);
        }
        // Empty output splits into a single empty string, which the failing-action test compares
        // against.
        return buf.toString().split("\\R");
    }

    @Test
    public void marksSlowStepsSinceTheLastReset() {
        String[] lines = traced(() -> {
            Tracer t = new Tracer(50);
            sleep();
            t.fix("first").fix("again");
            t.reset().fix("fresh");
            t.runAndFix(TracerTest::sleep, "action");
            sleep();
            t.runAndFix(() -> { }, "quick");
        });
        assertEquals(5, lines.length);
        assertTrue(lines[0], lines[0].matches(".*Tracer - \\d+ms : first \\[SLOW]"));
        assertTrue(lines[1], lines[1].endsWith(": again [SLOW]"));
        // An unmarked line ends with the space that comes before where the marker would go.
        assertTrue(lines[2], lines[2].endsWith(": fresh "));
        assertTrue(lines[3], lines[3].endsWith(": action [SLOW]"));
        assertTrue(lines[4], lines[4].endsWith(": quick "));
    }

    @Test
    public void failingActionPropagatesAndLogsNothing() {
        // The action throws before anything is logged, and the exception reaches the caller
        // unchanged.
        assertArrayEquals(new String[]{""}, traced(() -> {
            try {
                new Tracer().runAndFix(() -> {
                    throw new IllegalStateException("x");
                }, "never");
                fail();
            } catch (IllegalStateException expected) {
            }
        }));
    }
}
