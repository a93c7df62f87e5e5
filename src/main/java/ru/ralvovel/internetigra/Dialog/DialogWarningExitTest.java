/*
 * Confirms leaving a running test. Yes deletes the session row whose id is TestManager's current
 * session id and the history rows linked to that session, then calls the form's ProcessCloser and
 * closes the dialog. No only closes it.
 */
package ru.ralvovel.internetigra.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.Forms.FormTesting;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;

public class DialogWarningExitTest extends DialogFragment {

    /**
     * Callback from FormTesting, run after the stored rows of the session are deleted.
     */
    private FormTesting.ProcessCloser closer;
    private WorkDB workDB = WorkDB.getInstance();
    /**
     * Shared TestManager; only getIdSession is read from it, at the moment of the press.
     */
    private TestManager testManager = TestManager.getInstance();

    public DialogWarningExitTest(FormTesting.ProcessCloser closer){
        super();
        this.closer = closer;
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

        View view = inflater.inflate(R.layout.dialog_warning_exit_test, null);

        view.findViewById(R.id.dNotAuthY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both deletes use the session id current at the moment of the press. Session rows
                // are matched on id and history rows on their session column, so data from other
                // sessions is kept.
                workDB.deleteData("DELETE FROM session WHERE id = '" + testManager.getIdSession() + "'");
                workDB.deleteData("DELETE FROM history WHERE session = '" + testManager.getIdSession() + "'");
                // processClose runs only after both deletes, so the closing step starts with this
                // session's rows already removed.
                closer.processClose();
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
