/*
 * Single check that may signal database problems by throwing SQLiteException.
 */
package ru.ralvovel.internetigra.Interfaces;

import android.database.sqlite.SQLiteException;

public interface UnitTest {

    void controlValidDataBase() throws SQLiteException;
}
