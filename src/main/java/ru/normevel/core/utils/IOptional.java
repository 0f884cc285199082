package ru.normevel.core.utils;

/**
 * Контейнер для опциональных значений
 * Содержит внутри себя значение и флаг являечтся ли евначение валидным
 */
public interface IOptional<T> extends IValueProvider<T> {

    /**
     * When false, the value from getValue should not be treated as valid.
     */
    boolean isPresent();

}
