/*
 * Runs the app's start screen. On the first resume it checks the local database, reads the newest
 * stored user row to get the auth type, and either sends the user to AuthorizationForm or loads
 * test content on a background task. While content loads, a progress bar is fed through
 * TestManager callbacks. Static flags in ParamWorkApplication are shared by every instance of the
 * activity, including ones recreated on rotation; they keep a second load from starting and skip
 * reloading after rotation once loading has finished. After loading, newer content and
 * notification versions are written to the setting table, and the menu buttons open Main with a
 * fragment index.
 */
package ru.ralvovel.internetigra.Forms;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import ru.ralvovel.internetigra.DB.StudyInternetDB;
import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.DataForTest.StudyNotification;
import ru.ralvovel.internetigra.Dialog.DialogNotification;
import ru.ralvovel.internetigra.Dialog.DialogWarningExitAccount;
import ru.ralvovel.internetigra.ParamWorkApplication;
import ru.ralvovel.internetigra.QuestionAnswerController;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;

import static ru.ralvovel.internetigra.ParamWorkApplication.APP_ORIENTATION;
import static ru.ralvovel.internetigra.ParamWorkApplication.isWORK_APPLICATION;
import static ru.ralvovel.internetigra.ParamWorkApplication.isWORK_THREAD_LOAD_DATA;
import static ru.ralvovel.internetigra.ParamWorkApplication.item;
import static ru.ralvovel.internetigra.TypeAuthorization.TYPE_AUTH;

public class StartForm extends FragmentActivity {

    private final TestManager testManager = TestManager.getInstance();
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by all instances; onResume re-points it at the current layout's
     * panel before anything shows or hides it.
     */
    private static View lProgress;
    private int typeAuth;
    private Button btnExitAcc;
    private WorkDB workDB = WorkDB.getInstance();
    private final ApiApp apiApp = new ApiApp();
    private final QuestionAnswerController controller = QuestionAnswerController.getInstance();
    /**
     * True when the orientation this instance was created in differs from the one stored by the
     * previous instance.
     */
    private boolean isChangeOrientation = false;
    /**
     * Set only when a load has finished, so later onResume calls on the same instance do nothing.
     */
    private boolean isLoadApplication = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null is passed instead of the saved state, so the framework does not restore fragments,
        // such as dialogs, from a previous instance.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_screen);
        progressBar = findViewById(R.id.progressLoad);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Orientation is coded 1 when height exceeds width and 0 otherwise; a square screen counts
        // as 0. For example, 1080x1920 gives 1, and if the stored value was 0 the flag becomes
        // true.
        isChangeOrientation =
            (displayMetrics.heightPixels > displayMetrics.widthPixels ? 1 : 0) != ParamWorkApplication.OLD_ORIENTATION;
        ParamWorkApplication.OLD_ORIENTATION =
            displayMetrics.heightPixels > displayMetrics.widthPixels ? 1 : 0;

        // Phones are locked to portrait and tablets follow the user. The chosen value is kept in
        // APP_ORIENTATION so it can be restored after a load locks the screen.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ParamWorkApplication.APP_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }else {
            ParamWorkApplication.APP_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_USER;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isLoadApplication) {
            return;
        }

        // The assignment inside the log call is what sets lProgress, so it must stay even if the
        // logging is removed.
        Log.i("Прогресс. Созданные прогрессы", (lProgress = findViewById(R.id.llProgress)).toString());

        // Runs before any query so a corrupt database file is replaced before it is read.
        controlValidDB();

        // A result of -1 means no user row exists. The value is also stored in the static
        // TYPE_AUTH, which onClick and the background task read.
        TYPE_AUTH = typeAuth = getTypeAuth();
        btnExitAcc = findViewById(R.id.btnExitAccount);

        // With no stored user, the screen hands over to authorization and returns before any
        // loading is set up.
        if (TYPE_AUTH == -1) {
            startFormAuthorization();
            finish();
            return;
        } else if (TYPE_AUTH == 0) {
            btnExitAcc.setText("Авторизоваться");
        }

        // The flag is static, so a load started by an earlier instance blocks this one from
        // starting a second load.
        if (isWORK_THREAD_LOAD_DATA) {
            Log.i("Выход.", "Вышли т.к. один поток уже работает.");
        } else {
            //Если поворот экрана - то не создаем логику по загрузке теста
            if (isChangeOrientation && isWORK_APPLICATION) {
                // isWORK_APPLICATION is set once a load finishes, so only a rotation after a
                // finished load hides the panel and skips loading.
                Log.i("Выход. ", "Вышли т.к. сменилась ориентация экрана и " +
                    "обновление не требуется.");

                lProgress.setVisibility(View.GONE);
                return;
            } else {
                // onPreExecute and onPostExecute run on the UI thread and doInBackground on a
                // worker thread. The field versionContent carries the stored version from the
                // worker to onPostExecute.
                new AsyncTask<Void, Void, Boolean>() {
                    int versionContent = 0;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        lProgress.setVisibility(View.VISIBLE);
                        btnExitAcc.setVisibility(View.GONE);

                        // Connects TestManager's progress reports to this activity's bar;
                        // onPostExecute removes the callback again.
                        testManager.setChangeCustomProgressBar(new TestManager.ChangeCustomProgressBar() {

                            @Override
                            public void setMax(int max) {
                                progressBar.setMax(max);
                            }

                            @Override
                            public void setProgress(int progress) {
                                Log.v("Проверка прогресса", String.valueOf(progress));
                                progressBar.setProgress(progress);
                            }

                            @Override
                            public int getProgress() {
                                return progressBar.getProgress();
                            }
                        });

                        // Set on the UI thread before the worker starts, so an instance recreated
                        // mid-load sees it in onResume.
                        isWORK_THREAD_LOAD_DATA = true;

                        // Counts started loads; the value is logged once loading ends.
                        ParamWorkApplication.item++;

                        // Tablets are locked to their current orientation during the load: stored
                        // 0 locks landscape and 1 locks portrait, so a rotation cannot recreate
                        // the activity mid-load.
                        if (getResources().getBoolean(R.bool.is_tablet)) {
                            if (ParamWorkApplication.OLD_ORIENTATION == 0) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        //Отправка статистики пользователем
                        if (TYPE_AUTH != 0) {
                            // Skipped for type 0, the type for which the exit button is labelled
                            // as a sign-in.
                            apiApp.sendStatistics(false);
                            apiApp.loadValidStatistic(false);
                        }

                        // The screen size must be computed first because its width and height are
                        // passed to the load.
                        controller.calculateSizeScreen(getBaseContext());

                        int versionNotify = 0;
                        Cursor cursor = workDB.readValueFromDataBase(
                                "SELECT * FROM setting"
                        );
                        // Values from the last row win. With an empty table both versions stay 0.
                        while (cursor.moveToNext()) {
                            versionContent = cursor.getInt(
                                    cursor.getColumnIndex("version_content")
                            );
                            versionNotify = cursor.getInt(
                                    cursor.getColumnIndex("version_notify")
                            );
                        }
                        cursor.close();

                        boolean isLoad = false;

                        // An exception is treated the same as a failed load: the result stays
                        // false and the network toast is shown.
                        try {
                            isLoad = testManager.load(
                                    versionContent, versionNotify
                                    , controller.getWidthScreen(), controller.getHeightScreen());
                        } catch (Exception e) {
                            Log.e("ERROR!","Error load...", e);
                        }

                        return isLoad;
                    }

                    @Override
                    protected void onPostExecute(Boolean isLoaded) {
                        super.onPostExecute(isLoaded);

                        StudyNotification studyNotification = testManager.getStudyNotification();

                        if (isLoaded) {
                            // The stored version only moves forward. For example, stored 3 and
                            // loaded 5 writes 5, while stored 5 and loaded 5 writes nothing.
                            if (testManager.getCurrentVersion() > versionContent) {
                                //Обновляем номер версии основного контента
                                workDB.updateData(
                                        "UPDATE setting SET version_content = '" +
                                                testManager.getCurrentVersion() + "'"
                                );
                            }

                            Log.i("Проверка потока", String.valueOf(item));
                            // Null means there is nothing to show. The notification version is
                            // saved only if showing the dialog did not throw, so a failed show is
                            // retried on a later load.
                            if (studyNotification != null) {
                                try {
                                    new DialogNotification(
                                            studyNotification.getTxtNotify(),
                                            studyNotification.getImgNotify()
                                    ).show(getSupportFragmentManager(), "");

                                    //Обновляем номер версии оповещения
                                    workDB.updateData(

                                            "UPDATE setting SET version_notify = '" +
                                                    studyNotification.getVersionNotify()
                                                    + "'");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            // Any false result from the load, including one caused by an
                            // exception, shows this message.
                            Toast.makeText(StartForm.this.getBaseContext(),
                                    "Отсутствует подключение к сети Интернет. Тесты загружены не полностью",
                                    Toast.LENGTH_LONG)
                                .show();
                        }

                        Log.i("Прогресс. Прогресс для отключения",
                            lProgress.toString());
                        lProgress.setVisibility(View.GONE);
                        btnExitAcc.setVisibility(View.VISIBLE);
                        // Clearing the callback stops TestManager from touching this activity's
                        // progress bar after the load.
                        testManager.setChangeCustomProgressBar(null);
                        Log.i("Меняем видимость прогресса: ",
                            String.valueOf(lProgress.getVisibility()));

                        // Enables the menu; onClick ignores every button until this is set.
                        isWORK_APPLICATION = true;

                        // Releases the orientation lock set for the load by restoring the
                        // orientation chosen in onCreate.
                        StartForm.this.setRequestedOrientation(APP_ORIENTATION);

                        ParamWorkApplication.isWORK_THREAD_LOAD_DATA = false;

                        // Fills the bar so it shows as complete even if progress reports stopped
                        // short.
                        progressBar.setProgress(progressBar.getMax());

                        isLoadApplication = true;
                    }
                }.execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any screen that returns OK with FORM_CLOSE set sends
        // the user to authorization.
        if (resultCode == RESULT_OK) {
            if (data.getBooleanExtra("FORM_CLOSE", false)) {
                startFormAuthorization();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the base context rather
     * than from the activity. This screen is then finished.
     */
    private void startFormAuthorization() {
        Intent formAuth = new Intent(getBaseContext(), AuthorizationForm.class);
        formAuth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(formAuth);
        finish();
    }

    /**
     * Reads the newest user row by _id, stores its cookie in ApiApp.cookieAuth and returns its
     * type_auth value. Returns -1 when the table has no rows.
     */
    private int getTypeAuth() {
        int value = -1;

        Cursor cursor = workDB.readValueFromDataBase(
                "SELECT * FROM user ORDER BY _id DESC LIMIT 1"
        );

        while (cursor.moveToNext()) {
            value = cursor.getInt(cursor.getColumnIndex("type_auth"));
            ApiApp.cookieAuth = cursor.getString(cursor.getColumnIndex("cookie"));
        }
        cursor.close();
        return value;
    }

    /**
     * Fetches the singleton again. If the validity check throws SQLiteException, it disconnects,
     * deletes the database file and reconnects, so an empty database replaces the damaged one. It
     * reconnects even if the delete fails.
     */
    private void controlValidDB() {
        workDB = WorkDB.getInstance();

        //Если база повреждена - удаляем файл и подключаемся заново
        try{
            workDB.controlValidDataBase();
        }catch (SQLiteException sqlE){
            Log.e("Error DB. ", "File DB incorrect "+sqlE);
            workDB.disconnectDataBase();

            File fileDB = getDatabasePath(StudyInternetDB.DATABASE_NAME);
            if(fileDB.delete()){
                System.out.print("File database deleted");
            }
            workDB.connectDataBase();
        }
    }

    /**
     * Each menu button opens Main with TYPE_FRAGMENT 0 to 3. Only the check-test button uses
     * request code 1, but onActivityResult ignores the code.
     */
    public void onClick(View view) {
        Intent intent;

        if (!isWORK_APPLICATION) {
            return;
        }

        switch (view.getId()) {
            case R.id.btnCheckTest: {
                intent = new Intent(StartForm.this, Main.class);
                intent.putExtra("TYPE_FRAGMENT", 0);
                startActivityForResult(intent, 1);
                break;
            }

            case R.id.btnExitAccount: {
                // A type 0 user's data is wiped and authorization opens without confirmation.
                // Other users get a warning dialog marked by setStartedStartScreen.
                if (TYPE_AUTH == 0) {
                    workDB.deleteAllData();
                    startActivity(new Intent(getBaseContext(), AuthorizationForm.class));
                    finish();
                } else {
                    DialogWarningExitAccount dialogWarningExitAccount = new DialogWarningExitAccount();
                    dialogWarningExitAccount.setStartedStartScreen();
                    dialogWarningExitAccount.show(getSupportFragmentManager(),"");
                }
                break;
            }
            case R.id.btnCheckRandomTest: {
                intent = new Intent(getBaseContext(), Main.class);
                intent.putExtra("TYPE_FRAGMENT", 1);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.btnStat: {
                intent = new Intent(getBaseContext(), Main.class);
                intent.putExtra("TYPE_FRAGMENT", 2);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.btnAbout: {
                intent = new Intent(getBaseContext(), Main.class);
                intent.putExtra("TYPE_FRAGMENT", 3);
                startActivityForResult(intent, 0);
                break;
            }
            default:
                break;
        }
    }
}
