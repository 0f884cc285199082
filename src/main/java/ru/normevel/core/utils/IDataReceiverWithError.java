/*
 * A data receiver that can also be told the cause of a failure.
 */
package ru.normevel.core.utils;

public interface IDataReceiverWithError<T, E> extends IDataReceiver<T> {
    void fail(E cause);
}
