package ru.normevel.core.utils;

/**
 * Последовательный провайдер значений позволяет получить какое то значение и взять новое (в отдельном потоке)
 *
 * todo: переименовать - что то типа этого SequentialFutureContainer
 */
abstract public class SequentialFutureValueProvider<T> implements IValueProvider<T> {

    /**
     * Volatile so peekValue sees the latest value without taking the lock.
     */
    private volatile T value;
    private volatile boolean inProgress = false;

    abstract protected T getNextValue();

    public T peekValue() {
        return this.value;
    }

    public boolean isInProgress() {
        return this.inProgress;
    }

    /**
     * Returns the value loaded earlier, null on the first call, and starts the next load.
     */
    @Override
    public T getValue() {
        final T result;
        synchronized (this) {
            // Waits here while a loader thread holds the lock inside getNextValue.
            result = this.value;
            // Cleared under the lock, so each loaded value is handed out only once and a value
            // stored after the read is kept for the next call.
            this.value = null;
        }
        this.startLoadNextValue();
        return result;
    }

    private void startLoadNextValue() {
        if (!this.inProgress) {
            synchronized (this) {
                // Checked again under the lock so at most one loader thread runs at a time.
                if (this.inProgress) {
                    return;
                }
                this.inProgress = true;
            }
            // TODO нужно переделать на спрятанный тред пул
            //  Учтите что для разных классов я должен использовать один тред пул
            //  Как сделать хз, потенциально это поможет скиновать конткст и не нагуражть созданием тредов

            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (SequentialFutureValueProvider.this) {
                        SequentialFutureValueProvider.this.value = SequentialFutureValueProvider.this.getNextValue();
                    }
                    // Reset after the value is stored, so a new load can start only after the
                    // previous result is visible.
                    SequentialFutureValueProvider.this.inProgress = false;
                }
            }).start();
        }
    }

}
