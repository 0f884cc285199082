/*
 * A Map holder with a per-key read and a single-key compare-and-put.
 */
package ru.normevel.core.utils;

import java.util.Map;

public interface IAtomicMap<K, V> extends IAtomicValueHolder<Map<K, V>> {

    V get(K key);

    boolean compareAndPut(K key, V value);
}
