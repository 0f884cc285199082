package ru.normevel.core.utils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetValueHolder<T> extends AtomicValueHolder<Set<T>> {

    public SetValueHolder() {
        // Starts with an empty set, not null.
        super(new LinkedHashSet<T>());
    }

    // отдавать изменяемый set даже с блокировкой - это плохая идиома - но иначе придется перелопачивать код работающий с ним
    @Override
    synchronized public Set<T> getValue() {
    	final Set<T> value = super.getValue();
        // Returns an unmodifiable copy, so callers hold a snapshot that later writes do not
        // change.
        return value == null ? null : Collections.unmodifiableSet(new LinkedHashSet<T>(value));
    }
}
