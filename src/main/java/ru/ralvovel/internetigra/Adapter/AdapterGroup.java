/*
 * Lists test groups, each row showing the group name, its earned score over its total weight, and
 * a collapsible container holding one clickable row per test. Scores come from the local database:
 * for each test, the bonus of its latest session row plus the summed scores of that session's
 * history rows with result_ques '1'. Clicking a group toggles its container, tracked in
 * openedGroup; clicking a test resets TestManager state, opens a new session in SessionManager and
 * starts FormTesting. The inflater is set in onCreateViewHolder and used while binding, so holders
 * must be created before fillingChildData runs.
 */
package ru.ralvovel.internetigra.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.GroupTest;
import ru.ralvovel.internetigra.DataForTest.Test;
import ru.ralvovel.internetigra.Exception.NullContentException;
import ru.ralvovel.internetigra.Forms.FormTesting;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.SessionManager;
import ru.ralvovel.internetigra.TestManager;

// адаптер для recyclerView, который выводит группу тестов и сами тесты

public class AdapterGroup extends RecyclerView.Adapter<AdapterGroup.ViewHolder> {
    private TestManager testManager = TestManager.getInstance();
    private SessionManager sessionManager = SessionManager.getInstance();
    private String[] records = null;
    /**
     * Containers of the groups currently expanded; membership here, not any per-listener flag,
     * decides whether a click opens or closes a group.
     */
    private ArrayList<LinearLayout> openedGroup = new ArrayList<>();
    /**
     * Assigned in onCreateViewHolder and read by fillingChildData during binding.
     */
    private LayoutInflater inflater;
    private Context context;
    private WorkDB workDB = WorkDB.getInstance();
    private FormTesting.SelectorItem selectorItem;


    public AdapterGroup(String[] records, Context context, FormTesting.SelectorItem selectorItem) {
        this.records = records;
        this.context = context;
        this.selectorItem = selectorItem;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group,parent,false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The name comes from records while the group data comes from TestManager at the same
        // position, so both lists must be in the same order.
        String nameGroup = records[position];
        GroupTest groupTest = null;
        // загрузка группы тестов в viewHolder
        try {
            groupTest = testManager.getGroupTests().get(position);
        } catch (NullContentException e) {
            e.printStackTrace();
        }

        // Holders are recycled, so old test rows are cleared before the tests of this group are
        // added again, also for a group without tests.
        viewHolder.container.removeAllViews();

        viewHolder.name.setText(nameGroup);
        fillingWeightGroup(viewHolder.score, groupTest.getWeightGroup(), groupTest.getNameGroup(),groupTest.getTests());
        fillingChildData(viewHolder.container, groupTest);


        // обработчик открытия группы
        viewHolder.itemGroup.setOnClickListener(new View.OnClickListener() {
            boolean flagOpened = false;
            @Override
            public void onClick(View view) {
                LinearLayout.LayoutParams layoutParams;
                // A group found in openedGroup collapses to height 0 with the chevron pointing
                // right; otherwise it expands to MATCH_PARENT with the chevron pointing down, and
                // the list is updated to match.
                if (openedGroup.contains(viewHolder.container)){
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0
                    );
                    openedGroup.remove(viewHolder.container);
                    viewHolder.container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_disactive_group));
                    viewHolder.ivIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_right));
                }
                else{
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    openedGroup.add(viewHolder.container);
                    viewHolder.container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_active_group));
                    viewHolder.ivIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_down));
                }
                viewHolder.container.setLayoutParams(layoutParams);
            }
        });


    }

    @Override
    public int getItemCount() {
        return records.length;
    }



    class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout contParent;
        private LinearLayout container;
        private LinearLayout itemGroup;
        private TextView name;
        private TextView score;
        private ImageView ivIndicator;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            name = itemView.findViewById(R.id.tvItemList);
            score = itemView.findViewById(R.id.secondItemText);
            ivIndicator = itemView.findViewById(R.id.ivIndicator);

            container = itemView.findViewById(R.id.layoutContainer);
            contParent = itemView.findViewById(R.id.layoutContParentTest);
            itemGroup = itemView.findViewById(R.id.layoutItem);

        }


    }



    private void fillingChildData(LinearLayout containerGroup, final GroupTest groupTest){
        for (final Test test : groupTest.getTests()) {
            // Inflated without attaching so the parent's layout params apply; the row is added
            // explicitly at the end of the loop.
            View containerTest = inflater.inflate(R.layout.item_test,containerGroup,false);
            containerTest.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_test_press));

            TextView tvNameTest = containerTest.findViewById(R.id.tvTest);
            TextView tvScoreTest = containerTest.findViewById(R.id.tvScoreTest);

            tvNameTest.setText(test.getNameTest());

            fillingWeightTest(tvScoreTest, test.getTotalWeightTest(), test.getIdTest(), groupTest.getNameGroup());

            containerTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before the test screen starts, the previous answers are cleared, the chosen
                    // test becomes active from question 0 and a fresh session id links TestManager
                    // and the new session record.
                    int idSession = sessionManager.createIdSession();

                    testManager.clearListTextSelectedAnswer();
                    testManager.activateTest(test);
                    testManager.setNextQuestion(0);
                    testManager.setIdSession(idSession);

                    // The test object keeps the id of the group it was launched from.
                    test.setIdGroup(groupTest.getIdGroup());

                    sessionManager.createNewSession(groupTest.getIdGroup(), test.getIdTest(), groupTest.getNameGroup(), idSession);
                    sessionManager.deleteArtifact();

                    Intent intent = new Intent(context, FormTesting.class);
                    // Needed because context may be a non-Activity context, from which
                    // startActivity requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            containerGroup.addView(containerTest);
        }
    }

    /**
     * Sums, across all tests of the group, the bonus of each test's latest session in this group
     * plus the history scores of that session marked result_ques '1'. Example: test A with bonus 2
     * and history scores 3 and 4, test B with no matching rows, weight 20, gives 2 + 7 + 0 and
     * shows "9/20".
     */
    private void fillingWeightGroup(TextView score, int totalWeightGroup, String nameGroup, ArrayList<Test> tests){
        int scoreTest;
        int bonus;
        int session;
        int totalScore = 0;
        // экранирование кавычек в имени группы для SQL-запроса
        String safeNameGroup = nameGroup == null ? null : nameGroup.replace("'", "''");

        for (Test test: tests) {
            scoreTest = 0;
            bonus = 0;
            // Reset per test; if no session row matches, session stays 0 and the history query
            // looks up session '0'.
            session = 0;
            Cursor cursor = workDB.readValueFromDataBase("SELECT * FROM session" +
                    " WHERE name_cat = '"+safeNameGroup+"' AND test = '"+test.getIdTest()+"' ORDER BY _id DESC LIMIT 1");
            while (cursor.moveToNext()){
                session = cursor.getInt(cursor.getColumnIndex("id"));
                bonus = cursor.getInt(cursor.getColumnIndex("bonus"));
                totalScore += bonus;
            }
            cursor.close();

            // SUM yields a single row; with no matching rows its value is NULL, which getInt reads
            // as 0, so the test adds only its bonus.
            Cursor historyCursor = workDB.readValueFromDataBase("SELECT SUM(score) AS score FROM history" +
                    " WHERE session = '"+
                    session+"' AND result_ques = '1'");
            while (historyCursor.moveToNext()){
                scoreTest += historyCursor.getInt(historyCursor.getColumnIndex("score"));
                totalScore += scoreTest;
            }
            historyCursor.close();
        }

        score.setText(totalScore + "/" + totalWeightGroup);
    }

    /**
     * Same rule for one test: the newest session for this test id, matched on test alone without
     * the group name, gives the bonus, and the summed history scores with result_ques '1' are
     * added. Example: bonus 1 and history sum 4 with total weight 10 shows "5/10".
     */
    private void fillingWeightTest(TextView score, int totalWeightTest, int idTest, String nameCategory){
        int scoreTest = 0;
        int bonus = 0;
        int session = 0;
        Cursor cursor = workDB.readValueFromDataBase("SELECT * FROM session WHERE test = '"+idTest+"' ORDER BY _id DESC LIMIT 1");
        while (cursor.moveToNext()){
            session = cursor.getInt(cursor.getColumnIndex("id"));
            bonus = cursor.getInt(cursor.getColumnIndex("bonus"));
            scoreTest = bonus;
        }
        cursor.close();

        Cursor historyCursor = workDB.readValueFromDataBase("SELECT SUM(score) AS score FROM history" +
                " WHERE session = '"+
                session+"' AND result_ques = '1'");
        while (historyCursor.moveToNext()){
            scoreTest += historyCursor.getInt(historyCursor.getColumnIndex("score"));
        }
        historyCursor.close();

        score.setText(scoreTest + "/" + totalWeightTest);
    }


    private void deleteArtifact(){
    }

}
