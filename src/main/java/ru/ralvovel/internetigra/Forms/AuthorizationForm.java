/*
 * Login screen activity offering several ways in: login by name and password, VK sign-in inside an
 * embedded WebView, registration, password recovery, and a dialog for entering without an account.
 * Most buttons first check internet access on a background AsyncTask. When offline, they show a
 * toast and hide the progress layout. Classic login runs ApiApp.authorization in the background. A
 * result code of 0 replaces the rows of the local user table and opens StartForm through the inner
 * AuthRegController. One controller instance is handed to the dialogs and the WebView client so
 * they can call back into this form.
 */
package ru.ralvovel.internetigra.Forms;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import ru.ralvovel.internetigra.AuthSocialNetwork.ApiVK;
import ru.ralvovel.internetigra.AuthSocialNetwork.AppWebViewClient;
import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.Dialog.DialogForgotPassword;
import ru.ralvovel.internetigra.Dialog.DialogInputNotAuth;
import ru.ralvovel.internetigra.Dialog.DialogRegistration;
import ru.ralvovel.internetigra.ParamWorkApplication;
import ru.ralvovel.internetigra.R;

public class AuthorizationForm extends FragmentActivity
{
    /**
     * Singleton database helper through which the user table is rewritten after a successful
     * login.
     */
    private WorkDB workDB = WorkDB.getInstance();
    /**
     * Progress layout; this class only sets it INVISIBLE, on offline or error results, and also
     * passes it to the VK WebView client.
     */
    private LinearLayout layout;
    /**
     * One controller per activity, passed to the dialogs and the WebView client so they can call
     * back into this form.
     */
    private AuthRegController formAuthClose;
    private ApiApp apiApp;
    /**
     * True while the VK login page is open in webView; it makes Back close the WebView instead of
     * the activity.
     */
    private boolean inputIsSocNetwork = false;
    private WebView webView;
    private Button btnRegistration;
    private Button btnAuth;
    private EditText etLogin, etPass;
    private TextView tvResponsePass;


    @Override
    public void onBackPressed()
    {
        // While social login is open, Back hides the WebView, drops its history and resets the
        // flag, so a second Back leaves the activity.
        if(inputIsSocNetwork)
        {
            webView.setVisibility(View.GONE);
            webView.clearHistory();
            webView.clearView();
            inputIsSocNetwork = false;
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Null is passed instead of savedInstanceState, so nothing from a previous instance,
        // fragment state included, is restored on recreation.
        super.onCreate(null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.authorization_form);
        setRequestedOrientation(ParamWorkApplication.APP_ORIENTATION);
        layout = findViewById(R.id.llProgress);

        formAuthClose = new AuthRegController();
        apiApp = new ApiApp();


        webView = findViewById(R.id.socialNetAuth);
        btnRegistration = findViewById(R.id.fBtnReg);
        btnAuth = findViewById(R.id.btnAuth);
        etLogin = findViewById(R.id.etLogin);
        etPass = findViewById(R.id.etPassword);
        tvResponsePass = findViewById(R.id.responsePass);

        Button btnNotAuth = findViewById(R.id.fBtnNotAuth);
        ImageView btnVkAuth = findViewById(R.id.btnVKAuth);


        // Opens the no-account dialog at once, without the internet check the other buttons
        // perform.
        btnNotAuth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new DialogInputNotAuth(AuthorizationForm.this, formAuthClose).show(getSupportFragmentManager(), "");
            }
        });


        btnVkAuth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The connectivity check runs off the main thread; onPostExecute then acts on the
                // UI thread, where a true result means no access.
                new AsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        return ApiApp.failAccessInternet();
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        super.onPostExecute(result);
                        if(result)
                        {
                            Toast.makeText(AuthorizationForm.this.getBaseContext(),
                                    "Отсутствует доступ к сети Интернет", Toast.LENGTH_LONG).show();
                            layout.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            webView.setVisibility(View.VISIBLE);
                            // The offline case was handled above; here the WebView is shown and
                            // given a client built from the VK API object, the controller and the
                            // progress layout.
                            AppWebViewClient webViewClient = new AppWebViewClient(new ApiVK(), formAuthClose, layout);
                            // Loading the authorization page also sets inputIsSocNetwork, so Back
                            // now closes the WebView.
                            authorizationSocNetwork
                                    (webViewClient,
                                            "https://oauth.vk.com/authorize?client_id=YOUR_VK_APP_ID&response_type=token&scope=email&redirect_uri=https://oauth.vk.com/blank.html&display=mobile");

                        }
                    }
                }.execute();
            }
        });

        btnRegistration.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                new AsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        return ApiApp.failAccessInternet();
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        super.onPostExecute(result);
                        if(result)
                        {
                            Toast.makeText(AuthorizationForm.this.getBaseContext(),
                                    "Отсутствует доступ к сети Интернет", Toast.LENGTH_LONG).show();
                            layout.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            // The dialog receives the controller, whose public methods start
                            // registration, follow-up login or the main screen.
                            DialogRegistration dialogRegistration = new DialogRegistration(formAuthClose);
                            dialogRegistration.show(getSupportFragmentManager(), "");
                        }

                    }
                }.execute();

            }
        });

        btnAuth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled so repeated taps do not start parallel logins; it is re-enabled on the
                // offline branch here or at the end of authorization's result handling.
                btnAuth.setEnabled(false);

                new AsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        return ApiApp.failAccessInternet();
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        super.onPostExecute(result);
                        if(result)
                        {
                            Toast.makeText(AuthorizationForm.this.getBaseContext(),
                                    "Отсутствует доступ к сети Интернет", Toast.LENGTH_LONG).show();
                            layout.setVisibility(View.INVISIBLE);
                            btnAuth.setEnabled(true);
                        }
                        else
                        {
                            // The fields are read only after the check succeeds, so edits made
                            // while it ran are included.
                            String login = etLogin.getText().toString();
                            String pass = etPass.getText().toString();
                            authorization(login, pass);
                        }
                    }
                }.execute();
            }
        });

        tvResponsePass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        return ApiApp.failAccessInternet();
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        super.onPostExecute(result);
                        if(result)
                        {
                            Toast.makeText(AuthorizationForm.this.getBaseContext(),
                                    "Отсутствует доступ к сети Интернет", Toast.LENGTH_LONG).show();
                            layout.setVisibility(View.INVISIBLE);
                        }
                        else
                            {
                                // The current login text is handed to the recovery dialog, and it
                                // is empty if nothing was typed.
                                DialogForgotPassword dialogForgotPassword = new DialogForgotPassword(etLogin.getText().toString());
                                dialogForgotPassword.show(getSupportFragmentManager(), "");
                            }

                    }
                }.execute();

            }
        });
    }

    /**
     * The client is installed before the URL is loaded so the first page load already goes through
     * it; the flag then marks social login as active.
     */
    private void authorizationSocNetwork(AppWebViewClient webViewClient, String url)
    {
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
        inputIsSocNetwork = true;
    }

    // экранирование кавычек для строковых литералов SQL
    private static String escapeSql(String value)
    {
        // Doubles each single quote so the value stays inside its SQL string literal, e.g. O'Neil
        // becomes O''Neil; null stays null and is then concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Classic login returns a map keyed by result code. This form shows the value as a toast for
     * -1 (no internet) and 2, and treats 0 as success.
     */
    private void authorization(final String login, final String pass)
    {
        new AsyncTask<Void, Void, HashMap<Integer, String>>()
        {
            @Override
            protected HashMap<Integer, String> doInBackground(Void... params)
            {
                HashMap<Integer, String> map = new HashMap<>();
                // Internet is checked again because authorizationPostReg reaches this method
                // without the button's own check.
                if(ApiApp.failAccessInternet())
                   map.put(-1, "Отсутствует доступ к сети Интернет");
                else
                    map = apiApp.authorization(login, pass);

                 return map;
            }

            @Override
            protected void onPostExecute(HashMap<Integer, String> map)
            {
                super.onPostExecute(map);
                // Each entry is handled in turn. Keys other than -1, 0 and 2 are ignored, and an
                // empty map only re-enables the button.
                for(Map.Entry<Integer, String> entry : map.entrySet())
                {
                    if(entry.getKey() == -1)
                    {
                        Toast.makeText(AuthorizationForm.this.getBaseContext(), entry.getValue(), Toast.LENGTH_LONG).show();
                        layout.setVisibility(View.INVISIBLE);
                    }
                    else if(entry.getKey() == 0)
                    {
                        // A DELETE without WHERE removes every row, so after the insert the table
                        // holds just this account.
                        workDB.deleteData("DELETE FROM user");
                        // type_auth 1 marks login by name and password. The password is stored
                        // wrapped in @, e.g. abc becomes @abc@. The cookie is the static
                        // ApiApp.cookieAuth, read after authorization returned.
                        workDB.insertData("INSERT INTO user(type_auth, login, pass, cookie) VALUES('1', '" + escapeSql(login) +
                                "', '@" + escapeSql(pass) + "@', '" + escapeSql(String.valueOf(ApiApp.cookieAuth)) + "')");
                        formAuthClose.startMainActivity();
                    }
                    else if(entry.getKey() == 2)
                    {
                        Toast.makeText(AuthorizationForm.this.getBaseContext(), entry.getValue(), Toast.LENGTH_LONG).show();
                        layout.setVisibility(View.INVISIBLE);
                    }

                }
                // This runs after all entries, so the button is re-enabled on success too, while
                // the activity is finishing.
                btnAuth.setEnabled(true);
            }
        }.execute();

    }

    /**
     * A non-static inner class, so its methods use this activity's apiApp, workDB, context and
     * authorization method.
     */
    public class AuthRegController
    {
        /**
         * Result codes used by analysisResult; they match the keys 0 and 2 handled in
         * authorization.
         */
        private final int connectOK = 0;
        private final int connectFail = 2;

        /**
         * Registers, then logs in with the name as login, both in the background. The registration
         * result is not checked; only the login map decides.
         */
        public void registrationInSocNetwork(final String nameUser, final String passUser, final String emailUser)
        {
            new AsyncTask<Void, Void, HashMap>()
            {
                HashMap map;
                @Override
                protected HashMap doInBackground(Void... params)
                {
                    apiApp.registration(emailUser, nameUser, passUser);
                    map = apiApp.authorization(nameUser, passUser);
                    return map;
                }

                @Override
                protected void onPostExecute(HashMap map)
                {
                    super.onPostExecute(map);
                    // The SOCIAL type makes analysisResult return false silently on code 2, so a
                    // failed login here shows no message.
                    if(analysisResult(map, "SOCIAL"))
                    {
                        // Same full replacement of the user table as classic login, but with
                        // type_auth 2.
                        workDB.deleteData("DELETE FROM user");
                        workDB.insertData("INSERT INTO user(type_auth, login, pass, cookie) VALUES('2', '" +
                                escapeSql(nameUser) + "', '@" + escapeSql(passUser) + "@', '" + escapeSql(String.valueOf(ApiApp.cookieAuth)) + "')");
                        startMainActivity();
                    }
                }

            }.execute();
        }

        /**
         * Called on success by both login paths, and reachable from any dialog that holds the
         * controller.
         */
        public void startMainActivity()
        {
            Intent intent = new Intent(getBaseContext(), StartForm.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// убрать формы над главной и открыть её заново
            startActivity(intent);
            // finish removes this form, so Back from StartForm does not return to the login
            // screen.
            finish();
        }

        /**
         * Lets a dialog start classic login, which does its own internet check and result
         * handling.
         */
        public void authorizationPostReg(String login, String pass)
        {
            authorization(login, pass);
        }

        //обрабатывает ответ сервера для 2 видов авторизации в зависимости от типа
        public boolean analysisResult(HashMap<Integer, String> map, String type)
        {
            String message = "";
            // Starts at -1 so an empty map falls to the default branch and yields false.
            int key = -1;
            // Only the last entry in iteration order survives the loop; if the map holds several
            // entries, HashMap ordering decides which code is used.
            for (Map.Entry<Integer, String> entry : map.entrySet())
            {
                key = entry.getKey();
                message = entry.getValue();
            }

            switch (key)
            {
                case connectOK:
                    return true;
                case connectFail:
                    // Only CLASSIC calls show the failure toast; SOCIAL, as passed by
                    // registrationInSocNetwork, returns false without a message.
                    if(type.equals("CLASSIC"))
                        Toast.makeText(AuthorizationForm.this.getBaseContext(), message, Toast.LENGTH_LONG).show();
                    return false;
                // Any other code, -1 included, also returns false without a message.
                default:
                    return false;
            }
        }
    }

}
