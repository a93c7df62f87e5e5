/*
 * Defines the SQLite schema of the app's local database as table and column name constants plus
 * CREATE TABLE statements, and builds it through SQLiteOpenHelper. WorkDB opens this helper, runs
 * raw SQL against the listed table and column names, and checks them in controlValidDataBase.
 * Renaming a constant here does not change the literal names written in WorkDB's queries.
 */
package ru.ralvovel.internetigra.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StudyInternetDB extends SQLiteOpenHelper {
    // A bare name keeps the file in the app's private databases folder.
    public static final String DATABASE_NAME = "study_internet.db";

    /**
     * Settings table, expected to hold the single row inserted in onCreate.
     */
    public static final String T_SETTING = "setting";
    public static final String F_ID = "_id";
    public static final String F_LAST_SESSION = "last";
    public static final String F_VER_CONTENT_SET = "version_content";
    public static final String F_VER_NOTIFY_SET = "version_notify";
    public static final String F_FLAG_UPDATE_APP_SET = "flag_update_app";
    public static final String F_TEST_T1_SET = "type1";
    public static final String F_TEST_T2_SET = "type2";
    public static final String F_TEST_T3_SET = "type3";
    public static final String F_TEST_T4_SET = "type4";
    public static final String F_TEST_T5_SET = "type5";
    /**
     * The column order here fixes the positional values used by the INSERT in onCreate and by
     * WorkDB.deleteAllData.
     */
    public static final String REQUEST_CREATE_TABLE_SETTING = "CREATE TABLE " + T_SETTING + " (" +
            F_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            F_VER_CONTENT_SET + " INTEGER, " +
            F_VER_NOTIFY_SET + " INTEGER, " +
            F_FLAG_UPDATE_APP_SET + " INTEGER, " +
            F_TEST_T1_SET + " INTEGER, " +
            F_TEST_T2_SET + " INTEGER, " +
            F_TEST_T3_SET + " INTEGER, " +
            F_TEST_T4_SET + " INTEGER, " +
            F_TEST_T5_SET + " INTEGER);";

    /**
     * Per-question history; the session column links a row to a test session.
     */
    public static final String T_HISTORY = "history";
    public static final String F_SESSION_HISTORY = "session";
    public static final String F_SCORE_HISTORY = "score";
    public static final String F_NUM_QUESTION_HISTORY = "num_ques";
    public static final String F_NUM_ANSWER_HISTORY = "num_answer";
    public static final String F_NUM_GROUP_ANSWER_HISTORY = "num_group";
    public static final String F_RESULT_QUESTION_HISTORY = "result_ques";
    /**
     * The columns are created in a different order from the constants above, so positional inserts
     * must follow this statement.
     */
    public static final String REQUEST_CREATE_TABLE_HISTORY = "CREATE TABLE " + T_HISTORY + " (" +
            F_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            F_SESSION_HISTORY + " INTEGER, " +
            F_SCORE_HISTORY + " INTEGER, " +
            F_NUM_GROUP_ANSWER_HISTORY + " INTEGER, " +
            F_NUM_ANSWER_HISTORY + " INTEGER, " +
            F_NUM_QUESTION_HISTORY + " INTEGER, " +
            F_RESULT_QUESTION_HISTORY + " INTEGER);";

    /**
     * F_LAST_SESSION, declared with the setting constants, is a column of this table.
     */
    public static final String T_SESSION = "session";
    /**
     * Named id, this is a session number kept apart from the autoincrement _id key.
     */
    public static final String F_ID_SESSION = "id";
    public static final String F_ID_CAT_SESSION = "category";
    public static final String F_ID_CAT_NAME_SESSION = "name_cat";
    public static final String F_ID_TEST_SESSION = "test";
    public static final String F_BONUS_SESSION = "bonus";
    public static final String F_SEND_SESSION = "send_session";
    /**
     * SQLite gives the declared type STRING numeric affinity, so a text value that looks like a
     * number is stored as a number.
     */
    public static final String REQUEST_CREATE_TABLE_SESSION = "CREATE TABLE " + T_SESSION + "(" +
            F_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            F_ID_SESSION + " INTEGER, " +
            F_ID_TEST_SESSION + " INTEGER, " +
            F_ID_CAT_SESSION + " INTEGER, " +
            F_ID_CAT_NAME_SESSION + " STRING, " +
            F_BONUS_SESSION + " INTEGER, " +
            F_LAST_SESSION + " INTEGER, " +
            F_SEND_SESSION + " INTEGER);";

    public static final String T_USER = "user";
    public static final String F_TYPE_AUTH_USER = "type_auth";
    public static final String F_LOGIN_USER = "login";
    public static final String F_PASS_USER = "pass";
    public static final String F_EMAIL_USER = "email";
    public static final String F_COOKIE_USER = "cookie";
    public static final String REQUEST_CREATE_TABLE_USER = "CREATE TABLE " + T_USER + "(" +
            F_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            F_TYPE_AUTH_USER + " INTEGER, " +
            F_LOGIN_USER + " STRING, " +
            F_PASS_USER + " STRING, " +
            F_EMAIL_USER + " STRING, " +
            F_COOKIE_USER + " STRING);";

    /**
     * Stores the social login result; user_id is declared STRING rather than INTEGER.
     */
    public static final String T_SOC_NETWORK = "auth_soc_network";
    public static final String F_USER_ID_SOC = "user_id";
    public static final String F_TYPE_SOC_NETWORK = "type_net_work";
    public static final String F_EMAIL_SOC = "email";
    public static final String F_TOKEN = "token";
    public static final String REQUEST_CREATE_TABLE_SOC_NETWORK = "CREATE TABLE " + T_SOC_NETWORK + "(" +
            F_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            F_USER_ID_SOC + " STRING, " +
            F_EMAIL_SOC + " STRING, " +
            F_TOKEN + " STRING, " +
            F_TYPE_SOC_NETWORK + " STRING);";

    /**
     * Passes version 1; SQLiteOpenHelper calls onUpgrade only when this number grows, and
     * onUpgrade leaves existing tables as they are.
     */
    public StudyInternetDB(Context ctx) {
        super(ctx, DATABASE_NAME, null, 1);
    }

    // Таблицы данных
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist, so changes to these statements do
        // not reach already installed databases.
        db.execSQL(REQUEST_CREATE_TABLE_HISTORY);
        db.execSQL(REQUEST_CREATE_TABLE_SESSION);
        db.execSQL(REQUEST_CREATE_TABLE_USER);
        db.execSQL(REQUEST_CREATE_TABLE_SETTING);
        db.execSQL(REQUEST_CREATE_TABLE_SOC_NETWORK);

        // Must follow the setting table's creation. The values map in order to _id 1, then
        // version_content, version_notify and flag_update_app as -1, then type1 to type5 as 0.
        // WorkDB.deleteAllData inserts the same row after clearing.
        db.execSQL("INSERT INTO setting VALUES ('1', '-1', '-1', '-1', '0', '0', '0', '0', '0')");
    }

    /**
     * Empty, so a version bump changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
