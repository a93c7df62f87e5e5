/*
 * Lazily created shared relay that lets callers reach the currently registered OnChangeListener
 * and OnChangeAdapter without holding references to them. Calls meant for the listener do nothing
 * when none is set, and getItemSelected then falls back to 0, while reloadAdapter has no such
 * guard.
 */
package ru.ralvovel.internetigra;

import ru.ralvovel.internetigra.Interfaces.OnChangeAdapter;
import ru.ralvovel.internetigra.Interfaces.OnChangeListener;

public class ChangeManager {

    private static ChangeManager instance;
    private OnChangeListener onChangeListener;
    private OnChangeAdapter onChangeAdapter;

    /**
     * The private constructor leaves getInstance as the only way to obtain the object.
     */
    private ChangeManager() {}

    public static ChangeManager getInstance() {
        if (instance == null) instance = new ChangeManager();
        return instance;
    }

    public void setOnChangeListener(OnChangeListener onListener) {
        onChangeListener = onListener;
    }

    public void setListener(OnChangeAdapter onChangeAdapter) {
        this.onChangeAdapter = onChangeAdapter;
    }

    public int getItemSelected() {
        if (onChangeListener != null) return onChangeListener.getResult();
        else return 0;
    }

    public void saveAnswerToDB() {
        if (onChangeListener != null) onChangeListener.saveDataToDB();
    }

    public void writeNameAnswerForDialogResult() {
        if (onChangeListener != null) onChangeListener.addTextInListSelectedAnswer();
    }

    public void setScreenParam(int width, int height) {
        if (onChangeListener != null) onChangeListener.setScreenSize(width, height);
    }

    public void reloadAdapter() {
        onChangeAdapter.reloadAdapter();
    }
}
