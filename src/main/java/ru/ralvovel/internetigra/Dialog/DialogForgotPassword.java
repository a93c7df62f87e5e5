/*
 * Runs a two-step password reset in a dialog. The first button press sends only the login to
 * ApiApp.forgotPassword, and a success answer (key 0) reveals the new-password, confirmation and
 * code fields and sets codeSend. The next press then sends all four values through the
 * four-argument overload; on success it hides those fields, resets codeSend and closes the dialog.
 * Each request runs in an AsyncTask whose background part first checks network access and whose
 * answer map is read on the UI thread.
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
import ru.ralvovel.internetigra.R;

public class DialogForgotPassword extends DialogFragment {

    /**
     * Holds the constructor's login until the first press, then is overwritten from the login
     * field on every press; the background request reads it from here.
     */
    private String login;
    /**
     * False until the reset code has been requested. Only a key-0 answer to the first step sets it
     * to true, and only a key-0 answer to the second step sets it back to false.
     */
    private boolean codeSend = false;


    public DialogForgotPassword(String login){
        super();
        this.login = login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.app_name));

        // One ApiApp instance serves every press of this view's button, in both steps.
        final ApiApp apiApp = new ApiApp();
        View view = inflater.inflate(R.layout.dialog_response_pass, null);

        final Button button = view.findViewById(R.id.btnForgotPass);

        // Общие поля
        final EditText etLogin = view.findViewById(R.id.etLogin);
        final EditText etNewPass = view.findViewById(R.id.etNewPass);
        final EditText etConfirmNewPass = view.findViewById(R.id.etConfirmNewPass);
        final EditText etCode = view.findViewById(R.id.etCode);

        // Prefills the field with the constructor's login, so the first step can be sent without
        // typing it again.
        etLogin.setText(this.login);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login = etLogin.getText().toString();
                // The step this click belongs to, kept for its request and its answer.
                final boolean stepCode = codeSend;
                final String newPass, confirmNewPass, code;
                // In the second step all four fields must be non-empty; otherwise a toast is shown
                // and no request goes out. The first step sends the login without this check.
                if(codeSend) {
                    newPass = etNewPass.getText().toString();
                    confirmNewPass = etConfirmNewPass.getText().toString();
                    code = etCode.getText().toString();

                    if (login.equals("") || newPass.equals("") || confirmNewPass.equals("") || code.equals("")){
                        Toast.makeText(getActivity().getBaseContext(), "Одно или несколько полей не заполнены", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else{
                    // The first step needs no extra values, but the final locals must still be
                    // assigned so that the anonymous task can capture them.
                    newPass = "";
                    confirmNewPass = "";
                    code = "";
                }

                // The result map uses key -1 for no network (built here), 2 for an error talking
                // to the server and 0 for success, each with a message to show. Any other key is
                // ignored by onPostExecute.
                new AsyncTask<Void, Void, HashMap<Integer, String>>(){

                    @Override
                    protected HashMap<Integer, String> doInBackground(Void... params) {
                        HashMap<Integer, String> mapAnswer = new HashMap<>();
                        // Проверяем отсутствие интернета
                        if(ApiApp.failAccessInternet()){
                            mapAnswer.put(-1, "Отсутствует доступ к сети Интернет");
                            return mapAnswer;
                        }
                        // Отправляем запрос на сброс пароля
                        if (!stepCode){
                            return apiApp.forgotPassword(login);
                        }
                        else {
                            return apiApp.forgotPassword(login, newPass, confirmNewPass, code);
                        }
                    }

                    @Override
                    protected void onPostExecute(HashMap<Integer, String> mapAnswer) {
                        super.onPostExecute(mapAnswer);
                        // A dialog closed while the request ran has no activity left to answer in.
                        if (!isAdded()) return;

                        // Every entry is handled, so a map holding several keys shows several
                        // toasts; keys -1 and 2 only show their message and change no state.
                        for (Map.Entry<Integer, String> mapForAuth : mapAnswer.entrySet()) {
                            /** Проверка на отсутствуее доступа к сети Интернет */
                            if (mapForAuth.getKey() == -1) {
                                Toast.makeText(getActivity().getBaseContext(),
                                        mapForAuth.getValue(), Toast.LENGTH_LONG).show();
                                continue;
                            }
                            /** Проверка на ошибку при связи с сервером */
                            if (mapForAuth.getKey() == 2) {
                                Toast.makeText(getActivity().getBaseContext(),
                                        mapForAuth.getValue(), Toast.LENGTH_LONG).show();
                                continue;
                            }
                            /** Проверка на успешное завершение */
                            if (mapForAuth.getKey() == 0){
                                // The step is the one of the click, so a second click in step one
                                // does not finish the dialog.
                                if (!stepCode) {
                                    // отображаем доп поля
                                    Toast.makeText(getActivity().getBaseContext(), mapForAuth.getValue(), Toast.LENGTH_LONG).show();
                                    // Revealing the fields and setting codeSend makes the next
                                    // press take the second step with the four-argument request.
                                    etNewPass.setVisibility(View.VISIBLE);
                                    etConfirmNewPass.setVisibility(View.VISIBLE);
                                    etCode.setVisibility(View.VISIBLE);
                                    codeSend = true;
                                }
                                else{
                                    Toast.makeText(getActivity().getBaseContext(), mapForAuth.getValue(), Toast.LENGTH_LONG).show();
                                    // The fields are hidden and codeSend is reset as well as
                                    // dismissing, so this instance starts again from the first
                                    // step if it is shown again.
                                    etNewPass.setVisibility(View.GONE);
                                    etConfirmNewPass.setVisibility(View.GONE);
                                    etCode.setVisibility(View.GONE);
                                    codeSend = false;
                                    dismiss();
                                }


                            }
                        }
                    }
                }.execute();

            }
        });
        return view;
    }

    /**
     * Removes the title bar. The window feature has to be requested here, before the dialog
     * receives its content view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Убираем заголовок
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
