/*
 * Drives the app's screens under Robolectric on the data AppCase prepares: Main with its drawer,
 * user popup, test list, statistics and about pages, FormTesting through the five questions of the
 * first test, and FormTotalTest with its marks and result dialog. Taps go by view id name or by
 * shown text, and checks read both the views and the session and history tables. Starting a test
 * adds a session row, each answered question a history row, finishing sets last to 1 and the
 * upload then sets send_session.
 */
package ru.ralvovel.internetigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.DataForTest.GroupTest;
import ru.ralvovel.internetigra.Forms.FormTesting;
import ru.ralvovel.internetigra.Forms.FormTotalTest;
import ru.ralvovel.internetigra.Forms.Main;
import stub.AppLauncher;

public class TestingTest extends AppCase {

    /**
     * started(typeAuth) runs first, then Main opens on the screen TYPE_FRAGMENT picks: 0 the test
     * list, 2 statistics, 3 about; typeAuth 1 shows the user name tester.
     */
    private Main main(int typeAuth, int fragment) {
        started(typeAuth);
        return Robolectric.buildActivity(Main.class, new Intent().putExtra("TYPE_FRAGMENT", fragment)).setup().get();
    }

    /**
     * Every caller thus begins at question 1 of 5 of the first test of the first group.
     */
    private FormTesting firstTest(Main main) {
        tap(main, "Основы сети", "Как устроена сеть");
        return next(main, FormTesting.class);
    }

    /** The answer text on the result dialog's page for that mark. */
    private String answerOnMark(FormTotalTest total, int mark) {
        tap(total, "layoutForCheck#" + mark);
        ViewPager pager = dialog().findViewById(R.id.vPager);
        // ViewPager keeps neighbouring pages as children too, so the shown page is the child whose
        // left edge equals the pager's scroll position; child order alone would not tell.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return ((TextView) page.findViewById(R.id.tvYourAnswer)).getText().toString();
        }
        throw new AssertionError("no page shown");
    }

    private int result(int question) {
        // The query has no session filter, so it reads the right row only while history holds a
        // single session, as in each test that calls this.
        return Integer.parseInt(value("SELECT result_ques FROM history WHERE num_ques = '" + question + "'"));
    }

    // The drawer with its four items (a row asked for twice without a view to reuse), the
    // title, the user name and its popup.
    @Test
    public void mainScreenHasDrawerTitleAndUserPopup() {
        Main main = main(1, 0);
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals(4, drawer.getAdapter().getCount());
        drawer.getAdapter().getView(0, null, drawer);
        assertNotNull(drawer.getAdapter().getView(0, null, drawer));
        assertEquals("Тесты", text(main, R.id.titleForm));
        assertEquals("tester", text(main, R.id.type_auth));

        View popup = main.findViewById(R.id.llChildMenuUser);
        // The popup opens and closes by its height, WRAP_CONTENT when open and 0 when closed, not
        // by visibility.
        tap(main, "type_auth");
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, popup.getLayoutParams().height);
        tap(main, "ivBaij");
        assertEquals(0, popup.getLayoutParams().height);

        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        assertEquals("Статистика", text(main, R.id.titleForm));
    }

    // Groups with their score and weight, expand and collapse, a test starts a session; a
    // row bound again to a group without tests holds none.
    @Test
    @SuppressWarnings("unchecked")
    public void listShowsSumsExpandsAndStartsATest() throws Exception {
        db.insertData("INSERT INTO session (id, test, name_cat, bonus, last) VALUES ('5', '1', 'Основы сети', '5', '1')");
        db.insertData("INSERT INTO history (session, score, num_ques, result_ques) VALUES ('5', '17', '0', '1')");
        db.insertData("INSERT INTO session (id, test, name_cat, bonus, last) VALUES ('6', '2', 'Основы сети', '0', '1')");
        db.insertData("INSERT INTO history (session, score, num_ques, result_ques) VALUES ('6', '2', '0', '1')");
        db.insertData("INSERT INTO history (session, score, num_ques, result_ques) VALUES ('6', '2', '1', '0')");
        Main main = main(1, 0);

        // Test 1 scores 17 plus bonus 5, 22 of 22; test 2 counts only its correct answer, 2 of 7;
        // the group shows 22 + 2 = 24 of 22 + 7 = 29.
        assertNotNull(AppLauncher.find(main.getWindow().getDecorView(), TextView.class, "24/29"));
        assertNotNull(AppLauncher.find(main.getWindow().getDecorView(), TextView.class, "22/22"));
        assertNotNull(AppLauncher.find(main.getWindow().getDecorView(), TextView.class, "2/7"));

        View tests = main.findViewById(R.id.layoutContainer);
        tap(main, "Основы сети");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, tests.getLayoutParams().height);
        tap(main, "Основы сети");
        assertEquals(0, tests.getLayoutParams().height);

        FormTesting testing = firstTest(main);
        assertEquals("Как устроена сеть", text(testing, R.id.tvNameTest));
        // Starting a test records a session for test 1 with last 0 until it is finished.
        assertEquals("1", value("SELECT test FROM session WHERE name_cat = 'Основы сети' AND last = '0'"));

        RecyclerView list = main.findViewById(R.id.listTests);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to row 0, filling its container with that group's tests, then bound
        // again to a group with no tests; the empty container shows binding clears what the
        // earlier row left.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        TestManager.getInstance().getGroupTests().set(1, new GroupTest("Безопасность", R.drawable.image, 1));
        adapter.bindViewHolder(row, 1);
        assertEquals(0, ((ViewGroup) row.itemView.findViewById(R.id.layoutContainer)).getChildCount());
    }

    // All five question types answered right, the results with the bonus, a mark's own
    // answer (pictured answers shown, page and group answers recorded), the upload and the list.
    @Test
    public void takingTheWholeTestGivesItsResults() {
        // A registered, authorized user is needed for the results to be posted.
        new ApiApp().registration("t@mail.ru", "taker", "pw");
        new ApiApp().authorization("taker", "pw");
        Main main = main(1, 0);
        FormTesting testing = firstTest(main);
        assertEquals("1 из 5", text(testing, R.id.tvProcess));
        // Кабель is the first text piece of an answer with its picture in the middle, so the
        // parent's child 1 is that picture's view.
        ViewGroup cable = (ViewGroup) AppLauncher.find(testing.getWindow().getDecorView(), TextView.class, "Кабель").getParent();
        assertNotNull(((ImageView) cable.getChildAt(1)).getDrawable());
        tap(testing, "Маршрутизатор", "ivNextQuestion");
        assertEquals("2 из 5", text(testing, R.id.tvProcess));
        // Question 2 takes both HTTP and HTTPS, question 3 Пакет, question 4 picks HTTP then TCP
        // after each Выберите вариант, question 5 matches each left item with its right one.
        tap(testing, "HTTP", "HTTPS", "ivNextQuestion", "Пакет", "ivNextQuestion",
                "Выберите вариант", "HTTP", "Выберите вариант", "TCP", "ivNextQuestion",
                "HTTP", "80", "HTTPS", "443", "SSH", "22", "ivNextQuestion");
        assertEquals(5, count("SELECT * FROM history WHERE result_ques = '1'"));
        assertTrue(testing.isFinishing());

        FormTotalTest total = next(testing, FormTotalTest.class);
        assertEquals("5 из 5", text(total, R.id.tvCorrectAnswer));
        // 22 is the question scores 17 plus bonus 5, given because no answer was wrong.
        assertEquals("22", text(total, R.id.tvResultScore));
        assertEquals("1", value("SELECT last FROM session"));
        assertEquals("Пакет", answerOnMark(total, 2));
        dialog().dismiss();
        // Group answers show one pick per line, separated by a semicolon and ended by a full stop.
        assertEquals("HTTP;\nTCP.", answerOnMark(total, 3));
        dialog().dismiss();
        // The upload runs in the background, so the check waits until the session is marked sent.
        until(() -> "1".equals(value("SELECT send_session FROM session")));
        assertTrue(server.requests.contains("POST /statistics"));

        tap(total, "btnGoToCheckTest");
        assertTrue(total.isFinishing());
        assertNotNull(AppLauncher.find(main.getWindow().getDecorView(), TextView.class, "22/22"));
    }

    // The rules of a test and its results: an answer is required, multiple choice needs exactly
    // the correct set, each group its correct pick, pairs may start from the right column, and
    // the bonus comes only when nothing is wrong.
    @Test
    public void questionRulesAndScoreWithoutBonus() {
        FormTesting testing = firstTest(main(0, 0));
        // Going on without an answer only shows the toast; progress stays at 1 of 5.
        tap(testing, "ivNextQuestion");
        assertEquals("Выберите один вариант ответа.", ShadowToast.getTextOfLatestToast());
        assertEquals("1 из 5", text(testing, R.id.tvProcess));
        // Монитор is wrong; HTTP alone misses HTTPS from the correct set; Пакет is right; IP
        // instead of TCP makes the group wrong; pairs started from the right column are right.
        tap(testing, "Монитор", "ivNextQuestion", "HTTP", "ivNextQuestion", "Пакет", "ivNextQuestion",
                "Выберите вариант", "HTTP", "Выберите вариант", "IP", "ivNextQuestion",
                "80", "HTTP", "443", "HTTPS", "22", "SSH", "ivNextQuestion");
        assertEquals(0, result(0));
        assertEquals(0, result(1));
        assertEquals(1, result(2));
        assertEquals(0, result(3));
        assertEquals(1, result(4));

        FormTotalTest total = next(testing, FormTotalTest.class);
        assertEquals("2 из 5", text(total, R.id.tvCorrectAnswer));
        // 8 is the scores of questions 3 and 5 only; one wrong answer is enough to drop the bonus.
        assertEquals("8", text(total, R.id.tvResultScore));
    }

    // An answer given again after going back takes the place of the one it replaces on the marks.
    @Test
    public void answerGivenAgainReplacesTheOldOne() {
        FormTesting testing = firstTest(main(0, 0));
        // ivLastQuestion goes back to question 1, where Маршрутизатор replaces Монитор before
        // moving on.
        tap(testing, "Монитор", "ivNextQuestion", "ivLastQuestion", "Маршрутизатор", "ivNextQuestion",
                "HTTP", "ivNextQuestion", "Пакет", "ivNextQuestion",
                "Выберите вариант", "HTTP", "Выберите вариант", "TCP", "ivNextQuestion",
                "HTTP", "80", "HTTPS", "443", "SSH", "22", "ivNextQuestion");
        FormTotalTest total = next(testing, FormTotalTest.class);
        assertEquals("Маршрутизатор", answerOnMark(total, 0));
        dialog().dismiss();
        // Mark 2 still shows Пакет, so replacing an answer did not shift the later marks.
        assertEquals("Пакет", answerOnMark(total, 2));
    }

    // An answer whose picture file is gone is shown without it, in both types that show one.
    @Test
    public void answerWithoutItsPictureFileIsShownWithoutIt() {
        Main main = main(0, 0);
        File dcim = app().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // Removes the picture files of answer 1 of questions 1 and 3 before the test opens.
        assertTrue(new File(dcim, "g0t1q0a1.png").delete());
        assertTrue(new File(dcim, "g0t1q2a1.png").delete());
        // as a device's decoder: no file, no picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        FormTesting testing = firstTest(main);
        ViewGroup cable = (ViewGroup) AppLauncher.find(testing.getWindow().getDecorView(), TextView.class, "Кабель").getParent();
        assertNull(((ImageView) cable.getChildAt(1)).getDrawable());
        // Questions 1 and 3 still take answers and move on with their pictures missing.
        tap(testing, "Маршрутизатор", "ivNextQuestion", "HTTP", "ivNextQuestion");
        assertEquals("3 из 5", text(testing, R.id.tvProcess));
        tap(testing, "Пакет", "ivNextQuestion");
    }

    // A question whose view is made again for the same fragment is built again, and its
    // pairs can be matched from the start.
    @Test
    public void questionViewMadeAgainIsBuiltAgain() {
        FormTesting testing = firstTest(main(0, 0));
        tap(testing, "Маршрутизатор", "ivNextQuestion", "HTTP", "ivNextQuestion", "Пакет", "ivNextQuestion",
                "Выберите вариант", "HTTP", "Выберите вариант", "TCP", "ivNextQuestion", "HTTP", "80");
        FragmentManager fragments = testing.getSupportFragmentManager();
        // Detaching and attaching fragment 4, the fifth question, makes its view again after HTTP
        // and 80 were matched; the rebuilt view then takes all three pairs anew.
        fragments.beginTransaction().detach(fragments.findFragmentByTag("4")).commitNow();
        fragments.beginTransaction().attach(fragments.findFragmentByTag("4")).commitNow();
        tap(testing, "HTTP", "80", "HTTPS", "443", "SSH", "22", "ivNextQuestion");
        assertEquals(1, result(4));
    }

    // Leaving asks first; no stays, yes deletes the session with its answers and closes.
    @Test
    public void leavingATestDeletesItsSession() {
        FormTesting testing = firstTest(main(0, 0));
        tap(testing, "Маршрутизатор", "ivNextQuestion");
        testing.onBackPressed();
        // Back asks to confirm first; No keeps the test running.
        tap(testing, "dNotAuthN");
        assertFalse(testing.isFinishing());

        testing.onBackPressed();
        tap(testing, "dNotAuthY");
        assertTrue(testing.isFinishing());
        // Confirming removes the session and its history rows, not only the screen.
        assertEquals(0, count("SELECT * FROM session"));
        assertEquals(0, count("SELECT * FROM history"));
    }

    // A random test after another one starts its own session and shows its own answers.
    @Test
    public void randomTestStartsAndKeepsItsOwnAnswers() {
        started(0);
        ActivityController<Main> list = Robolectric.buildActivity(Main.class, new Intent().putExtra("TYPE_FRAGMENT", 0)).setup();
        FormTesting testing = firstTest(list.get());
        tap(testing, "Монитор", "ivNextQuestion", "SMTP", "ivNextQuestion", "Пакет", "ivNextQuestion",
                "Выберите вариант", "Ethernet", "Выберите вариант", "IP", "ivNextQuestion",
                "HTTP", "80", "HTTPS", "443", "SSH", "22", "ivNextQuestion");
        next(testing, FormTotalTest.class);

        // Main is paused and resumed as when it comes back to the front after the results.
        list.pause().resume();
        ((ListView) list.get().findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        FormTesting second = next(list.get(), FormTesting.class);
        assertEquals(2, count("SELECT * FROM session"));
        // The random test may be the first test again or another; the other is ended by qwerty and
        // ivNextQuestion, the first by the full run of right answers.
        boolean first = text(second, R.id.tvNameTest).equals("Как устроена сеть");
        tap(second, first ? "Маршрутизатор" : "qwerty");
        if (first) {
            tap(second, "ivNextQuestion", "HTTP", "ivNextQuestion", "Пакет", "ivNextQuestion",
                    "Выберите вариант", "HTTP", "Выберите вариант", "TCP", "ivNextQuestion",
                    "HTTP", "80", "HTTPS", "443", "SSH");
        }
        tap(second, first ? "22" : "ivNextQuestion");
        if (first) tap(second, "ivNextQuestion");

        // Mark 0 shows the new session's answer, not Монитор from the first session.
        assertEquals(first ? "Маршрутизатор" : "qwerty", answerOnMark(next(second, FormTotalTest.class), 0));
    }

    // Tests taken, the total score and the level it reaches.
    @Test
    public void statisticsShowTakenTestsScoreAndLevel() {
        db.insertData("INSERT INTO session (id, test, name_cat, bonus, last) VALUES ('5', '1', 'Основы сети', '5', '1')");
        db.insertData("INSERT INTO history (session, score, num_ques, result_ques) VALUES ('5', '17', '0', '1')");
        Main main = main(1, 2);
        assertEquals("1 из 3", text(main, R.id.tvCheckedTest));
        // 22 is score 17 plus bonus 5, from the one test of three that was taken.
        assertEquals("22", text(main, R.id.tvStatScore));
        // 22 lies between 11 and 31, the scores ModelTest checks for знаток and эксперт.
        assertEquals("Знаток", text(main, R.id.tvLevelScore));
    }

    // The about text from the string resources.
    @Test
    public void aboutShowsTheText() {
        Main main = main(1, 3);
        assertEquals("О программе", text(main, R.id.titleForm));
        assertTrue(text(main, R.id.tvAbout).startsWith(main.getString(R.string.about_text_path1)));
    }
}
