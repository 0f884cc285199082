/*
 * Keeps a whole Map in a holder and lets callers read it or add one entry at a time. Reads get a
 * read-only view of the stored map. compareAndPut copies the map with the new entry and retries
 * the swap through AtomicValueHolderUtils.setValue.
 */
package ru.normevel.core.utils;

import java.util.Collections;
import java.util.Map;

/**
 * Обертка для атомарного изменения Map.
 * Учетите - данная имплементация не скрывает элементы Map
 */
public class AtomicMap<K,V> implements IAtomicMap<K,V> {

    private final IAtomicValueHolder<Map<K, V>> delegate;

    public AtomicMap(IAtomicValueHolder<Map<K, V>> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean compareAndSetValue(Map<K, V> expectedValue, Map<K, V> newValue) {
        return this.delegate.compareAndSetValue(expectedValue, newValue);
    }

    @Override
    public Map<K, V> getValue() {
        final Map<K, V> value = this.delegate.getValue();
        // The view wraps the stored map itself, not a copy. A later swap replaces the reference
        // and leaves this view showing the old map.
        return value == null ? null : Collections.unmodifiableMap(value);
    }

    @Override
    public V get(K key) {
        final Map<K, V> value = this.delegate.getValue();
        return value == null ? null : value.get(key);
    }

    @Override
    public boolean compareAndPut(K key, V value) {
        // Returns false if the retry limit in AtomicValueHolderUtils is reached without a swap. On
        // success the stored map is a new HashMap.
        return AtomicValueHolderUtils.setValue(
                this,
                AtomicValueHolderUtils.mergeMapValueProvider(
                        Collections.singletonMap(
                                key,
                                value
                        )
                )

        );
    }

    @Override
    public String toString() {
        return getClass() + "@" + hashCode() + "[" + this.delegate + "]";
    }

}
