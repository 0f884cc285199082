/*
 * Callback that takes one value of type T per receive call.
 */
package ru.normevel.core.utils;

/**
 * Получатель данных
 */
public interface IDataReceiver<T> {

    void receive(T data);

}
