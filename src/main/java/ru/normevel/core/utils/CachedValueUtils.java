package ru.normevel.core.utils;

import ru.normevel.core.Clock;

public class CachedValueUtils {
    /**
     * Stateless, so one instance is shared across all element types through the unchecked cast.
     */
    private static ICachedValueOutdatedChecker<?> NOT_NULL_INSTANCE = new ICachedValueOutdatedChecker<Object>() {
        @Override
        public boolean isOutdated(Object value) {
            // Only null counts as outdated, so a value loads once and reloads after clean.
            return value == null;
        }

        @Override
        public void onUpdated(Object value) {
            // do nothing
        }
    };


    /**
     * Функция для проверки устаревшости кэшированного значения
     * при этом функция должна быть не ленивой (не должно быть методов не возвращающих void)
     * все действия над названием должны осуществлятся в методе onUpdated
     */
    public interface ICachedValueOutdatedChecker<T> {
        boolean isOutdated(T value);

        void onUpdated(T value);
    }

    /**
     * Checker не устаревает если значение при инициализации не было null
     * таким образом это работает как singleton но такой подход позволяет зачищать закэшированное значение
     */
    @SuppressWarnings("unchecked")
    static public <T> ICachedValueOutdatedChecker<T> notNullChecker() {
        return (ICachedValueOutdatedChecker<T>) NOT_NULL_INSTANCE;
    }

    /**
     * Checker устаревает если cacheLastUpdate + cacheTtlMs <= Clock.INSTANCE.getCurrentTimeMillis()
     * или при первом ожидании
     * при этом чтобы он работал значение при первом ожидании должно быть не null
     */
    static public <T> ICachedValueOutdatedChecker<T> timeAgoChecker(long cacheTtlMs) {
        return new CachedValueOutdatedCheckerTimeAgo<T>(cacheTtlMs);
    }

    /**
     * Holds the last update time, so each cache needs its own instance.
     */
    private static class CachedValueOutdatedCheckerTimeAgo<T> implements ICachedValueOutdatedChecker<T> {

        /**
         * Starts at zero, so the first check is outdated for any ordinary TTL.
         */
        private long cacheLastUpdate = 0;
        private final long cacheTtlMs;

        public CachedValueOutdatedCheckerTimeAgo(long cacheTtlMs) {
            this.cacheTtlMs = cacheTtlMs;
        }

        @Override
        public boolean isOutdated(T value) {
            // A negative TTL means a loaded non-null value never expires; a null value is still
            // outdated.
            if (value != null && this.cacheTtlMs < 0) {
                return false;
            }
            // Example: TTL 1000 and last update at 5000 give outdated from 6000 on, inclusive.
            return this.cacheLastUpdate + this.cacheTtlMs <= Clock.INSTANCE.getCurrentTimeMillis();
        }

        @Override
        public void onUpdated(T value) {
            this.cacheLastUpdate = Clock.INSTANCE.getCurrentTimeMillis();
        }
    }

}
