/*
 * Hosts one screen whose content is FragmentCheckTest, placed into the frameCategory container
 * during onCreate through a position-based selector.
 */
package ru.ralvovel.internetigra.Forms;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.ralvovel.internetigra.Fragments.FragmentCheckTest;
import ru.ralvovel.internetigra.ParamWorkApplication;
import ru.ralvovel.internetigra.R;

public class FormSecond extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ParamWorkApplication.APP_ORIENTATION);
        setContentView(R.layout.form_second);

        // Position 1 is the only value mapped to a fragment, so this call always shows
        // FragmentCheckTest.
        selectItemDrawerPanel(1);
    }

    /**
     * Замена фрагментов
     * @param position - номер позиции
     */
    private void selectItemDrawerPanel(int position)
    {
        Fragment fragment = null;
        // Any position other than 1 leaves fragment null, so only an error is logged and the
        // container is left unchanged.
        switch (position)
        {
            case 1:
                fragment = new FragmentCheckTest();
                break;
        }

        // replace removes whatever fragment frameCategory already holds, so on recreation a fresh
        // FragmentCheckTest takes the place of the restored one.
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.frameCategory, fragment).commit();
        else Log.e(getClass().getName(), "Error. Fragment is not created");
    }

}
