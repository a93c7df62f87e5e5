/*
 * Hosts the main screen: a navigation drawer whose items swap the fragment shown in the content
 * frame, and a user label that expands a small account menu. On creation it reads the newest user
 * row from the local database to fill the label and set the shared authorization type, then wires
 * the listeners and adds the test-list fragment. On each resume it checks that test groups are
 * available, picks which drawer item to show from saved state, the launch intent or the testing
 * flag, and selects it. Drawer item 1 starts a random test in a separate screen instead of showing
 * a fragment.
 */
package ru.ralvovel.internetigra.Forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Random;

import ru.ralvovel.internetigra.Adapter.AdapterItemDrawer;
import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.DataForTest.GroupTest;
import ru.ralvovel.internetigra.DataForTest.Test;
import ru.ralvovel.internetigra.Dialog.DialogWarningExitAccount;
import ru.ralvovel.internetigra.Exception.NullContentException;
import ru.ralvovel.internetigra.Fragments.FragmentAbout;
import ru.ralvovel.internetigra.Fragments.FragmentCheckTest;
import ru.ralvovel.internetigra.Fragments.FragmentStatistic;
import ru.ralvovel.internetigra.ParamWorkApplication;
import ru.ralvovel.internetigra.QuestionAnswerController;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.SessionManager;
import ru.ralvovel.internetigra.TestManager;
import ru.ralvovel.internetigra.TypeAuthorization;

public class Main extends FragmentActivity implements View.OnClickListener {
    private final String TAG = Main.class.getName();

    //UI
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout lProgress;
    private ImageView ivMenuShow;
    /**
     * Account popup under the user label; it is shown or hidden by switching its height between
     * WRAP_CONTENT and 0, not by changing its visibility.
     */
    private LinearLayout llChildMenuUser;

    private AdapterItemDrawer adapterTestArray;
    private TextView titleForm, tvUser, itemExit;
    private ApiApp apiApp = new ApiApp();
    private TestManager testManager;
    private WorkDB workDB = WorkDB.getInstance();
    private SessionManager sessionManager = SessionManager.getInstance();
    private QuestionAnswerController controller = QuestionAnswerController.getInstance();
    /**
     * Authorization type read from the newest user row: 0 means not signed in, 2 shows no name,
     * and any other value shows the login.
     */
    private int typeAuth;
    private ImageButton ibtnReload;
    private ProgressBar progressLoadContent;
    /**
     * True while the account popup is expanded; the user label click toggles on it, and every
     * dismissal resets it.
     */
    private boolean menuIsOpen = false;
    /**
     * Index of the drawer item on screen; -1 means none has been chosen yet, so onResume falls
     * back to the launch intent.
     */
    private int activeFragment = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_form);
        // After recreation the saved index wins over the intent extra, because onResume only reads
        // the extra while the value is still -1.
        if (savedInstanceState != null) {
            activeFragment = savedInstanceState.getInt("ACTIVE_FRAGMENT");
        }
        //Задаю ориентацию экрану исходя из репозитария
        setRequestedOrientation(ParamWorkApplication.APP_ORIENTATION);

        lProgress = findViewById(R.id.layoutProgress);
        titleForm = findViewById(R.id.titleForm);

        tvUser = findViewById(R.id.type_auth);
        itemExit = findViewById(R.id.itemExitAccount);
        ivMenuShow = findViewById(R.id.ivMenuShow);
        ibtnReload = findViewById(R.id.imageButton);

        progressLoadContent = findViewById(R.id.progressBarLoadContent);

        testManager = TestManager.getInstance();

        llChildMenuUser = findViewById(R.id.llChildMenuUser);

        // Runs before init, so the shared authorization type is set before any drawer item or exit
        // click can read it.
        pasteNameUserInLabel();
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Called only as an availability check; the returned list is discarded, and a
            // NullContentException closes the screen before any item is selected.
            testManager.getGroupTests();
        } catch (NullContentException e) {
            Log.e("Ошибка", "Ошибка", e);
            finish();
            return;
        }
        // Only on the first resume: the launch intent's TYPE_FRAGMENT extra chooses the item, and
        // 0 is used when the extras hold no such key.
        if (activeFragment == -1)
            activeFragment = getIntent().getExtras().getInt("TYPE_FRAGMENT", 0);
        // The testing flag forces the test list (item 0) on return and is cleared, so it applies
        // only once.
        if (TestManager.PROCESS_TESTING) {
            activeFragment = 0;
            TestManager.PROCESS_TESTING = false;
        }
        // mDrawerLayout is null only if init has not run; setting the adapter again after the
        // highlight change rebinds the list rows with the new selection.
        if (mDrawerLayout != null) {
            selectItem(activeFragment);
            adapterTestArray.setSelectItemColor(activeFragment);
            mDrawerList.setAdapter(adapterTestArray);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back normally.
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawers();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void pasteNameUserInLabel() {
        // Ordered by _id descending with LIMIT 1, so the loop reads at most the newest user row;
        // with no rows typeAuth keeps its current value and the label is left empty.
        Cursor cursor = workDB.readValueFromDataBase("SELECT * FROM user ORDER BY _id DESC LIMIT 1");
        String user = "";
        while (cursor.moveToNext()) {
            typeAuth = cursor.getInt(cursor.getColumnIndex("type_auth"));
            // Example: a row with type_auth 0 sets the exit item to the sign-in caption and shows
            // the unauthorized caption; type 2 shows an empty name; type 1 shows the login column.
            if (typeAuth == 0) {
                itemExit.setText("Авторизоваться");
                user = "Не авторизованный пользователь";
                continue;
            }
            if (typeAuth == 2) {
                user = "";
                continue;
            }
            user = cursor.getString(cursor.getColumnIndex("login"));
        }
        // Published to the shared TypeAuthorization field, which the exit item and the random-test
        // branch read later.
        TypeAuthorization.TYPE_AUTH = typeAuth;
        cursor.close();
        tvUser.setText(user);
    }

    private void init() {
        LinearLayout popupLayout = findViewById(R.id.panelDismiss);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        adapterTestArray = new AdapterItemDrawer(getBaseContext(), getResources().getStringArray(R.array.navigation));
        mDrawerList.setAdapter(adapterTestArray);

        // Opening or closing the drawer collapses the account popup.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                dismissCustomPopupMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                dismissCustomPopupMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        itemExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unauthorized user has no account to leave: all local data is deleted and the
                // caller gets FORM_CLOSE=true with RESULT_OK before this screen finishes;
                // signed-in users get a warning dialog instead.
                if (TypeAuthorization.TYPE_AUTH == 0) {
                    workDB.deleteAllData();
                    Intent intent = new Intent();
                    intent.putExtra("FORM_CLOSE", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    DialogWarningExitAccount dialog = new DialogWarningExitAccount();
                    dialog.show(getSupportFragmentManager(), "");
                }
            }
        });
        // Tapping the dismiss panel collapses the account popup.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCustomPopupMenu();
            }
        });
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The test-list fragment is added here under the tag CHECK; later selections replace
        // whatever is in content_frame.
        FragmentCheckTest fragment = new FragmentCheckTest();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "CHECK").commit();
        ivMenuShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        tvUser.setOnClickListener(new View.OnClickListener() {
            LinearLayout.LayoutParams params;

            @Override
            public void onClick(View view) {
                if (menuIsOpen) {
                    dismissCustomPopupMenu();
                } else {
                    // Expands the popup by giving it full width and its content height;
                    // dismissCustomPopupMenu undoes this with height 0.
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    menuIsOpen = true;
                    llChildMenuUser.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the view with id ivBaij is handled, and it collapses the account popup; other ids
        // are ignored.
        switch (view.getId()) {
            case R.id.ivBaij:
                dismissCustomPopupMenu();
                break;
            default:
                break;
        }
    }

    private void dismissCustomPopupMenu() {
        menuIsOpen = false;
        // Height 0 hides the popup while keeping it in the layout, so the label click can expand
        // it again.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0);
        llChildMenuUser.setLayoutParams(params);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity restores the same drawer item instead of reading the
        // intent extra again.
        outState.putInt("ACTIVE_FRAGMENT", activeFragment);
        super.onSaveInstanceState(outState);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener, View.OnClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The highlight is updated before selectItem, which may return early for item 1 and
            // leave this highlight in place.
            adapterTestArray.setSelectItemColor(position);
            selectItem(position);
        }

        @Override
        public void onClick(View view) {

        }
    }

    private void selectItem(int position) {
        // Stored first, before any early return, so the index is remembered even when item 1 only
        // shows a toast and opens nothing.
        activeFragment = position;
        mDrawerLayout.closeDrawers();
        menuIsOpen = false;
        Fragment fragment = null;
        // Items 0, 2 and 3 each build a fragment; item 1 launches FormTesting and leaves fragment
        // null, which reaches the error log below.
        switch (position) {
            case 0: {
                titleForm.setText(getResources().getText(R.string.title_test));
                fragment = new FragmentCheckTest();
                break;
            }
            case 1: {
                Random rand = new Random();
                ArrayList<GroupTest> listTest = null;
                try {
                    // Without loaded groups a toast reports no connection and the current fragment
                    // stays on screen.
                    listTest = testManager.getGroupTests();
                } catch (NullContentException e) {
                    Log.e(TAG, "Ошибка.", e);
                    Toast toast = Toast.makeText(getBaseContext(), "Отсутствует подключение к сети интернет. Тесты не загружены.", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // nextInt needs a positive bound, so at least one group must exist. Example: 4
                // groups give numberTest 0 to 3; if that group holds 6 tests, numberItem below is
                // 0 to 5.
                int numberTest = rand.nextInt(listTest.size());
                int countSecondListItem = listTest.get(numberTest).getTests().size();
                // An empty group ends the selection with a toast: unauthorized users are asked to
                // sign in, and others are told the tests were not loaded.
                if (countSecondListItem == 0) {
                    if (TypeAuthorization.TYPE_AUTH == 0) {
                        Toast toast = Toast.makeText(getBaseContext(), "Для выбора теста необходимо авторизоваться.", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    } else {
                        Toast toast = Toast.makeText(getBaseContext(), "Тесты не загружены.", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                }
                int numberItem = rand.nextInt(countSecondListItem);
                Test test = listTest.get(numberTest).getTest(numberItem);
                test.setIdGroup(numberTest);
                // A new session id is created once and shared by the test manager and the stored
                // session.
                int idSession = sessionManager.createIdSession();
                int idTest = test.getIdTest();
                // The test, its starting question and the session id must be set on the manager
                // before FormTesting opens, because that screen reads the active test. The answer
                // texts of the test taken before are cleared, as for a test from the list.
                testManager.clearListTextSelectedAnswer();
                testManager.activateTest(test);
                testManager.setNextQuestion(0);
                testManager.setIdSession(idSession);

                try {
                    // The group list is fetched again only for the group name; if that fetch
                    // fails, createNewSession is never called, yet the test still opens.
                    sessionManager.createNewSession(numberTest, idTest, testManager.getGroupTests().get(numberTest).getNameGroup(), idSession);
                } catch (NullContentException e) {
                    e.printStackTrace();
                }
                sessionManager.deleteArtifact();
                Intent intent = new Intent(getBaseContext(), FormTesting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case 2: {
                titleForm.setText(getResources().getText(R.string.title_stat));
                fragment = new FragmentStatistic();
                break;
            }
            case 3: {
                titleForm.setText(getResources().getText(R.string.about_title));
                fragment = new FragmentAbout();
                break;
            }
        }
        // Only a built fragment replaces content_frame and checks its list row; setTitle sets the
        // window title, which FEATURE_NO_TITLE keeps hidden, while titleForm shows the visible
        // caption.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            mDrawerList.setItemChecked(position, true);
            setTitle("TITLE");
        } else
            Log.e(getClass().getName(), "Error. Fragment is not created");

    }
}
