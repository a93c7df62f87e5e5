/*
 * Checks that finished but unsent sessions (last 1, send_session 0) are posted once to /statistics
 * on load and marked sent while unfinished ones stay unsent, and that after local sessions and the
 * user are wiped, loading again brings the finished session back from the server.
 */
package ru.ralvovel.internetigra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.ralvovel.internetigra.DataForTest.ApiApp;

public class SyncTest extends AppCase {

    // Finished unsent results are posted on load, and come back from the server after the
    // local ones are gone.
    @Test
    public void finishedResultsAreSentAndComeBack() {
        new ApiApp().registration("s@mail.ru", "syncer", "pw");
        new ApiApp().authorization("syncer", "pw");
        db.insertData("INSERT INTO session (id, test, name_cat, bonus, last, send_session) VALUES ('11', '1', 'Основы сети', '5', '1', '0')");
        db.insertData("INSERT INTO history (session, score, num_ques, result_ques) VALUES ('11', '17', '0', '1')");
        db.insertData("INSERT INTO history (session, score, num_ques, result_ques) VALUES ('11', '3', '1', '0')");
        db.insertData("INSERT INTO session (id, test, name_cat, bonus, last, send_session) VALUES ('12', '2', 'Основы сети', '0', '0', '0')");
        loaded(1);

        assertEquals("1", value("SELECT send_session FROM session WHERE id = '11'"));
        assertEquals("0", value("SELECT send_session FROM session WHERE id = '12'"));
        assertEquals(1, server.requests.stream().filter("POST /statistics"::equals).count());

        db.deleteData("DELETE FROM session");
        db.deleteData("DELETE FROM user");
        // The flag is static, so without this reset it keeps the value the first load left in it.
        ParamWorkApplication.isWORK_APPLICATION = false;
        loaded(1);
        // The session returns as one row whose bonus holds 22: the correct answer's 17 plus bonus
        // 5, without the wrong answer's 3.
        assertEquals("22", value("SELECT bonus FROM session WHERE id = '11' AND test = '1' AND last = '1' AND send_session = '1'"));
        assertEquals("Основы сети", value("SELECT name_cat FROM session WHERE id = '11'"));
        assertEquals(1, count("SELECT * FROM session"));
    }
}
