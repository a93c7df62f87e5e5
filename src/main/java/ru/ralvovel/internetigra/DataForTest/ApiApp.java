package ru.ralvovel.internetigra.DataForTest;

import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import ru.ralvovel.internetigra.App;
import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.LoaderContent;
import ru.ralvovel.internetigra.R;

/**
 * Client of the app's server. Account calls answer a map: key 0 with the server's message on
 * success, key 2 with its message on refusal or when it does not answer.
 */
public class ApiApp {
    private static final String TAG_LOG = "ApiApp";
    private static final String URL_SERVER = App.getInstance().getString(R.string.server_url);
    public static final String URL_TEST = URL_SERVER + "tests";
    public static final String URL_PIC = URL_SERVER + "pic/";
    private static final String URL_STATISTICS = URL_SERVER + "statistics";
    public static String cookieAuth;

    private final LoaderContent loaderContent = LoaderContent.getInstance();

    /**
     * True when there is no connection.
     */
    public static boolean failAccessInternet() {
        return !LoaderContent.getInstance().isInternet();
    }

    /**
     * The server's content version, or -1 when it does not answer.
     */
    public int getVersionContent() {
        try {
            return Integer.parseInt(loaderContent.loader(URL_SERVER + "version", 0).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The server's newest notification when its version is above idNotify, else null.
     */
    public StudyNotification getNotify(int idNotify) {
        try {
            JSONObject notify = new JSONObject(loaderContent.loader(URL_SERVER + "notify", 0));
            if (notify.getInt("version") <= idNotify) return null;
            return new StudyNotification(notify.getString("text"), notify.getString("image"), notify.getInt("version"));
        } catch (JSONException e) {
            return null;
        }
    }

    public HashMap<Integer, String> authorization(String login, String pass) {
        HashMap<Integer, String> map = request("auth?login=" + encode(login) + "&pass=" + encode(pass), 1);
        if (map.containsKey(0)) cookieAuth = loaderContent.getCookie();
        return map;
    }

    public HashMap<Integer, String> registration(String email, String login, String pass) {
        return request("register?email=" + encode(email) + "&login=" + encode(login) + "&pass=" + encode(pass), 0);
    }

    public HashMap<Integer, String> forgotPassword(String login) {
        return request("forgot?login=" + encode(login), 0);
    }

    public HashMap<Integer, String> forgotPassword(String login, String newPass, String confirmNewPass, String code) {
        return request("forgot?login=" + encode(login) + "&pass=" + encode(newPass)
                + "&confirm=" + encode(confirmNewPass) + "&code=" + encode(code), 0);
    }

    /**
     * Posts the finished sessions (last = 1) not yet sent, or all of them when all is true, with
     * their bonus plus the scores of their correct answers, and marks each one the server accepts.
     */
    public void sendStatistics(boolean all) {
        WorkDB workDB = WorkDB.getInstance();
        Cursor cursor = workDB.readValueFromDataBase("SELECT id, test, bonus, name_cat FROM session WHERE last = '1'"
                + (all ? "" : " AND send_session = '0'"), null);
        while (cursor.moveToNext()) {
            String[] id = {cursor.getString(0)};
            Cursor sum = workDB.readValueFromDataBase("SELECT SUM(score) FROM history WHERE session = ? AND result_ques = '1'", id);
            sum.moveToFirst();
            int score = cursor.getInt(2) + sum.getInt(0);
            sum.close();
            String answer = loaderContent.sendData(URL_STATISTICS, id[0], cursor.getString(1), String.valueOf(score), cursor.getString(3));
            if (status(answer) == 0) workDB.updateData("UPDATE session SET send_session = '1' WHERE id = ?", id);
        }
        cursor.close();
    }

    /**
     * Adds the signed-in user's results kept on the server that the session table lacks, as last
     * and already sent sessions whose bonus is the score. With replace, a local session with the
     * same id gives way to the server's.
     */
    public void loadValidStatistic(boolean replace) {
        WorkDB workDB = WorkDB.getInstance();
        try {
            JSONArray results = new JSONArray(loaderContent.loader(URL_STATISTICS, 2));
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                String[] id = {result.getString("statisticsId")};
                if (replace) workDB.updateData("DELETE FROM session WHERE id = ?", id);
                Cursor cursor = workDB.readValueFromDataBase("SELECT id FROM session WHERE id = ?", id);
                boolean exists = cursor.getCount() > 0;
                cursor.close();
                if (exists) continue;
                workDB.updateData("INSERT INTO session (id, test, bonus, name_cat, last, send_session) VALUES (?, ?, ?, ?, '1', '1')",
                        new Object[]{id[0], result.getInt("testId"), result.getInt("bonusResult"), result.getString("key")});
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, "Failed to load statistics", e);
        }
    }

    private HashMap<Integer, String> request(String path, int operation) {
        HashMap<Integer, String> map = new HashMap<>();
        String answer = loaderContent.loader(URL_SERVER + path, operation);
        try {
            JSONObject json = new JSONObject(answer);
            map.put(json.getInt("status") == 0 ? 0 : 2, json.getString("message"));
        } catch (JSONException e) {
            map.put(2, "Сервер не отвечает");
        }
        return map;
    }

    /**
     * The status the server put in its answer, or -1 when the answer is not one.
     */
    private static int status(String answer) {
        try {
            return new JSONObject(answer).getInt("status");
        } catch (JSONException e) {
            return -1;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
