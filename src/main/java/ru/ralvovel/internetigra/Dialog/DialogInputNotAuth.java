/*
 * Asks whether to continue without signing in. The yes button writes a user row with type_auth '0'
 * to the local database through WorkDB, asks the AuthRegController to start the main activity, and
 * closes the dialog. The no button only closes it.
 */
package ru.ralvovel.internetigra.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.Forms.AuthorizationForm;
import ru.ralvovel.internetigra.R;

public class DialogInputNotAuth extends DialogFragment {

    private Context context;
    /**
     * Callback into the authorization form; only its startMainActivity is called here, on the yes
     * path.
     */
    private AuthorizationForm.AuthRegController authClose;
    /**
     * Shared WorkDB instance obtained from getInstance when the dialog object is built.
     */
    private WorkDB workDB = WorkDB.getInstance();

    public DialogInputNotAuth(Context context, AuthorizationForm.AuthRegController authClose){
        super();
        this.context = context;
        this.authClose = authClose;
    }

    /**
     * Drops the dialog's title bar; the feature must be requested before the content view is set.
     */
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

        View view = inflater.inflate(R.layout.dialog_input_not_auth, null);

        view.findViewById(R.id.dNotAuthY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Записываем в БД тип авторизации
                workDB.insertData("INSERT INTO user(type_auth) VALUES ('0')");
                authClose.startMainActivity();
                dismiss();
            }
        });

        view.findViewById(R.id.dNotAuthN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return view;
    }
}
