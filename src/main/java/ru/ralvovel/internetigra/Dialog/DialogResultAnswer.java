/*
 * Shows a set of prepared result pages in a ViewPager inside a dialog. Before the dialog is shown,
 * the caller sets the page views and the per-question results, and optionally the start page,
 * through the setters. onCreateView then attaches a PageChangeListenerCustom that gets the page
 * count, lMark and the results, sets a PagerViewAdapter over the pages, and moves to
 * indexCurrentPage. Without results the dialog dismisses itself and the view is returned without
 * an adapter.
 */
package ru.ralvovel.internetigra.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ru.ralvovel.internetigra.Adapter.PagerViewAdapter;
import ru.ralvovel.internetigra.PageChangeListenerCustom;
import ru.ralvovel.internetigra.R;

public class DialogResultAnswer extends DialogFragment {

    /**
     * Page views shown by the pager; the size of this list is also the page count given to the
     * listener.
     */
    private ArrayList<View> arrayList;
    /**
     * Page shown first; it stays 0 unless setIndexCurrentPage is called.
     */
    private int indexCurrentPage = 0;
    /**
     * Per-question results passed to the page listener. While it is null the pager is not set up
     * and the dialog dismisses itself.
     */
    ArrayList<Integer> arrayResultQuestion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.app_name));
        View view = inflater.inflate(R.layout.dialog_result_answer, container);

        ViewPager viewPager = view.findViewById(R.id.vPager);
        LinearLayout lMark = view.findViewById(R.id.lMark);

        // Without results no listener, adapter or page is set. Otherwise the listener is added,
        // then the adapter, and only then the start page, because the pager has no pages to move
        // to before it has an adapter.
        if (arrayResultQuestion == null) return view;

        /** Добавляем слушатель onPageChangeListener*/
        viewPager.setOnPageChangeListener(new PageChangeListenerCustom(arrayList.size(),
                getActivity().getBaseContext(), lMark, arrayResultQuestion));

        /** Создаем Adapter для логики */
        PagerViewAdapter adapter = new PagerViewAdapter(arrayList);

        /** Установка адаптера */
        viewPager.setAdapter(adapter);

        /** Устанавливаем нужную страницу */
        viewPager.setCurrentItem(indexCurrentPage);


        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Убираем заголовок
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Uses the same null check as onCreateView, so a dialog opened without results closes as
        // soon as it is created.
        if (arrayResultQuestion == null) dismiss();
        return dialog;
    }

    public void setListContentForAdapter(ArrayList<View> arrayList) {
        this.arrayList = arrayList;
    }

    public void setIndexCurrentPage(int indexCurrentPage) {
        this.indexCurrentPage = indexCurrentPage;
    }

    public void setResultQuestion(ArrayList<Integer> arrayResultQuestion) {
        this.arrayResultQuestion = arrayResultQuestion;
    }
}
