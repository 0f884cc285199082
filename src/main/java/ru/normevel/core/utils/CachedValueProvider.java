/*
 * Builds a value lazily with initCache and keeps it until the checker reports it outdated.
 * getValue checks without the lock first. Under the lock it checks again before rebuilding and
 * calling onUpdated, so a thread that waited on the lock skips the rebuild if another thread
 * already did it.
 */
package ru.normevel.core.utils;

public abstract class CachedValueProvider<T> implements IValueProvider<T> {

    private volatile T value;
    private CachedValueUtils.ICachedValueOutdatedChecker<T> cachedValueOutdatedChecker;

    public CachedValueProvider(CachedValueUtils.ICachedValueOutdatedChecker<T> cachedValueOutdatedChecker) {
        this.cachedValueOutdatedChecker = cachedValueOutdatedChecker;
    }


    public abstract T initCache();

    /**
     * After clean, a checker that treats null as outdated makes the next getValue rebuild the
     * value.
     */
    public void clean() {
        synchronized (this) {
            this.value = null;
        }
    }

    public boolean hasValue() {
        return this.value != null;
    }

    @Override
    public T getValue() {
        // TODO быстрее и без блоков но при многопоточке может мигать когда нибудь надо избавится от этого
        if (cachedValueOutdatedChecker.isOutdated(value)) {
            synchronized (this) {
                if (cachedValueOutdatedChecker.isOutdated(value)) {
                    value = initCache();
                    cachedValueOutdatedChecker.onUpdated(value);
                }
            }
        }
        return this.value;
    }

}
