/*
 * A value that is replaced only if it equals the expected one.
 */
package ru.normevel.core.utils;

public interface IAtomicValueHolder<T> extends IValueProvider<T> {

    boolean compareAndSetValue(T expectValue, T newValue);

    T getValue();

}
