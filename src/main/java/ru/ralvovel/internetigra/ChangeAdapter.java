/*
 * Lazily created shared relay that forwards reloadAdapter to whichever OnChangeAdapter was last
 * registered through setListener.
 */
package ru.ralvovel.internetigra;

import ru.ralvovel.internetigra.Interfaces.OnChangeAdapter;

public class ChangeAdapter {

    private static ChangeAdapter instance;
    private OnChangeAdapter onChangeAdapter;

    public static ChangeAdapter getInstance() {
        if (instance == null) instance = new ChangeAdapter();
        return instance;
    }

    public void setListener(OnChangeAdapter onChangeAdapter) {
        this.onChangeAdapter = onChangeAdapter;
    }

    /**
     * setListener must run first, because with no listener registered this call dereferences null
     * and throws.
     */
    public void reloadAdapter() {
        onChangeAdapter.reloadAdapter();
    }
}
