/*
 * Contract for taking screen size, returning an int result and saving data.
 */
package ru.ralvovel.internetigra.Interfaces;

public interface OnChangeListener {
    // передаём размеры экрана
    void setScreenSize(int width, int height);
    int getResult();
    void saveDataToDB();
    void addTextInListSelectedAnswer();
}
