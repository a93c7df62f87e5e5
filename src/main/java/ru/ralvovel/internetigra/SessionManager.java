/*
 * Lazily created shared helper that writes session rows through WorkDB and picks unused session
 * ids.
 */
package ru.ralvovel.internetigra;

import java.util.Random;

import ru.ralvovel.internetigra.DB.WorkDB;

public class SessionManager {

    private static SessionManager sessionManager;
    private WorkDB workDB = WorkDB.getInstance();

    public static SessionManager getInstance() {
        if (sessionManager == null) sessionManager = new SessionManager();
        return sessionManager;
    }

    public void createNewSession(int category,int idTest, String name_cat, int ID) {
        TestManager.PROCESS_TESTING = true;
        // escape quotes so the category name stays a single SQL literal
        String safeNameCat = name_cat == null ? null : name_cat.replace("'", "''");
        // A name like Rock'n is stored as Rock''n. The new row starts with last and send_session
        // at 0, and starting a session also sets TestManager.PROCESS_TESTING.
        workDB.insertData("INSERT INTO session (id, category, name_cat, last, test, send_session) VALUES ('" + ID + "', '" + category + "', '" + safeNameCat + "', '0', '"+idTest+"', '0')");
    }

    public int createIdSession () {
        Random random = new Random();
        // Ids are drawn from 0 to 999 and redrawn while a session row with the same id already
        // exists.
        int id = random.nextInt(1000);
        while (true) {
            if (workDB.countDataInDataBase("SELECT * FROM session WHERE id = '"+id+"'") != 0) id = random.nextInt(1000);
            else break;
        }
        return id;
    }

    public void deleteArtifact () {
    }
}
