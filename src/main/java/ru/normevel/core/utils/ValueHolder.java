package ru.normevel.core.utils;

/**
 * Простой изменяемый контейнер значения (без синхронизации), например для передачи результата из анонимного класса
 */
public class ValueHolder<T> implements IValueProvider<T> {

    private T value;

    public ValueHolder() {
    }

    public ValueHolder(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean isNotNull() {
        return this.value != null;
    }

}
