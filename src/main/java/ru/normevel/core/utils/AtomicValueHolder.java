/*
 * Keeps one value in an AtomicReference and replaces it only when it still equals what the caller
 * expected. The retry loops in AtomicValueHolderUtils are built on this check.
 */
package ru.normevel.core.utils;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Обертка для безсболезненного циклического изменения значения в разных потоках
 * Хранит в AtomicReference внутреннее значение
 */
public class AtomicValueHolder<T> implements IAtomicValueHolder<T> {

    private static Logger LOGGER = LoggerFactory.getLogger(AtomicValueHolder.class);

    private final AtomicReference<T> value = new AtomicReference<>(null);

    public AtomicValueHolder(T initValue) {
        this.value.set(initValue);
    }

    public AtomicValueHolder() {
        this(null);
    }

    @Override
    synchronized public boolean compareAndSetValue(T expectValue, T newValue) {
        // The method is synchronized, so the check and the set act as one step against other calls
        // to it. Matching uses equals, not identity, so an equal but distinct object also counts.
        if (AtomicValueHolderUtils.isEqualsAtomicValue(expectValue, this.value.get())) {
            this.value.set(newValue);
            return true;
        }
        return false;
    }

    @Override
    public T getValue() {
        return this.value.get();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + this.hashCode() + this.value.get();
    }

}
