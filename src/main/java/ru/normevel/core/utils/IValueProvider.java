package ru.normevel.core.utils;

/**
 * Источник значения: каждый вызов getValue отдает текущее значение
 */
public interface IValueProvider<T> {

    T getValue();

}
