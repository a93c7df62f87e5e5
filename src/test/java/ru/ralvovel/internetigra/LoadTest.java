/*
 * Checks the content load at start-up against the server replacement: the version check, the
 * download of tests and pictures into app storage and the test cache, the fall back to that cache,
 * and the notification dialog. It also checks the update receiver and the second list screen.
 * Before the tests run, the class copies the replacement's content and key store to a temp folder
 * so that one test can take a picture away. A test that loads again first deletes the user row,
 * because loaded inserts a new one, and where needed lowers the flag that marks the load as done.
 */
package ru.ralvovel.internetigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import ru.ralvovel.internetigra.Forms.FormSecond;
import ru.ralvovel.internetigra.Forms.StartForm;

public class LoadTest extends AppCase {
    private static Path content;

    /** The server replacement serves a copy of its content here, so that a test can take a picture away. */
    @BeforeClass
    public static void copyContent() throws Exception {
        // A new temp folder for each run, so moving files never changes the files under stubs.
        Path dir = Files.createTempDirectory("study");
        Files.copy(Paths.get("stubs/server.p12"), dir.resolve("server.p12"));
        content = dir.resolve("content");
        Path from = Paths.get("stubs/content");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields each folder before its contents, so every folder is created before
            // the files inside it are copied.
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, content.resolve(from.relativize(file).toString()));
        }
        System.setProperty("stub.content", content.toString());
    }

    // The version is asked, the tests and their pictures downloaded and cached.
    @Test
    public void loadsTestsAndPicturesFromTheServer() throws Exception {
        loaded(1);

        assertTrue(server.requests.contains("GET /version"));
        assertTrue(server.requests.contains("GET /tests"));
        File dcim = app().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        assertTrue(new File(dcim, "g0t1q0.png").length() > 0);
        assertTrue(new File(dcim, "g0t1q2.gif").length() > 0);
        assertTrue(new File(dcim, "g0t1q0a1.png").length() > 0);
        assertTrue(cache().length() > 0);
        // The setting row takes the server's content version, and this is what lets a later load
        // skip the download.
        assertEquals("3", value("SELECT version_content FROM setting"));
        assertEquals(2, TestManager.getInstance().getGroupTests().size());
    }

    // A picture the server does not have is left out, and the load still ends well.
    @Test
    public void pictureMissingOnTheServerIsLeftOut() throws Exception {
        Path cable = content.resolve("pic/cable.png");
        // The picture is moved out of the served folder, and the finally block puts it back for
        // the later tests in the class.
        Files.move(cable, content.resolve("cable.png"));
        try {
            loaded(1);
        } finally {
            Files.move(content.resolve("cable.png"), cable);
        }
        // No toast means the missing picture did not count as a failed load.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("3", value("SELECT version_content FROM setting"));
    }

    // An unchanged version and a lost connection both read the cache; no cache offline: toast.
    @Test
    public void cacheIsUsedWhenTheVersionIsUnchangedOrOffline() throws Exception {
        loaded(1);
        server.requests.clear();
        db.deleteData("DELETE FROM user");
        loaded(1);
        assertTrue(server.requests.contains("GET /version"));
        // The version matches the cache, so only the version is asked for and the tests are not
        // fetched again.
        assertFalse(server.requests.contains("GET /tests"));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network no request is made at all, not even the version check.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.requests.clear();
        db.deleteData("DELETE FROM user");
        // Lowered so that loaded waits for this new load instead of taking the earlier one as
        // done.
        ParamWorkApplication.isWORK_APPLICATION = false;
        loaded(1);
        assertFalse(server.requests.contains("GET /version"));
        assertEquals(3, TestManager.getInstance().getCountTest());
        assertNull(ShadowToast.getLatestToast());

        // With the cache deleted as well, the offline load has nothing to read and warns the user.
        assertTrue(cache().delete());
        db.deleteData("DELETE FROM user");
        ParamWorkApplication.isWORK_APPLICATION = false;
        loaded(1);
        assertEquals("Отсутствует подключение к сети Интернет. Тесты загружены не полностью", ShadowToast.getTextOfLatestToast());
    }

    // A newer notification shows with its picture once, and its version is stored.
    @Test
    public void newerNotificationIsShownOnce() throws Exception {
        StartForm start = loaded(1);

        assertEquals("Добавлены тесты о безопасности в сети.", text(dialog().getWindow().getDecorView().findViewById(R.id.txtNotification)));
        assertNotNull(((ImageView) dialog().findViewById(R.id.imgNotify)).getDrawable());
        // The version of the notification just shown is stored, so it does not appear again.
        assertEquals("2", value("SELECT version_notify FROM setting"));

        dialog().dismiss();
        db.deleteData("DELETE FROM user");
        ParamWorkApplication.isWORK_APPLICATION = false;
        loaded(1);
        // The same version is not above the stored one, so getNotify returns null and no dialog
        // opens.
        assertNull(dialog());
    }

    // The receiver the manifest registers logs an update.
    @Test
    public void packageReplacedIsLogged() throws Exception {
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:ru.ralvovel.internetigra"));
        // The receiver class is found through the package manager, as the manifest registers it,
        // and is then called directly.
        String receiver = app().getPackageManager().queryBroadcastReceivers(replaced, 0).get(0).activityInfo.name;

        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app(), replaced);

        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "Приложение обновлено".equals(l.tag)));
    }

    // FormSecond shows the tests list in its own screen.
    @Test
    public void secondFormListsTheGroups() {
        loaded(1);
        FormSecond second = Robolectric.buildActivity(FormSecond.class).setup().get();
        RecyclerView list = second.findViewById(R.id.listTests);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private static File cache() throws Exception {
        // The cache folder is a private field of TestManager, read by reflection; the cache file
        // sits inside it.
        Field path = TestManager.class.getDeclaredField("pathDirFileTest");
        path.setAccessible(true);
        return new File((String) path.get(TestManager.getInstance()), "StudyInternet.txt");
    }

    private static String text(android.view.View view) {
        return ((android.widget.TextView) view).getText().toString();
    }
}
