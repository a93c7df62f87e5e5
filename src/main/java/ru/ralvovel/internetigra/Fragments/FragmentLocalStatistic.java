/*
 * Shows the result of the current session, using history rows selected by the session id that
 * TestManager holds: the correct count, the score, and one clickable mark per answered question.
 * onCreateView runs updateLastTest first, which flags this session as the latest for its test.
 * FragmentStatistic sums over that flag. Clicking a mark opens a paged dialog covering every
 * answered question. When TYPE_AUTH is not 0, statistics are also sent through ApiApp on a
 * separate thread.
 */
package ru.ralvovel.internetigra.Fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.DataForTest.Test;
import ru.ralvovel.internetigra.Dialog.DialogResultAnswer;
import ru.ralvovel.internetigra.Exception.NullContentException;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;
import ru.ralvovel.internetigra.TypeAuthorization;

public class FragmentLocalStatistic extends Fragment {
    private TextView tvScore;
    private TextView tvCorrectAnswer;
    private LinearLayout layout;
    private ImageView ivHipster;
    private WorkDB db;
    private TestManager testManager;
    private ApiApp apiApp;

    public FragmentLocalStatistic() {
        db = WorkDB.getInstance();
        apiApp = new ApiApp();
        testManager = TestManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statictic,container, false);

        tvCorrectAnswer = view.findViewById(R.id.tvCorrectAnswer);
        tvScore = view.findViewById(R.id.tvResultScore);
        ivHipster = view.findViewById(R.id.ivHipster);
        layout = view.findViewById(R.id.layoutForCheck);

        try {
            // This call only checks that test content is loaded. On NullContentException the
            // hosting activity is finished and the bare view is returned without touching the
            // database.
            testManager.getGroupTests();
        } catch (NullContentException e) {
            Log.e("Error", "Content application is null", e);
            getActivity().finish();
            return view;
        }

        updateLastTest();
        showCountAnswer();
        showScore();
        fillFlagCorrectAnswer();
        Cursor cursor = db.readValueFromDataBase("SELECT _id, session, num_ques, result_ques FROM history WHERE session = " + quote(testManager.getIdSession()));
        fillDataForShow(new String[cursor.getCount()], new int[cursor.getCount()], cursor);
        cursor.close();

        if (TypeAuthorization.TYPE_AUTH != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    apiApp.sendStatistics(false);
                }
            }).start();
        }
        return view;
    }

    /**
     * Turns any value into a single-quoted SQL literal with inner quotes doubled, so ids are
     * compared as text inside the concatenated queries. A null value becomes the literal 'null'.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void showCountAnswer() {
        int countCorrectAnswer = db.countDataInDataBase("SELECT * FROM history WHERE session = " + quote(testManager.getIdSession()) + " AND result_ques = '1'");
        tvCorrectAnswer.setText(String.valueOf(countCorrectAnswer) + " из " + String.valueOf(testManager.getActiveTest().getQuestions().size()));
        // The all-correct image is chosen only when the correct count equals the active test's
        // question count. For example, 5 of 5 picks it, while 4 of 5 gives the other image.
        if (countCorrectAnswer == testManager.getActiveTest().getQuestions().size()) {
            ivHipster.setImageResource(R.drawable.hipster_3);
        } else {
            ivHipster.setImageResource(R.drawable.hipster_5);
        }
    }

    private void fillFlagCorrectAnswer() {
        Test test = testManager.getActiveTest();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.setMargins(4, 4, 4, 4);

        // Each row adds one entry to all three lists, so the lists stay parallel: index i of the
        // question text, the chosen answer and the result all describe the same row.
        Cursor cursor = db.readValueFromDataBase("SELECT * FROM history WHERE session = " + quote(testManager.getIdSession()));

        final ArrayList<String> arrayQuestion = new ArrayList<>();
        final ArrayList<String> arrayAnswer = new ArrayList<>();
        final ArrayList<Integer> arrayResultQuestion = new ArrayList<>();
        while (cursor.moveToNext()) {
            final int numQuestion = cursor.getInt(cursor.getColumnIndex("num_ques"));
            final String nameQuestion = test.getQuestion(numQuestion).getTextQuestion();
            // this row's page in the dialog
            final int page = arrayQuestion.size();
            // The list size read just before this add is the row's index, so the third mark opens
            // on page 2.
            arrayQuestion.add(test.getQuestion(numQuestion).getTextQuestion());
            arrayAnswer.add(testManager.getTextSelectedAnswer(numQuestion));
            arrayResultQuestion.add(cursor.getInt(cursor.getColumnIndex("result_ques")));
            TextView textView = new TextView(getActivity().getBaseContext());

            textView.setText(nameQuestion);
            ImageView mark = new ImageView(getActivity().getBaseContext());
            if (cursor.getInt(cursor.getColumnIndex("result_ques")) == 1) {
                mark.setImageResource(R.drawable.ans_true);
            } else {
                mark.setImageResource(R.drawable.ans_false);
            }
            mark.setLayoutParams(lparam);

            layout.addView(mark);
            // The lists are final and shared by every listener. A click after the loop finishes
            // therefore sees all rows, and each click rebuilds the pages for the whole session.
            mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogResultAnswer dialogResultAnswer = new DialogResultAnswer();
                    ArrayList<View> vs = createViewForDialog(inflater, arrayAnswer, arrayQuestion, arrayResultQuestion);
                    dialogResultAnswer.setListContentForAdapter(vs);
                    // The opening page is this row's own page.
                    dialogResultAnswer.setIndexCurrentPage(page);
                    dialogResultAnswer.setResultQuestion(arrayResultQuestion);
                    dialogResultAnswer.show(getFragmentManager(), "");
                }
            });
        }
        cursor.close();
    }

    /**
     * Builds one page per answer from tv_for_dialog_result, filling the question and chosen answer
     * from the same index. The background is ok when that index's result equals 1 and fail
     * otherwise. All three lists must be at least as long as arrayAnswer.
     */
    private ArrayList<View> createViewForDialog(LayoutInflater inflater, ArrayList<String> arrayAnswer, ArrayList<String> arrayQuestion, ArrayList<Integer> arrayResultQuestion) {
        ArrayList<View> listViews = new ArrayList<>();

        for (int i = 0; i < arrayAnswer.size(); i++) {
            View view = inflater.inflate(R.layout.tv_for_dialog_result, null);
            TextView tvStatNameQuestion = view.findViewById(R.id.tvStatNameQuestion);
            TextView tvYourAnswer = view.findViewById(R.id.tvYourAnswer);
            tvStatNameQuestion.setText(arrayQuestion.get(i));
            tvYourAnswer.setText(arrayAnswer.get(i));
            if (arrayResultQuestion.get(i) == 1) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dialog_result_ok));
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dialog_result_fail));
            }

            listViews.add(view);
        }
        return listViews;
    }

    private void showScore() {
        int score, bonus = 0;
        Cursor cursor = db.readValueFromDataBase("SELECT SUM(score) AS score FROM history WHERE session = " + quote(testManager.getIdSession()) + " AND result_ques = '1'");
        cursor.moveToNext();
        score = cursor.getInt(cursor.getColumnIndex("score"));
        cursor.close();
        // Despite its name, this counts the session's incorrect rows. Zero incorrect rows, which
        // includes a session with no rows at all, earns the test's weight as a bonus.
        int countAllAnswer = db.countDataInDataBase("SELECT * FROM history WHERE session = " + quote(testManager.getIdSession()) + " AND result_ques = '0'");
        // Example: correct rows scoring 10, 20 and 10, no incorrect rows and a test weight of 15
        // store bonus 15 on the session and show 55.
        if (countAllAnswer == 0) {
            bonus = testManager.getActiveTest().getWeightTest();
            String updateBonus = "UPDATE session SET bonus = '" +
                    bonus + "' WHERE id = " + quote(testManager.getIdSession());
            db.updateData(updateBonus);
            score += bonus;
        }

        tvScore.setText(String.valueOf(score));
    }


    /**
     * Walks the remaining cursor rows and stores, at consecutive indices, each row's result and
     * its question name, looked up by num_ques in the active test's name array. The arrays need at
     * least one slot per remaining row.
     */
    private void fillDataForShow(String[] arrayNameTest, int[] arrayResultTest, Cursor cursor) {
        int index = 0;
        while (cursor.moveToNext()) {
            int resultQuestion = cursor.getInt(cursor.getColumnIndex("result_ques"));
            int numQuestion = cursor.getInt(cursor.getColumnIndex("num_ques"));
            String nameQuestion = testManager.getActiveTest().getArrayNameQuestion()[numQuestion];
            arrayNameTest[index] = nameQuestion;
            arrayResultTest[index] = resultQuestion;
            index++;
        }
    }

    /**
     * First clears the flag on every session of the active test, then sets it on the current
     * session. In the reverse order, the clear would also reset the current session whenever it
     * belongs to that test.
     */
    private void updateLastTest() {
        String updateLastValueSession = "UPDATE session SET last = '0' WHERE test"
                + " = " + quote(testManager.getActiveTest().getIdTest());
        db.updateData(updateLastValueSession);

        String updateLastValueSession_last = "UPDATE session SET last = '1' WHERE id"
                + " = " + quote(testManager.getIdSession());
        db.updateData(updateLastValueSession_last);
    }
}
