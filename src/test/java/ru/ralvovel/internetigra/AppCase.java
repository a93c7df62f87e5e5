package ru.ralvovel.internetigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.Forms.StartForm;
import stub.AppLauncher;
import stub.AppTestRunner;
import stub.StudyServer;

/**
 * The app as the tests run it: the server replacement in this JVM, and an empty database before
 * each test (the singletons live on between the tests of a class).
 */
@RunWith(AppTestRunner.class)
public abstract class AppCase {
    protected StudyServer server;
    protected final WorkDB db = WorkDB.getInstance();

    @Before
    public void reset() throws Exception {
        server = StudyServer.start();
        db.deleteAllData();
        ParamWorkApplication.isWORK_APPLICATION = false;
        ParamWorkApplication.isWORK_THREAD_LOAD_DATA = false;
        TestManager.PROCESS_TESTING = false;
        ApiApp.cookieAuth = null;
        server.requests.clear();
    }

    /** Runs the main looper until the condition holds; background tasks post their results to it. */
    protected static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Runs the main looper until the requests started so far have handed on their answers (they run in turn). */
    protected static void afterRequests() {
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        until(() -> done[0]);
    }

    /** A user row of that type (with the cookie of the last sign-in), then the start screen with its load finished. */
    protected StartForm loaded(int typeAuth) {
        db.insertData("INSERT INTO user(type_auth, login, cookie) VALUES ('" + typeAuth + "', 'tester', '" + ApiApp.cookieAuth + "')");
        StartForm start = Robolectric.buildActivity(StartForm.class).setup().get();
        until(AppCase::loadDone);
        return start;
    }

    /**
     * The start screen as {@link #loaded} leaves it, past the notification when one shows: the jobs
     * after the start do not rest on it (the notification has its own test).
     */
    protected StartForm started(int typeAuth) {
        StartForm start = loaded(typeAuth);
        if (dialog() != null) dialog().dismiss();
        return start;
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // a start screen's load is waited for, so that it does not run on into the next test
        if (activity instanceof StartForm) until(AppCase::loadDone);
        return activity;
    }

    private static boolean loadDone() {
        return ParamWorkApplication.isWORK_APPLICATION && !ParamWorkApplication.isWORK_THREAD_LOAD_DATA;
    }

    /** Taps in the dialog that shows, else in the activity, each once its view is there. */
    protected static void tap(Activity activity, String... taps) {
        for (String t : taps) {
            until(() -> {
                try {
                    AppLauncher.tap(dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView(), t);
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            });
            ShadowLooper.idleMainLooper();
        }
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected int count(String query) {
        return db.countDataInDataBase(query);
    }

    protected String value(String query) {
        Cursor cursor = db.readValueFromDataBase(query);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
