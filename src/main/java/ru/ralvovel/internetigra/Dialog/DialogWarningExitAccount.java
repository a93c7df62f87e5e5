/*
 * Confirms signing out of the account. Yes empties the local session, history, user and
 * auth_soc_network tables through WorkDB, then leaves the current activity in one of two ways
 * chosen by startedStartScreen. No only closes the dialog.
 */
package ru.ralvovel.internetigra.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.Forms.AuthorizationForm;
import ru.ralvovel.internetigra.R;

public class DialogWarningExitAccount extends DialogFragment {

    private WorkDB workDB = WorkDB.getInstance();
    /**
     * Set only by setStartedStartScreen and never cleared. When true, yes finishes the activity
     * and opens AuthorizationForm directly; when false, yes finishes with RESULT_OK and a
     * FORM_CLOSE extra set to true, leaving the next step to the activity that receives the
     * result.
     */
    private boolean startedStartScreen = false;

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

        View view = inflater.inflate(R.layout.dialog_warning_exit_account, null);

        view.findViewById(R.id.dNotAuthY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four tables are emptied before either exit path runs, so both paths leave
                // with these tables empty.
                workDB.deleteData("DELETE FROM session");
                workDB.deleteData("DELETE FROM history");
                workDB.deleteData("DELETE FROM user");
                workDB.deleteData("DELETE FROM auth_soc_network");

                if (startedStartScreen) {
                    Intent startAuthForm = new Intent(getActivity().getBaseContext(), AuthorizationForm.class);
                    getActivity().finish();
                    dismiss();
                    startActivity(startAuthForm);
                }
                else {
                    // The intent carries only the FORM_CLOSE flag back through setResult; the
                    // activity is then finished without opening any screen itself.
                    Intent intent = new Intent();
                    intent.putExtra("FORM_CLOSE", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }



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

    /**
     * Switches yes to the path that opens AuthorizationForm. Nothing switches this instance back.
     */
    public void setStartedStartScreen(){
        this.startedStartScreen = true;
    }
}
