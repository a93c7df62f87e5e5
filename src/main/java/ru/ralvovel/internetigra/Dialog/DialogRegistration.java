/*
 * Registers a new account from an email, login and password entered in a dialog. The button
 * handler checks that the password equals its confirmation and passes the three values to
 * registrationNewUser. That method runs an AsyncTask whose background part checks network access
 * and calls ApiApp.registration, and whose UI part reads the answer map. On success the
 * AuthRegController receives the same login and password and the dialog closes; a missing network
 * or a server error shows its message as a toast.
 */
package ru.ralvovel.internetigra.Dialog;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Map;

import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.Forms.AuthorizationForm;
import ru.ralvovel.internetigra.R;

public class DialogRegistration extends DialogFragment {

    /**
     * Input fields and start button, looked up in onCreateView and read by the click handler.
     */
    private EditText etEmail;
    private EditText etLogin;
    private EditText etPass;
    private EditText etConfirmPass;
    private Button btnRegStart;

    /**
     * Created anew in each onCreateView and used by the background part of every registration
     * request.
     */
    private ApiApp apiApp;
    /**
     * Receives the login and password after a successful registration.
     */
    private AuthorizationForm.AuthRegController regController;

    public DialogRegistration(AuthorizationForm.AuthRegController regController){
        super();
        this.regController = regController;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Убираем заголовок
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle(getResources().getString(R.string.app_name));


        View v = inflater.inflate(R.layout.dialog_registration, null);

        apiApp = new ApiApp();

        etEmail = v.findViewById(R.id.etEmail);
        etLogin = v.findViewById(R.id.etLogin);
        etPass = v.findViewById(R.id.etPassword);
        etConfirmPass = v.findViewById(R.id.etConfirmPassword);
        btnRegStart = v.findViewById(R.id.btnRegStart);

        btnRegStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read on the UI thread at click time and passed into the task as final
                // parameters, so later edits to the fields do not change a request already sent.
                String email = etEmail.getText().toString();
                String login = etLogin.getText().toString();
                String pass = etPass.getText().toString();
                // The password is sent only when its confirmation matches it.
                if (!pass.equals(etConfirmPass.getText().toString())) {
                    Toast.makeText(getActivity().getBaseContext(), "Пароли не совпадают", Toast.LENGTH_LONG).show();
                    return;
                }
                registrationNewUser(email, login, pass);
            }
        });

        return v;
    }

    /**
     * Parameters are final so that the anonymous task can use them in both its background and UI
     * parts.
     */
    private void registrationNewUser(final String email, final String login, final String pass) {

        new AsyncTask<Void, Void, HashMap<Integer, String>>(){

            @Override
            protected HashMap<Integer, String> doInBackground(Void... params) {
                // Only the -1 entry is built here; every other answer map comes from
                // ApiApp.registration.
                HashMap<Integer, String> mapAnswer = new HashMap<>();

                // Проверяем отсутствие интернета
                if(ApiApp.failAccessInternet()){
                    mapAnswer.put(-1, "Отсутствует доступ к сети Интернет");
                    return mapAnswer;
                }

                // Отправляем запрос на регистрацию
                return apiApp.registration(email, login, pass);
            }

            @Override
            protected void onPostExecute(HashMap<Integer, String> mapAnswer) {
                super.onPostExecute(mapAnswer);
                // A dialog closed while the request ran has no activity left to answer in.
                if (!isAdded()) return;

                // Key -1 means no network, 0 means success and 2 means a server error; an entry
                // with any other key is skipped without a message.
                for (Map.Entry<Integer, String> mapForAuth: mapAnswer.entrySet()) {
                    /** Проверка на отсутствуее доступа к сети Интернет */
                    if (mapForAuth.getKey() == -1){
                        Toast.makeText(getActivity().getBaseContext(), mapForAuth.getValue(), Toast.LENGTH_LONG).show();
                        continue;
                    }
                   /** Проверка на успешное завершение */
                    if (mapForAuth.getKey() == 0){
                        // The controller receives the login and password captured at click time,
                        // before this dialog closes.
                        regController.authorizationPostReg(login, pass);
                        dismiss();
                        continue;
                    }
                    /** Проверка на ошибку при связи с сервером */
                    if (mapForAuth.getKey() == 2){
                        Toast.makeText(getActivity().getBaseContext(), mapForAuth.getValue(), Toast.LENGTH_LONG).show();
                    }

                }
            }
        }.execute();


    }
}
