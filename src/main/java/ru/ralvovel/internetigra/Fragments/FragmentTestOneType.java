/*
 * Shows a single-choice question as a list of answer rows, some mixing text and a picture, and
 * keeps the index of the one chosen row. onCreateView inflates the container and shows a hint
 * once, while onResume builds the rows only on a view's first resume, deletes this question's
 * history rows and registers an OnChangeListener with ChangeManager. A click on a row sets
 * selectAnswer and resultQuestion, which the listener's getResult, saveDataToDB and
 * addTextInListSelectedAnswer then read. selectAnswer stays -1 until a row is chosen, and
 * getResult reports that -1 so that callers know there is no answer yet.
 */
package ru.ralvovel.internetigra.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.ralvovel.internetigra.App;
import ru.ralvovel.internetigra.ChangeManager;
import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.Answer;
import ru.ralvovel.internetigra.DataForTest.Question;
import ru.ralvovel.internetigra.Interfaces.ManagerTesting;
import ru.ralvovel.internetigra.Interfaces.OnChangeListener;
import ru.ralvovel.internetigra.QuestionAnswerController;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;

public class FragmentTestOneType extends Fragment implements ManagerTesting {

    private LinearLayout layout;

    private Button next;

    private TestManager testManager = TestManager.getInstance();
    private QuestionAnswerController answers = QuestionAnswerController.getInstance();
    private WorkDB workDB = WorkDB.getInstance();
    private Question question;

    /**
     * Rows that are currently highlighted. A click deselects all of them before highlighting the
     * new one, so at most one stays selected after a click.
     */
    private ArrayList<LinearLayout> viewAnswer = new ArrayList<>();

    /**
     * Index into the question's answers, or -1 while nothing is chosen.
     */
    private int selectAnswer = -1;
    private int resultQuestion = 1;

    boolean fragmentCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The hint is shown only while the setting row holds type1 = '0', and it is marked as seen
        // right after.
        if(workDB.countDataInDataBase("SELECT * FROM setting WHERE type1 = '0'") == 1)
        {
            Toast.makeText(getActivity().getBaseContext(), "Выберите один вариант ответа.", Toast.LENGTH_LONG).show();
            workDB.updateData("UPDATE setting SET type1 = '1'");
        }

        // A new view is empty, so the next resume builds the question again.
        fragmentCreated = false;
        View view = inflater.inflate(R.layout.fragment_test_type_1,container, false);
        layout = view.findViewById(R.id.contQuestion);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views and the selection are built only on the first resume of a view, so returning to the
        // fragment keeps the current choice.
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

                if(selectAnswer == -1)
                    Toast.makeText(getActivity().getBaseContext(), "Выберите один вариант ответа.", Toast.LENGTH_LONG).show();

                return selectAnswer;
            }

            @Override
            public void saveDataToDB() {
                // Saves the chosen answer index as num_answer, together with the question weight
                // as score and the right-or-wrong flag.
                insertAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, selectAnswer, question.getWeight(), resultQuestion);
            }

            @Override
            public void addTextInListSelectedAnswer() {
                // Uses selectAnswer as an array index, so it needs the valid index that getResult
                // returned rather than -1.
                testManager.addTextInListSelectedAnswer(question.getArrayNameAnswer()[selectAnswer]);
            }

            @Override
            public void setScreenSize(int width, int height) {

            }
        });


            // Removes every history row of this session for the question, so the next save is the
            // only one.
            deleteAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0);
    }

    public void fillAnswer()
    {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows follow getArrayNameAnswer, while each row's answer comes from getAnswers at the
        // same index, so both must be in the same order.
        for(int i = 0; i < question.getArrayNameAnswer().length; i++)
        {
            View view = inflater.inflate(R.layout.cont_test_type_1, layout, false);
            LinearLayout contAnswer = view.findViewById(R.id.contAnswer);

            Answer answer = question.getAnswers().get(i);

            if(answer.getNamePic() != null)
            {
                // Text parts go in their stored order, and one picture goes among them. For
                // example, parts ["a", "b"] give a, picture, b when getPositionPicture is above 0,
                // and picture, a, b otherwise.
                String[] textAndPicture = answer.getPathTextAnswer();
                boolean addImage = false;

                // the picture goes after the first text part or before it, depending on its position
                for(String s : textAndPicture)
                {
                    if(answer.getPositionPicture() > 0)
                    {
                        TextView tv = createTextView(s);
                        contAnswer.addView(tv);

                        if(!addImage) {
                            addImage = true;
                            ImageView img = createImageView(question.getAnswers().get(i).getNameFilePic());
                            contAnswer.addView(img);
                        }
                    }
                    else
                    {
                        if(!addImage) {
                            addImage = true;
                            ImageView img = createImageView(question.getAnswers().get(i).getNameFilePic());
                            contAnswer.addView(img);
                        }

                        TextView tv = createTextView(s);
                        contAnswer.addView(tv);
                    }
                }
            }
            else
            {
                TextView tvAnsOne = createTextView(answer.getTextAnswer());
                contAnswer.addView(tvAnsOne);
            }

            layout.addView(view);

            if(containsAnswerToQuestion(testManager.getIdSession(), testManager.getNextQuestion(), i))
            {
                view.setBackgroundColor(getResources().getColor(R.color.select_answer));
                viewAnswer.add(contAnswer);
            }

            final int j = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The right-or-wrong flag follows the clicked row even when that click clears
                    // the selection.
                    resultQuestion = 0;
                    if(question.getAnswers().get(j).getAnswerIsCorrect() == 1)
                        resultQuestion = 1;

                    if(viewAnswer.size() > 0)
                    {
                        for(LinearLayout v : viewAnswer)
                        {
                            answers.deselectAnswer(v, getActivity().getBaseContext());
                        }

                        viewAnswer.clear();
                    }

                    // Clicking the selected row again clears the choice and leaves every row
                    // unhighlighted. Clicking another row moves the choice and the highlight to
                    // it.
                    if(selectAnswer == j)
                        selectAnswer = -1;
                    else {
                        selectAnswer = j;
                        viewAnswer.add(contAnswer);
                        answers.selectAnswer(contAnswer, getActivity().getBaseContext(), -1);
                    }
                }
            });
        }
    }


    private ImageView createImageView(String path)
    {
        // Pictures are read by file name from the app's DCIM folder, where TestManager saves them.
        String URL_STATIC = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/";

        ImageView img = new ImageView(getActivity().getBaseContext());
        img.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // FIT_START together with adjustViewBounds and wrap-content sizes keeps the picture's
        // aspect ratio and aligns it to the start of the row.
        img.setScaleType(ImageView.ScaleType.FIT_START);
        img.setAdjustViewBounds(true);
        Bitmap bitmap = BitmapFactory.decodeFile(URL_STATIC + path);
        // A file that is missing or can't be decoded leaves the view without an image.
        if(bitmap == null) return img;
        img.setImageBitmap(bitmap);
        return img;
    }

    private TextView createTextView(String name)
    {
        TextView textView = new TextView(getActivity().getBaseContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(name);

        // Every answer text gets the test style, the same for text-only rows and for text parts
        // around a picture.
        textView.setTextAppearance(getActivity().getBaseContext(), R.style.test);
        return textView;
    }

    @Override
    public void deleteAnswer(int session_id, int question_id, int id, int answer_id) {

        // Unlike the grouped fragment, the filter has no group, so all rows for the session and
        // question go.
        workDB.updateData("DELETE FROM history WHERE session = '" + session_id + "' " +
                "AND num_ques = '" + question_id + "'");
    }

    @Override
    public void insertAnswer(int session_id, int question_id, int id, int answer_id, int score, int result) {

        // num_group is not written and id is not used, and answer_id holds the chosen row's index.
        workDB.insertData("INSERT INTO history(session, score, num_answer, num_ques, result_ques) " +
                "VALUES ('" + session_id + "', " +
                "'" + score + "', " +
                "'" + answer_id + "', " +
                "'" + question_id + "', " +
                "'" + result + "')");

    }

    @Override
    public boolean containsAnswerToQuestion(int session_id, int question_id) {
        // Any stored row for this session and question counts as an answer.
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
