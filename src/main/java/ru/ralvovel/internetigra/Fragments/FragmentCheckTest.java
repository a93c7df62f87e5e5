/*
 * Lists the test groups held by the shared TestManager in a RecyclerView, and shows an error label
 * when no list can be built. onCreateView builds the adapter once. onResume then registers a
 * ChangeAdapter listener that puts that same adapter back on the list whenever the singleton asks
 * for a reload.
 */
package ru.ralvovel.internetigra.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.ralvovel.internetigra.Adapter.AdapterGroup;
import ru.ralvovel.internetigra.ChangeAdapter;
import ru.ralvovel.internetigra.Exception.NullContentException;
import ru.ralvovel.internetigra.Forms.FormTesting;
import ru.ralvovel.internetigra.Interfaces.OnChangeAdapter;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;
import ru.ralvovel.internetigra.TypeAuthorization;

public class FragmentCheckTest extends Fragment {

    private final String TAG = "ru.ralvovel.internetigra.FragmentCheckTest";
    private TextView tvErrorMessage;
    private FormTesting.SelectorItem selectorItem;


    private TestManager testManager;
    private Context context;

    private RecyclerView viewGroup;
    private RecyclerView.Adapter adapterGroup;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fr_check_test, container, false);

        testManager = TestManager.getInstance();
        // The selector item is read before the adapter is built because AdapterGroup takes it in
        // its constructor. A later setSelectorItem call only changes this field.
        selectorItem = testManager.getSelectorItem();

        viewGroup = view.findViewById(R.id.listTests);
        viewGroup.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        viewGroup.setLayoutManager(mLayoutManager);

        tvErrorMessage = view.findViewById(R.id.tvErrorMessage);


        try {
            String[] arrayNameGroup = testManager.getArrayNameGroup();
            // When the group names load but there are zero tests and TYPE_AUTH is 0, the label is
            // shown with whatever text the layout gives it.
            if (testManager.getCountTest() == 0 && TypeAuthorization.TYPE_AUTH == 0) {
                tvErrorMessage.setVisibility(View.VISIBLE);
            }
            adapterGroup = new AdapterGroup(arrayNameGroup,
                    getActivity().getBaseContext(), selectorItem);

            viewGroup.setAdapter(adapterGroup);
        } catch (NullContentException e) {
            Log.e(TAG, "Ошибка.", e);
            tvErrorMessage.setText("Отсутствует подключение к сети интернет. Тесты не загружены.");
            tvErrorMessage.setVisibility(View.VISIBLE);
        }




        DefaultItemAnimator animator = new DefaultItemAnimator();
        viewGroup.setItemAnimator(animator);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on every resume, so the singleton always calls back into this
        // fragment's latest list and adapter. Setting the same adapter again makes the
        // RecyclerView rebind all its rows.
        ChangeAdapter.getInstance().setListener(new OnChangeAdapter() {
            @Override
            public void reloadAdapter() {
                viewGroup.setAdapter(adapterGroup);
            }
        });

    }

    public void setSelectorItem(FormTesting.SelectorItem selectorItem) {
        this.selectorItem = selectorItem;
    }
}
