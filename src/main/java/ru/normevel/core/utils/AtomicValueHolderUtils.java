/*
 * Retry helpers for IAtomicValueHolder. Each one reads the current value, builds a replacement
 * from it and calls compareAndSetValue. If the swap loses to a concurrent change, it tries again
 * up to WRNING_LOOP_COUNT attempts. If all attempts fail, it notifies the optional error handler
 * and returns false. The Function factories build the replacement for setValue, either a constant
 * or a merged copy of a map.
 */
package ru.normevel.core.utils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AtomicValueHolderUtils {

    /**
     * The loops are do-while, so a limit of 0 or less still gives exactly one attempt.
     */
    static private int WRNING_LOOP_COUNT = 5;
    private static IErrorHandler errorHandler = null;

    public static <T> Function<T, T> constNewValueProvider(final T newValue) {
        return new Function<T, T>() {
            @Override
            public T apply(T input) {
                return newValue;
            }
        };
    }

    public static <K, V> Function<Map<K, V>, Map<K, V>> mergeMapValueProvider(final Map<K, V> appendMap) {
        return new Function<Map<K, V>, Map<K, V>>() {
            @Override
            public Map<K, V> apply(Map<K, V> input) {
                Map<K, V> newValue;
                // A null current map counts as empty, so the first put on an unset holder gives a
                // map holding only appendMap.
                if (input == null) {
                    newValue = new HashMap<K, V>();
                } else {
                    newValue = new HashMap<K, V>(input);
                }
                newValue.putAll(appendMap);
                return newValue;
            }
        };
    }


    /**
     * Both fields are static, so this changes the handler and the limit for every caller.
     */
    public static void setErrorHandler(IErrorHandler errorHandler, int loopCount) {
        AtomicValueHolderUtils.errorHandler = errorHandler;
        WRNING_LOOP_COUNT = loopCount;
    }

    static public <T> boolean addValue(T newValue, IAtomicValueHolder<Set<T>> atomicValueHolder) {
        int loopCount = 0;
        do {
            Set<T> oldValue = atomicValueHolder.getValue();
            // Each attempt makes a fresh copy, so a failed swap leaves the stored set unchanged.
            Set<T> newValues = oldValue == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>(oldValue);
            newValues.add(newValue);
            if (atomicValueHolder.compareAndSetValue(oldValue, newValues)) {
                return true;
            }
            loopCount++;
        } while (loopCount < WRNING_LOOP_COUNT);
        final IErrorHandler eh = AtomicValueHolderUtils.errorHandler;
        if (eh != null) {
            eh.onMaxLoop(loopCount, atomicValueHolder);
        }
        return false;
    }

    static public <T> boolean removeValue(T value, IAtomicValueHolder<Set<T>> atomicValueHolder) {
        int loopCount = 0;
        do {
            Set<T> oldValue = atomicValueHolder.getValue();
            Set<T> newValues = oldValue == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>(oldValue);
            newValues.remove(value);
            if (atomicValueHolder.compareAndSetValue(oldValue, newValues)) {
                return true;
            }
            loopCount++;
        } while (loopCount < WRNING_LOOP_COUNT);
        final IErrorHandler eh = AtomicValueHolderUtils.errorHandler;
        if (eh != null) {
            eh.onMaxLoop(loopCount, atomicValueHolder);
        }
        return false;
    }

    static public <T> boolean setValue(
            IAtomicValueHolder<T> atomicValueHolder,
            Function<T, T> newValueProvider
    ) {
        int loopCount = 0;
        do {
            T oldValue = atomicValueHolder.getValue();
            // The provider runs again on every attempt with the value just read, so it may be
            // called several times.
            if (atomicValueHolder.compareAndSetValue(oldValue, newValueProvider.apply(oldValue))) {
                return true;
            }
            loopCount++;
        } while (loopCount < WRNING_LOOP_COUNT);
        final IErrorHandler eh = errorHandler;
        if (eh != null) {
            eh.onMaxLoop(loopCount, atomicValueHolder);
        }
        return false;
    }

    static public <T> boolean isEqualsAtomicValue(T valueA, T valueB) {
        // Two nulls count as equal. Otherwise valueB.equals(valueA) decides, so a null valueB with
        // a non-null valueA gives false. Two distinct sets both holding {1,2} count as equal.
        if (valueB == null && valueA == null) return true;
        if (valueB != null) return valueB.equals(valueA);

        return false;

    }

    public interface IErrorHandler {
        void onMaxLoop(int loopCount, IAtomicValueHolder<?> atomicValueHolder);
    }

}
