/*
 * Stand-in for the Android device: starts the server replacement, then runs the app under
 * Robolectric as Android would (the App from the manifest, its launcher activity, each activity
 * the app starts, the one below when one finishes). Each screen it reaches is saved as a PNG in
 * target/screens and its texts are printed. Start:
 *   mvn -q test -Dtest=AppLauncher -Dtaps="fBtnNotAuth,dNotAuthY,btnCheckTest"
 * A tap is a view id name, a text shown on screen, "id#N" for the N-th view inside that one,
 * "id=text" to type, "back", or "redirect=URL" to play the WebView loading that page.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private int shot;
    private String lastToast;

    @Test
    public void run() throws Exception {
        StudyServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        settle();
        show("start");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.trim().isEmpty()) continue;
            act(tap.trim());
            settle();
            show(tap.trim());
        }
    }

    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Only pauses the activity underneath; on a device a fully covered activity is also
        // stopped, so its onStop never runs here.
        if (!stack.isEmpty()) top().pause();
        // Each intent makes a new instance on top; intent flags and launch modes, which Android
        // honours, are ignored.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requests.add(intent);
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the main looper until the app's background work and screen changes have settled. */
    private void settle() throws Exception {
        for (int quiet = 0; quiet < 15; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean changed = next != null;
            if (next != null) start(next);
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (!activity.isFinishing()) continue;
                ActivityController<? extends Activity> finished = stack.remove(i);
                Intent request = requests.remove(i);
                finished.pause().stop().destroy();
                if (i > 0 && i == stack.size()) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(request,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    stack.get(i - 1).resume();
                }
                changed = true;
            }
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        return dialog() != null ? dialog().getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    private void act(String tap) {
        View root = root();
        if (tap.equals("back")) {
            if (dialog() != null) dialog().onBackPressed();
            else top().get().onBackPressed();
        } else if (tap.startsWith("redirect=")) {
            WebView webView = find(root, WebView.class, null);
            // Nothing is loaded: only the client's onPageStarted and onPageFinished are called,
            // with no favicon, while a device's WebView loads the page and may call other client
            // methods first.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, tap.substring(9), null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, tap.substring(9));
        } else {
            tap(root, tap);
        }
    }

    /** One tap as the start takes it: "id#N", "id=text", an id name, or a text on screen. */
    public static void tap(View root, String tap) {
        int eq = tap.indexOf('=');
        int hash = tap.indexOf('#');
        if (eq > 0) {
            EditText field = root.findViewById(id(tap.substring(0, eq)));
            if (field == null) throw new IllegalArgumentException("nothing to type into on screen: " + tap);
            field.setText(tap.substring(eq + 1));
        } else if (hash > 0) {
            ViewGroup group = root.findViewById(id(tap.substring(0, hash)));
            click(group == null ? null : group.getChildAt(Integer.parseInt(tap.substring(hash + 1))), tap);
        } else {
            View view = id(tap) != 0 ? root.findViewById(id(tap)) : null;
            click(view != null ? view : find(root, TextView.class, tap), tap);
        }
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Clicks the view, or the nearest parent that takes the click, or the list row it is in. */
    private static void click(View view, String tap) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        throw new IllegalArgumentException("nothing to tap on screen: " + tap);
    }

    /** The first shown view of that type (and text, unless null) in the tree. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.contentEquals(((TextView) view).getText()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        View root = root();
        String name = String.format("%02d-%s", shot++, top().get().getClass().getSimpleName()) + (root == top().get().getWindow().getDecorView() ? "" : "-dialog");
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== after \"" + step + "\": " + name + " -> " + file);
        texts(root);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("   toast: " + toast);
        lastToast = toast;
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String id = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
            if (text.length() > 0) System.out.println("   " + id + (id.isEmpty() ? "" : ": ") + text.toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
