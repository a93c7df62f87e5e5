package ru.ralvovel.internetigra.Interfaces;

/*
сообщаем адаптеру обновиться
 */
public interface OnChangeAdapter {
    /**
     * Takes no data, so implementations must load the current state themselves.
     */
    void reloadAdapter();
}
