/*
 * Drives paged fetching. A subclass fetches one page per processRange call and returns the running
 * row total. execute advances the offset by limit until a page comes back short.
 */
package ru.quasatec.vkontakte.api.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RangedDataProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(RangedDataProcessor.class);

    public static final long DEFAULT_LIMIT = 10000;

    private long limit;

    public RangedDataProcessor(long limit) {
        this.limit = limit;
    }

    public void execute() {
        boolean exit = false;
        long offset = 0;

        while (!exit) {
            long maxOffset = processRange(limit, offset);

            LOGGER.debug("Processed {} rows, last range [offset={}, limit={}]",
                    maxOffset, offset, limit);

            // If the total has not reached the end of the requested range, the last page was
            // short, so the loop stops after this pass. For example, with limit 50, totals of 50
            // and then 80 stop after the second call, at offset 50.
            if (offset + limit > maxOffset) {
                exit = true;
            }

            offset += limit;
        }
    }

    protected abstract long processRange(long limit, long offset);
}
