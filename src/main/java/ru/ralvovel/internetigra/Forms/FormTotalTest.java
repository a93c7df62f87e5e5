/*
 * Shows the results screen reached after the last question by placing a FragmentLocalStatistic in
 * the statistics frame on creation. Both the on-screen button and the system Back call
 * ChangeAdapter's reloadAdapter and then finish the activity.
 */
package ru.ralvovel.internetigra.Forms;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.ralvovel.internetigra.ChangeAdapter;
import ru.ralvovel.internetigra.Fragments.FragmentLocalStatistic;
import ru.ralvovel.internetigra.ParamWorkApplication;
import ru.ralvovel.internetigra.R;

public class FormTotalTest extends FragmentActivity {

    private Button btnGoToCheckTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because the window rejects feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ParamWorkApplication.APP_ORIENTATION);
        setContentView(R.layout.form_total_test);

        selectItemDrawerPanel(1);

        btnGoToCheckTest = findViewById(R.id.btnGoToCheckTest);
        btnGoToCheckTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed(){
        // The button routes here too, so both ways out reload the shared adapter before closing.
        ChangeAdapter.getInstance().reloadAdapter();
        finish();
    }

    /**
     * Only position 1 yields a fragment. Any other value logs an error and leaves the frame empty.
     */
    private void selectItemDrawerPanel(int position) {
        Fragment fragment = null;
        switch (position) {
            case 1: {
                fragment = new FragmentLocalStatistic();
                break;
            }
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frameStat, fragment).commit();
        } else {
            Log.e(getClass().getName(), "Error. Fragment is not created");
        }
    }
}
