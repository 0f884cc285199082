package ru.normevel.core.utils;

/**
 * Функция которая возвращаем в какое значение (R) должна трансформировать значение на вход(A)
 */
public interface Function<A, R> {
    /**
     * Values passed to AtomicValueHolderUtils.setValue may be applied more than once.
     */
    R apply(A input);
}
