package ru.ralvovel.internetigra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.ralvovel.internetigra.Forms.AuthorizationForm;
import ru.ralvovel.internetigra.Forms.StartForm;

public class FirstRunTest extends AppCase {

    // A broken database file is replaced (in the app's private folder), and with no user the
    // sign-in screen opens.
    @Test
    public void brokenDatabaseIsRecreatedAndSignInOpens() {
        db.deleteData("DROP TABLE history");

        StartForm start = Robolectric.buildActivity(StartForm.class).setup().get();

        assertTrue(start.isFinishing());
        next(start, AuthorizationForm.class);
        db.controlValidDataBase();
        assertTrue(app().getDatabasePath("study_internet.db").exists());
    }
}
