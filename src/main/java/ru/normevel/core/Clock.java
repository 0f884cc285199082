/*
 * Shared clock that reports system time unless a fixed time is set, giving milliseconds, a Date,
 * or a Date shifted by a delta.
 */
package ru.normevel.core;

import java.util.Date;

public class Clock{

    public static Clock INSTANCE = new Clock();

    private long time = 0L;

    private Clock() {
    }

    public long getCurrentTimeMillis() {
        long time = this.time;
        // A stored zero or negative value means unset, so the live system clock is used.
        return time <= 0L ? System.currentTimeMillis() : time;
    }

    public Date getCurrentDate() {
        return new Date(getCurrentTimeMillis());
    }

    public Date getShiftDate(long time) {
        return new Date(getCurrentTimeMillis() + time);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void resetTime() {
        this.time = 0L;
    }

}
