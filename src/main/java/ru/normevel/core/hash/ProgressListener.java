package ru.normevel.core.hash;

/**
 * Получает ход длительной операции: сколько сделано из общего объема (-1, если он неизвестен)
 */
public interface ProgressListener {

    void update(long done, long total, int step);

}
