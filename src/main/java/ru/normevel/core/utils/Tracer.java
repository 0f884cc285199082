package ru.normevel.core.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Time tracer - использовать для поиска места тормозов
 * В случае трормоза пишет сообщение [SLOW] в лог - при понижении уровня отладки нужно выключать
 */
public class Tracer {

    /**
     * Writes only at trace level, so nothing shows unless trace is on for this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Tracer.class);
    private static final int DEFAULT_SLOW_LIMIT = 50;

    private long start;
    private final long slowlimit;

    public Tracer() {
        this(DEFAULT_SLOW_LIMIT);
    }

    public Tracer(long slowlimit) {
        this.slowlimit = slowlimit;
        this.reset();
    }

    public Tracer reset() {
        this.start = System.currentTimeMillis();
        return this;
    }

    /**
     * Does not reset the start, so each call reports time since the last reset.
     */
    public Tracer fix(String message) {
        long end = System.currentTimeMillis();
        // The limit is inclusive: with the default 50, exactly 50 ms is marked slow.
        final boolean isSlow = end - this.start >= this.slowlimit;
        LOGGER.trace("{}ms : {} {}", end - this.start, message, isSlow ? "[SLOW]" : "");

        return this;
    }

    public void runAndFix(Runnable action, String message) {
        // Reset first so time before the action is not counted. Nothing is logged if the action
        // throws.
        this.reset();
        action.run();
        this.fix(message);
    }
}
