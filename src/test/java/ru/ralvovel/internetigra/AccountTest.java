/*
 * Drives the sign-in screen by tapping its views against the server replacement that AppCase
 * starts, then checks what the app leaves behind: the user row and its type, the kept cookie, the
 * toasts and the activity started next. Accounts a test needs in advance are registered by calling
 * ApiApp directly, so only the step under test goes through the screen. Requests answer on
 * background tasks that post back to the main looper, so the tests wait by running that looper
 * until a condition holds.
 */
package ru.ralvovel.internetigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.Forms.AuthorizationForm;
import ru.ralvovel.internetigra.Forms.StartForm;

public class AccountTest extends AppCase {

    private AuthorizationForm form() {
        return Robolectric.buildActivity(AuthorizationForm.class).setup().get();
    }

    // The server checks the password, the cookie is kept and the user row is type 1.
    @Test
    public void signInKeepsTheCookieAndOpensStart() {
        // Registered straight on the server, so the account already exists when the form signs in
        // with it.
        new ApiApp().registration("olga@mail.ru", "olga", "pw1");
        AuthorizationForm form = form();
        tap(form, "etLogin=olga", "etPassword=pw1", "btnAuth");
        // The user row marks a finished sign-in, so the wait polls its count instead of sleeping
        // for a fixed time.
        until(() -> count("SELECT * FROM user") == 1);

        assertEquals("1", value("SELECT type_auth FROM user"));
        assertTrue(value("SELECT cookie FROM user").startsWith("session="));
        next(form, StartForm.class);
    }

    // The server's refusals reach the user as toasts.
    @Test
    public void wrongPasswordAndTakenLoginShowTheServersMessage() {
        new ApiApp().registration("ivan@mail.ru", "ivan", "pw1");
        AuthorizationForm form = form();
        tap(form, "etLogin=ivan", "etPassword=bad", "btnAuth");
        until(() -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()));

        tap(form, "fBtnReg");
        // Registration opens as a dialog, and tap looks in a showing dialog first, so the fields
        // typed next are the dialog's own.
        until(() -> dialog() != null);
        tap(form, "etEmail=i2@mail.ru", "etLogin=ivan", "etPassword=pw2", "etConfirmPassword=pw2", "btnRegStart");
        until(() -> "Логин ivan уже занят".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("SELECT * FROM user"));
    }

    // A confirmation that differs stops the registration; the account is created, then the app
    // signs in with it.
    @Test
    public void registrationSignsIn() {
        AuthorizationForm form = form();
        tap(form, "fBtnReg");
        until(() -> dialog() != null);
        tap(form, "etEmail=petr@mail.ru", "etLogin=petr", "etPassword=pw", "etConfirmPassword=wp", "btnRegStart");
        // No wait is needed here, because the mismatch is caught without a request, and the
        // server's request log then confirms there was no registration call.
        assertEquals("Пароли не совпадают", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("GET /register"));
        tap(form, "etConfirmPassword=pw", "btnRegStart");
        until(() -> count("SELECT * FROM user WHERE login = 'petr' AND type_auth = '1'") == 1);
        next(form, StartForm.class);
    }

    // A code is asked for the login (a second tap asks again), then the new password is set
    // with it.
    @Test
    public void forgottenPasswordIsChangedWithTheCode() {
        new ApiApp().registration("nina@mail.ru", "nina", "old");
        AuthorizationForm form = form();
        tap(form, "etLogin=nina", "responsePass");
        until(() -> dialog() != null);
        View send = dialog().findViewById(R.id.btnForgotPass);
        // Two clicks send two code requests, and afterRequests lets both answer before the checks
        // run.
        send.performClick();
        send.performClick();
        afterRequests();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.etCode).getVisibility());
        assertEquals(2, server.log.stream().filter(l -> l.startsWith("code for nina")).count());
        // The code is cut out of the last log line, the one the second request produced.
        String code = server.log.get(server.log.size() - 1).replace("code for nina: ", "");

        tap(form, "btnForgotPass");
        assertEquals("Одно или несколько полей не заполнены", ShadowToast.getTextOfLatestToast());
        // Each later tap changes one thing, so a wrong code and then differing passwords are
        // refused in turn before the matching pair goes through.
        tap(form, "etNewPass=new", "etConfirmNewPass=new", "etCode=000", "btnForgotPass");
        until(() -> "Неверный код".equals(ShadowToast.getTextOfLatestToast()));
        tap(form, "etConfirmNewPass=other", "etCode=" + code, "btnForgotPass");
        until(() -> "Пароли не совпадают".equals(ShadowToast.getTextOfLatestToast()));
        tap(form, "etConfirmNewPass=new", "btnForgotPass");
        until(() -> "Пароль изменён".equals(ShadowToast.getTextOfLatestToast()));

        // Signing in through ApiApp shows that the change holds on the server: the new password
        // passes and the old one is refused.
        assertTrue(new ApiApp().authorization("nina", "new").containsKey(0));
        assertTrue(new ApiApp().authorization("nina", "old").containsKey(2));
    }

    // A dialog closed while its request runs is left alone when the answer comes.
    @Test
    public void dialogClosedWhileItsRequestRunsIsLeftAlone() {
        new ApiApp().registration("lev@mail.ru", "lev", "pw");
        AuthorizationForm form = form();
        tap(form, "fBtnReg");
        until(() -> dialog() != null);
        tap(form, "etEmail=lev2@mail.ru", "etLogin=lev", "etPassword=pw", "etConfirmPassword=pw");
        closeWhileItsRequestRuns(R.id.btnRegStart);

        tap(form, "etLogin=lev", "responsePass");
        until(() -> dialog() != null);
        closeWhileItsRequestRuns(R.id.btnForgotPass);
        assertTrue(server.log.get(server.log.size() - 1).startsWith("code for lev"));
    }

    /** The server answers one request at a time, so holding it keeps the request running. */
    private void closeWhileItsRequestRuns(int button) {
        Dialog dialog = dialog();
        // The click and the dismissal both happen while the server is held, so the dialog is
        // already gone before any answer can come back.
        synchronized (server) {
            dialog.findViewById(button).performClick();
            dialog.dismiss();
            ShadowLooper.idleMainLooper();
        }
        // Once the lock is released the answer arrives, and after it no dialog may be showing.
        afterRequests();
        assertNull(dialog());
    }

    // Without an account the user row is type 0 and only the tests flagged for it are listed.
    @Test
    public void withoutAccountOnlyOpenTestsAreListed() throws Exception {
        AuthorizationForm form = form();
        tap(form, "fBtnNotAuth");
        tap(form, "dNotAuthY");
        assertEquals("0", value("SELECT type_auth FROM user"));
        StartForm start = next(form, StartForm.class);

        // A signed-in load of the same content lists three tests (LoadTest checks this), so one
        // test is hidden from the guest here.
        assertEquals(2, TestManager.getInstance().getCountTest());
        assertEquals("Авторизоваться", text(start, R.id.btnExitAccount));
    }

    // The VK redirect's user id is registered and signed in on the app's server as type 2.
    @Test
    public void vkRedirectSignsInAsTypeTwo() {
        AuthorizationForm form = form();
        tap(form, "btnVKAuth");
        WebView web = form.findViewById(R.id.socialNetAuth);
        until(() -> web.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize"));

        // Calling onPageStarted with the redirect URL plays the provider's reply, and the client
        // takes the token and the user id from the URL fragment.
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "https://oauth.vk.com/blank.html#access_token=tok123&expires_in=0&user_id=4242&email=vk@mail.ru", null);
        // The login the app registers for this account is built from the provider's user id, 4242
        // here.
        until(() -> count("SELECT * FROM user WHERE type_auth = '2' AND login = 'mo@vk4242'") == 1);
        assertTrue(value("SELECT cookie FROM user").startsWith("session="));
        next(form, StartForm.class);
    }

    // Signing out clears the account tables and returns to sign-in; type 0 leaves at once.
    @Test
    public void signOutClearsTheAccount() {
        StartForm start = started(1);
        db.insertData("INSERT INTO session (id, test, last) VALUES ('7', '1', '1')");
        tap(start, "btnExitAccount");
        tap(start, "dNotAuthY");

        assertEquals(0, count("SELECT * FROM user"));
        assertEquals(0, count("SELECT * FROM session"));
        next(start, AuthorizationForm.class);

        // The second half starts again as a guest, so the user row is removed and the load flag is
        // lowered so that the start screen loads again.
        db.deleteData("DELETE FROM user");
        ParamWorkApplication.isWORK_APPLICATION = false;
        StartForm guest = loaded(0);
        tap(guest, "btnExitAccount");
        // A guest gets no confirmation dialog, yet the guest's user row is still removed.
        assertNull(dialog());
        assertEquals(0, count("SELECT * FROM user"));
        next(guest, AuthorizationForm.class);
    }
}
