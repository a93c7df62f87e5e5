/*
 * Lets the user pick one answer from a list in a dialog of radio buttons built at runtime.
 * onCreateView adds one RadioButton per masAnswer entry to radioGroup and keeps them in buttons. A
 * tap stores the index in selectItem, writes that answer's text into the caller's TextView,
 * reports the index and group to SelectAnswer.checkItem, and closes the dialog. The index given to
 * setSelectedItem becomes the checked button the next time the view is built.
 */
package ru.ralvovel.internetigra.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.Fragments.FragmentTestFourType;
import ru.ralvovel.internetigra.R;

public class DialogQuestionTypeFour extends DialogFragment {

    /**
     * Context used to create the buttons and to read their text colour and button drawable.
     */
    private Context context;
    private ArrayList<String> masAnswer;
    /**
     * Index into masAnswer of the chosen answer; -1 means none, so no button starts checked.
     */
    private int selectItem = -1;
    /**
     * Caller's view that receives the chosen answer's text.
     */
    private TextView textView;
    private FragmentTestFourType.SelectAnswer selectorItem;
    private WorkDB workDB = WorkDB.getInstance();
    /**
     * Passed back unchanged with each choice, so the receiver can tell which question group the
     * choice belongs to.
     */
    private int group;
    /**
     * Buttons in masAnswer order, so a selectItem index also indexes this list; each onCreateView
     * appends to it.
     */
    private ArrayList<RadioButton> buttons = new ArrayList<>();


    public DialogQuestionTypeFour(Context context, ArrayList<String> masAnswer, TextView textView, int group, FragmentTestFourType.SelectAnswer selectorItem){
        super();
        this.masAnswer = masAnswer;
        this.context = context;
        this.textView = textView;
        this.group = group;
        this.selectorItem = selectorItem;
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
        View view = inflater.inflate(R.layout.dialog_for_ques_type_four, null);



        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);

        for (int i = 0; i < masAnswer.size(); i++){
            // Создаем кнопку
            RadioButton button = new RadioButton(context);
            button.setText(masAnswer.get(i));
            button.setTextColor(context.getResources().getColor(android.R.color.black));
            button.setButtonDrawable(context.getResources().getDrawable(R.drawable.custom_radiobutton));
            // Every button except the last gets 32 px of bottom padding as spacing. With three
            // answers, buttons 0 and 1 get 32 and button 2 gets 8.
            if (i < masAnswer.size() - 1)
                button.setPadding(16, 8, 8, 32);
            else
                button.setPadding(16, 8, 8, 8);


            button.setGravity(Gravity.CENTER_VERTICAL);

            //добавляем в Radiogroup
            if (i == selectItem)
                button.setChecked(true);
            radioGroup.addView(button);
            buttons.add(button); // добавляем в список кнопок

            // Делаем сохранение индекса независимым
            final int item = i;

            // The listener uses the copied index item, so each button reports its own position
            // rather than the loop's final value.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem = item;
                    // Выставляем надпись пункт 4
                    textView.setText(masAnswer.get(selectItem));
                    // The receiver gets the index, for example 2 for the third answer, together
                    // with this dialog's group.
                    selectorItem.checkItem(selectItem, group);
                    dismiss();
                }

            });
        }

        return view;
    }

    /**
     * Unchecks the button at the old index when that index is within buttons, then stores the new
     * index. The new button is not checked here; that happens when onCreateView next builds the
     * list.
     */
    public void setSelectedItem(int selectItem) {
        // Снимаем отметку с прежнего пункта, если он был выбран
        if (this.selectItem >= 0 && this.selectItem < buttons.size())
            buttons.get(this.selectItem).setChecked(false);
        this.selectItem = selectItem;
    }

}
