/*
 * Shows a question whose answers are split by group number into rows, one row per group, where the
 * user picks one answer in each group from a dialog. onCreateView inflates the container and shows
 * a hint while the setting row still says it is unseen, and onResume builds the rows once per
 * view, deletes this question's history row and registers an OnChangeListener with ChangeManager.
 * Picks come back from the dialog through SelectAnswer.checkItem, which updates result and
 * selectedSpinner and recomputes resultQuestion. The listener's getResult, saveDataToDB and
 * addTextInListSelectedAnswer read that state, so fillAnswer must have run before any of them or
 * checkItem is called.
 */
package ru.ralvovel.internetigra.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.ralvovel.internetigra.ChangeManager;
import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.Answer;
import ru.ralvovel.internetigra.DataForTest.Question;
import ru.ralvovel.internetigra.Dialog.DialogQuestionTypeFour;
import ru.ralvovel.internetigra.Interfaces.ManagerTesting;
import ru.ralvovel.internetigra.Interfaces.OnChangeListener;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;

public class FragmentTestFourType extends Fragment implements ManagerTesting {

    private TestManager testManager = TestManager.getInstance();
    private WorkDB workDB = WorkDB.getInstance();

    private LinearLayout layout;

    private Button pre, next;
    private Question question;

    /**
     * Maps group index to 1 if the pick in that group is its correct answer and 0 otherwise; its
     * size is the count of groups picked so far.
     */
    private HashMap<Integer, Integer> result;
    /**
     * Correct answer position for each group, indexed by the same group index that the rows and
     * the dialog use.
     */
    private ArrayList<Integer> listCorrectAnswerInGroup;
    /**
     * Group index to the picked position, used to preselect that item when the group's dialog is
     * opened again.
     */
    private HashMap<Integer, Integer> selectedSpinner;
    private boolean checked = false;

    int screenWidth;
    int screenHeight;

    HashMap<Integer, Integer> answerResult = new HashMap<>();

    /**
     * Starts at 1, so the question counts as correct until checkItem records a wrong pick.
     */
    int resultQuestion = 1;
    boolean fragmentCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The hint is shown only while the setting row holds type4 = '0'. The update right after
        // it makes later views skip the hint.
        if(workDB.countDataInDataBase("SELECT * FROM setting WHERE type4 = '0'") == 1)
        {
            Toast.makeText(getActivity().getBaseContext(), "Выберите по одному варианту ответа в каждом столбце.", Toast.LENGTH_LONG).show();
            workDB.updateData("UPDATE setting SET type4 = '1'");
        }

        // A new view is empty, so the next resume builds the question again.
        fragmentCreated = false;
        View view = inflater.inflate(R.layout.fragment_test_type_4,container, false);
        layout = view.findViewById(R.id.contQuestion);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Views are built only on the first resume of a view. Later resumes keep the existing rows
        // and the picks stored in result and selectedSpinner.
        if(!fragmentCreated) {
            layout.removeAllViews();
            int num = testManager.getNextQuestion();
            question = testManager.getActiveTest().getQuestion(num);

            fillAnswer();
            fragmentCreated = true;
        }

        // The listener is set again on every resume, so ChangeManager always talks to the fragment
        // that is on screen.
        ChangeManager.getInstance().setOnChangeListener(new OnChangeListener() {

            @Override
            public int getResult() {

                // Every group must have a pick: for example, with three groups and picks in only
                // two, result has size 2 against 3 and -1 is returned with a toast.
                if(result.size() != listCorrectAnswerInGroup.size())
                {
                    Toast.makeText(getActivity().getBaseContext(), "Выберите по одному варианту ответа в каждом списке.", Toast.LENGTH_LONG).show();
                    return -1;
                }

                return resultQuestion;
            }

            @Override
            public void saveDataToDB() {
                // Writes one history row with group and answer 0 and the question weight as score,
                // the same group and question pair that deleteAnswer removes on resume.
                insertAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0, question.getWeight(), resultQuestion);
            }

            @Override
            public void setScreenSize(int width, int height) {
                screenWidth = width;
                screenHeight = height;
            }

            @Override
            public void addTextInListSelectedAnswer() {
                // The pick of each group, as its row shows it, joined as in the multiple-choice
                // fragment: "A;\nB.".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < layout.getChildCount(); i++) {
                    builder.append(((TextView) layout.getChildAt(i).findViewById(R.id.tvRadioText)).getText()).append(";\n");
                }
                // The last entry's ";\n" is cut and replaced by a full stop. For example,
                // "A;\nB;\n" becomes "A;\nB.".
                builder.delete(builder.length() - 2, builder.length()).append(".");
                testManager.addTextInListSelectedAnswer(builder.toString());
            }
        });

            // Clears this session's earlier row for the question with group 0, so a later
            // saveDataToDB does not leave two rows.
            deleteAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0);
    }

    public void fillAnswer()
    {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Fresh maps here drop picks from a previous question, since fillAnswer runs once per
        // view.
        result = new HashMap<>();
        selectedSpinner = new HashMap<>();

        // answer texts grouped by column; mapIndexAnswer keeps the original answer indices
        HashMap<Integer, ArrayList<String>> map = new HashMap<>();
        listCorrectAnswerInGroup = new ArrayList<>();
        HashMap<Integer, ArrayList<Integer>> mapIndexAnswer = new HashMap<>();
        // the correct answer's position inside its group, by group
        HashMap<Integer, Integer> correctInGroup = new HashMap<>();

        int i = -1, k = -1;
        // i is the answer's index in the question's full list. When a group has two correct
        // answers, the later one overwrites the earlier one in correctInGroup.
        for(Answer answer : question.getAnswers())
        {
            i++;
            if(map.containsKey(answer.getGroupAnswer()))
            {
                map.get(answer.getGroupAnswer()).add(answer.getTextAnswer());
                mapIndexAnswer.get(answer.getGroupAnswer()).add(i);

                if(answer.getAnswerIsCorrect() == 1)
                {
                    // num is the answer's position inside its own group. For example, groups [1,
                    // 1, 2, 2] with correct answers second in group 1 and first in group 2 give
                    // listCorrectAnswerInGroup = [1, 0] once the groups are laid out below.
                    int num = map.get(answer.getGroupAnswer()).size() - 1;
                    correctInGroup.put(answer.getGroupAnswer(), num);
                }
            }
            else
            {
                map.put(answer.getGroupAnswer(), new ArrayList<String>());
                mapIndexAnswer.put(answer.getGroupAnswer(), new ArrayList<Integer>());

                map.get(answer.getGroupAnswer()).add(answer.getTextAnswer());
                mapIndexAnswer.get(answer.getGroupAnswer()).add(i);

                if(answer.getAnswerIsCorrect() == 1)
                {
                    int num = map.get(answer.getGroupAnswer()).size() - 1;
                    correctInGroup.put(answer.getGroupAnswer(), num);
                }
            }
        }


        for(final Map.Entry<Integer, ArrayList<String>> pair : map.entrySet())
        {
            k++;

            View view = inflater.inflate(R.layout.cont_test_type_4, layout, false);
            TextView tv = view.findViewById(R.id.tvRadioText);
            View group = view.findViewById(R.id.contAnswer);

            layout.addView(view);

            final int indexGroup = k;
            // indexGroup follows the map's order, so its correct index is added in it.
            listCorrectAnswerInGroup.add(correctInGroup.get(pair.getKey()));

            answerResult.put(indexGroup, question.getAnswers().get(indexGroup).getAnswerIsCorrect());

            // The dialog lists only this group's texts and reports the pick back with group index
            // indexGroup through SelectAnswer.checkItem.
            final DialogQuestionTypeFour dialog = new DialogQuestionTypeFour(getActivity().getBaseContext(), pair.getValue(), tv, indexGroup, new SelectAnswer());
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(selectedSpinner.containsKey(indexGroup))
                        dialog.setSelectedItem(selectedSpinner.get(indexGroup));

                    dialog.show(getActivity().getSupportFragmentManager(), "");
                }
            });
        }
    }


    public class SelectAnswer{

        public void checkItem(int item, int group)
        {
            // Stores the pick as its position inside the group, the same numbering as
            // listCorrectAnswerInGroup.
            selectedSpinner.put(group, item);

            checked = true;
            // For example, with listCorrectAnswerInGroup = [1, 0], picking item 1 in group 0
            // stores 1, and then picking item 1 in group 1 stores 0.
            if(item == listCorrectAnswerInGroup.get(group))
                result.put(group, 1);
            else
                result.put(group, 0);

            // Only groups picked so far are checked, so resultQuestion can be 1 while groups are
            // still empty. getResult rejects that case by comparing sizes.
            if(result.containsValue(0))
                resultQuestion = 0;
            else
                resultQuestion = 1;

            // Only a correct result is written here. A wrong one reaches the database only through
            // saveDataToDB.
            if(resultQuestion == 1)
                workDB.updateData("UPDATE history SET result_ques = '" + resultQuestion + "' WHERE session = '" + testManager.getIdSession() + "' AND num_ques = '" + testManager.getNextQuestion() + "'");
        }
    }

    @Override
    public void deleteAnswer(int session_id, int question_id, int id, int answer_id) {

        // answer_id is not part of the filter: rows are removed by session, group and question.
        workDB.updateData("DELETE FROM history WHERE session = '" + session_id + "' " +
                "AND num_group = '" + id + "' " +
                "AND num_ques = '" + question_id + "'");
    }

    @Override
    public void insertAnswer(int session_id, int question_id, int id, int answer_id, int score, int result) {

        // Every value is written as a quoted literal, and result becomes the row's result_ques.
        workDB.insertData("INSERT INTO history(session, score, num_group, num_answer, num_ques, result_ques) " +
                "VALUES ('" + session_id + "', " +
                "'" + score + "', " +
                "'" + id + "', " +
                "'" + answer_id + "', " +
                "'" + question_id + "', " +
                "'" + result + "')");

    }

    @Override
    public boolean containsAnswerToQuestion(int session_id, int question_id) {
        // Any row for this session and question counts, whatever its group or answer.
        int count = workDB.countDataInDataBase("SELECT * FROM history WHERE session = '" + session_id + "' AND num_ques = '" + question_id + "'");
        return count > 0;
    }

    @Override
    public boolean containsAnswerToQuestion(int session_id, int question_id, int answer_id) {
        return false;
    }

    @Override
    public void restoreResult() {

    }

    @Override
    public void saveAction(int session_id, int id, int time) {

    }
}
