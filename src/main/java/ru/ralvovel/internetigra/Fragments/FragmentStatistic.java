/*
 * Shows totals over every session flagged last = '1': how many tests are checked out of all tests,
 * the summed score with bonuses, and the level name for that score.
 */
package ru.ralvovel.internetigra.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.Exception.NullContentException;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;

public class FragmentStatistic extends Fragment {
    private TextView tvCheckedTest;
    private TextView tvScoreStat;
    private TextView tvLevelStat;


    private WorkDB db;
    private TestManager testManager;


    public FragmentStatistic() {
        db = WorkDB.getInstance();
        testManager = TestManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_statistic, container, false);

        tvCheckedTest = view.findViewById(R.id.tvCheckedTest);
        tvScoreStat = view.findViewById(R.id.tvStatScore);
        tvLevelStat = view.findViewById(R.id.tvLevelScore);

        // A NullContentException from either step is only printed. If fillProgress throws,
        // fillTotalData is skipped and the score and level labels keep their layout text.
        try {
            fillProgress();
            fillTotalData();
        } catch (NullContentException e) {
            e.printStackTrace();
        }


        return view;
    }

    private void fillProgress() throws NullContentException {

        int countActivityTest = testManager.getCountTest();
        // Each flagged session counts as one checked test. Three flagged sessions and ten tests
        // show "3 из 10".
        int countCheckedTest = db.countDataInDataBase("SELECT * FROM session WHERE last = '1'");

        tvCheckedTest.setText(String.valueOf(countCheckedTest) + " из " + String.valueOf(countActivityTest));
    }

    private void fillTotalData() throws NullContentException {
        int totalScore = 0;
        // Correct-answer scores of the flagged sessions and the bonuses stored on them are summed
        // by separate queries and added together. Each SUM query yields one row, so each loop adds
        // once.
        Cursor cursor = db.readValueFromDataBase("SELECT SUM(score) AS score FROM history WHERE session IN (SELECT id FROM session WHERE last = '1') AND result_ques = '1'");
        while (cursor.moveToNext()) {
            totalScore += cursor.getInt(cursor.getColumnIndex("score"));
        }
        cursor.close();
        Cursor cursorBonus = db.readValueFromDataBase("SELECT SUM(bonus) AS bonus FROM session WHERE last = '1'");
        while (cursorBonus.moveToNext()) {
            totalScore += cursorBonus.getInt(cursorBonus.getColumnIndex("bonus"));
        }
        cursorBonus.close();

        tvScoreStat.setText(String.valueOf(totalScore));

        String nameLevel = testManager.getLevel(totalScore);
        if (nameLevel == null) {
            throw new NullContentException();
        }
        // Only the first character is capitalised, so "expert" shows as "Expert". A null name
        // throws before this point, leaving the level label unset.
        nameLevel = nameLevel.substring(0, 1).toUpperCase() + nameLevel.substring(1);
        tvLevelStat.setText(nameLevel);
    }
}
