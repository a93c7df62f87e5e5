package ru.ralvovel.internetigra.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import ru.ralvovel.internetigra.App;
import ru.ralvovel.internetigra.Interfaces.UnitTest;

public class WorkDB implements UnitTest {

    StudyInternetDB studyInternetDB;
    SQLiteDatabase sql;
    private static WorkDB workDB = new WorkDB();

    private boolean isOpenWorkDB = false;

    public WorkDB() {
        if(workDB == null) connectDataBase();
    }

    public static WorkDB getInstance() {
        return workDB;
    }

    /**
     * Вставка данных в БД
     *
     * @param query - SQL запрос
     */
    public void insertData(String query) {
        sql.execSQL(query);
    }

    /**
     * Чтение данных из БД
     *
     * @param query - SQL запрос
     * @return - курсор на полученные данные
     */
    public Cursor readValueFromDataBase(String query) {
        return sql.rawQuery(query, null);
    }

    /**
     * Чтение данных из БД, значения передаются параметрами
     *
     * @param query - SQL запрос с ? на месте значений
     * @param args  - значения
     * @return - курсор на полученные данные
     */
    public Cursor readValueFromDataBase(String query, String[] args) {
        return sql.rawQuery(query, args);
    }

    /**
     * Запрос на количество записей в БД
     *
     * @param query - SQL запрос
     * @return - количество записей
     */
    public int countDataInDataBase(String query) {
        Cursor cursor = sql.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Удаление данных из БД
     *
     * @param query - SQL запрос на удаление данных
     */
    public void deleteData(String query) {
        sql.execSQL(query);
    }

    /**
     * Удаляет все данные базы
     */
    public void deleteAllData() {
        sql.execSQL("DELETE FROM setting");
        sql.execSQL("DELETE FROM history");
        sql.execSQL("DELETE FROM session");
        sql.execSQL("DELETE FROM user");
        sql.execSQL("DELETE FROM auth_soc_network");

        sql.execSQL("INSERT INTO setting VALUES ('1', '-1', '-1', '-1', '0', '0', '0', '0', '0')");
    }

    /**
     * Обновление данных в БД
     *
     * @param query - SQL запрос обновления данных
     */
    public void updateData(String query) {
        sql.execSQL(query);
    }

    /**
     * Изменение данных в БД, значения передаются параметрами
     *
     * @param query - SQL запрос с ? на месте значений
     * @param args  - значения
     */
    public void updateData(String query, Object[] args) {
        sql.execSQL(query, args);
    }

    /**
     * Создание или соединение с БД
     */
    public void connectDataBase() {
            studyInternetDB = new StudyInternetDB(App.getInstance());
            sql = studyInternetDB.getWritableDatabase();
            isOpenWorkDB = true;
    }

    /**
     * Закрытие соединения с БД
     */
    public void disconnectDataBase() {
        sql.close();
        studyInternetDB.close();
        isOpenWorkDB = false;
    }

    /**
     * Проверка на валидность БД.
     * Проверяется наличие всех таблиц и их полей
     *
     * @throws SQLiteException - таблица или поле отсутствуют в БД
     */
    @Override
    public void controlValidDataBase() throws SQLiteException {
        Cursor c = sql.rawQuery("SELECT flag_update_app, version_content, version_notify, type1, type2, type3, type4, type5 FROM setting", null);
        c.close();
        c = sql.rawQuery("SELECT score, num_ques, num_answer, num_group, result_ques, session FROM history", null);
        c.close();
        c = sql.rawQuery("SELECT category, bonus, test, send_session, name_cat, last FROM session", null);
        c.close();
        c = sql.rawQuery("SELECT type_auth, login, pass, email, cookie FROM user", null);
        c.close();
        c = sql.rawQuery("SELECT user_id, email, token, type_net_work FROM auth_soc_network", null);
        c.close();
    }
}
