/*
 * Shows a matching question: answers in group 0 fill the left column, answers in group 1 fill the
 * right, and the user taps one item in each column to form a pair, which is highlighted in a
 * colour chosen by its pair number. onCreateView inflates the view and creates fresh lists.
 * onResume builds both columns from the next question of TestManager once per view, registers a
 * ChangeManager listener, and deletes any history row already stored for that question. Each tap
 * updates shared state: the pair number, the correctness of each pair, the selected containers and
 * the pair texts. The listener checks that every pair is formed, writes the result to history
 * through WorkDB, and passes the pair texts to TestManager.
 */
package ru.ralvovel.internetigra.Fragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import ru.ralvovel.internetigra.App;
import ru.ralvovel.internetigra.ChangeManager;
import ru.ralvovel.internetigra.CustomLinearLayout;
import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.Answer;
import ru.ralvovel.internetigra.DataForTest.Question;
import ru.ralvovel.internetigra.Interfaces.ManagerTesting;
import ru.ralvovel.internetigra.Interfaces.OnChangeListener;
import ru.ralvovel.internetigra.QuestionAnswerController;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;

/*
 * Вопрос на сопоставление.
 * */
public class FragmentTestFiveType extends Fragment implements ManagerTesting {
    /**
     * Database helper used for the first-run flag and for the history rows this question reads,
     * writes and deletes.
     */
    private WorkDB workDB = WorkDB.getInstance();
    private TestManager testManager = TestManager.getInstance();
    private LinearLayout layoutLeft;
    private LinearLayout layoutRight;
    private Question question;
    private QuestionAnswerController answers = QuestionAnswerController.getInstance();
    /**
     * Every answer container added by addAnswerToColumn. Nothing in the shown code clears it, so
     * it keeps growing as columns are rebuilt.
     */
    private ArrayList<CustomLinearLayout> layouts = new ArrayList<>();
    /**
     * Key for each correct pair, written as the left id followed by the right id, whichever column
     * the answer came from.
     */
    private ArrayList<String> correctCouple;
    /**
     * Column of the first tap in the current pair, "left" or "right", or an empty string after a
     * pair is finished.
     */
    private String pressLayout;
    /**
     * Number of taps in the pair being built. A second tap in the same column leaves it above 1,
     * so the next tap is still handled as the second half of the pair.
     */
    private int couplePress = 0;
    /**
     * Pair number mapped to 1 for a correct pair and 0 for a wrong one. Its size is the number of
     * finished pairs.
     */
    private HashMap<Integer, Integer> selectCouple;
    private int idAnswer;
    private int answerMatchId;
    /**
     * Index of the pair being built, which is also the count of finished pairs. It sets the
     * highlight colour and indexes selectedView and textSelectedAnswer.
     */
    private int numCouple = 0;
    /**
     * Pair number mapped to the containers highlighted for that pair. Only the first tap creates a
     * list, and the second tap adds to it.
     */
    private HashMap<Integer, ArrayList<LinearLayout>> selectedView;
    /**
     * 1 when no finished pair is wrong and 0 otherwise. It is recomputed after every tap, so it is
     * still 1 before any pair exists.
     */
    private int resultQuestion;
    private int heightContainer = 0;
    /**
     * Text of each pair in pair order, first "A" and then "A - B" after the second tap.
     */
    private ArrayList<String> textSelectedAnswer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //При первом запуске программы показывается сообщение о том, как пользоваться фрагментом с таким вопросом.
        if (workDB.countDataInDataBase("SELECT * FROM setting WHERE type5 = '0'") == 1) {
            Toast.makeText(getActivity().getBaseContext(), "Соотнесите варианты ответов друг с другом в двух столбцах.", Toast.LENGTH_LONG).show();
            workDB.updateData("UPDATE setting SET type5 = '1'");
        }

        // A new view is empty, so the next resume builds the question again.
        fragmentCreated = false;
        View rootView = inflater.inflate(R.layout.fragment_test_type_5, container, false);
        layoutLeft = rootView.findViewById(R.id.layoutLeft);
        layoutRight = rootView.findViewById(R.id.layoutRight);

        correctCouple = new ArrayList<>();
        selectCouple = new HashMap<>();
        textSelectedAnswer = new ArrayList<>();

        //Задаем размер контейнеров с ответами и делаем их видимыми
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The background step only reads the question count and discards it. The layout
                // work in onPostExecute runs afterwards, on the UI thread.
                testManager.getActiveTest().getQuestions().size();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // One params object, with the fixed container height and a 16px bottom margin, is
                // shared by every row in both columns.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CustomLinearLayout.HEIGHT_CONTAINER);
                params.setMargins(0, 0, 0, 16);

                // The right column is read at the left column's indexes, so both columns must hold
                // at least as many rows as the left when this runs.
                for (int i = 0; i < layoutLeft.getChildCount(); i++) {
                    layoutLeft.getChildAt(i).setLayoutParams(params);
                    layoutLeft.getChildAt(i).setVisibility(View.VISIBLE);
                    layoutRight.getChildAt(i).setLayoutParams(params);
                    layoutRight.getChildAt(i).setVisibility(View.VISIBLE);
                }

                Log.i("Отработал onPostExecute", "onPostExecute");
            }
        };
        task.execute();

        Log.i("Отработал onCreateView", "onCreateView");
        return rootView;
    }

    boolean fragmentCreated = false;

    @Override
    public void onResume() {
        super.onResume();
        // The question is built only on the first resume of a view, so returning to the fragment
        // keeps the current selections. The listener below is registered again on every resume.
        if (!fragmentCreated) {
            layoutRight.removeAllViews();
            layoutLeft.removeAllViews();
            selectedView = new HashMap<>();
            // selectedView is assigned just above because paramDefault clears it and would fail on
            // null.
            paramDefault();
            //Получаем следующий вопрос теста
            int nextQuestion = testManager.getNextQuestion();
            question = testManager.getActiveTest().getQuestion(nextQuestion);
            //Заполняем layout с ответами
            fillAnswer();

            fragmentCreated = true;
        }

        ChangeManager.getInstance().setOnChangeListener(new OnChangeListener() {
            @Override
            public int getResult() {
                //Проверяем, что все пары сопоставлены
                if (question.getAnswers().size() / 2 == selectCouple.size()) {
                    return 0;
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Сопоставьте варианты ответов в столбцах друг с другом.", Toast.LENGTH_LONG).show();
                    return -1;
                }
            }

            @Override
            public void setScreenSize(int width, int height) {
            }

            @Override
            public void saveDataToDB() {
                // Group 0 and answer 0 match the filter of the deleteAnswer call at the end of
                // onResume, so this row is removed the next time the fragment resumes on the same
                // question.
                insertAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0, question.getWeight(), resultQuestion);
            }

            @Override
            public void addTextInListSelectedAnswer() {
                StringBuilder textAnswer = new StringBuilder();
                for (String textSA : textSelectedAnswer) {
                    textAnswer.append(textSA).append(";\n");
                }
                // Removes the last ";\n" and ends the text with a period. For example, "A - 1;\nB
                // - 2;\n" becomes "A - 1;\nB - 2." An empty list gives a negative start, and
                // delete throws StringIndexOutOfBoundsException.
                textAnswer.delete(textAnswer.length() - 2, textAnswer.length()).append(".");
                testManager.addTextInListSelectedAnswer(textAnswer.toString());
            }
        });

        // Runs on every resume, so a result saved earlier for this question in this session is
        // removed before the user answers again.
        deleteAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0);
        Log.i("Отработал onResume", "onResume");
    }

    public void fillAnswer() {
        final LayoutInflater ltInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        //Перебираем лист ответов и на каждой итерации создаем новый контейнер с ответом
        for (final Answer answer : question.getAnswers()) {
            switch (answer.getGroupAnswer()) {
                case 0:
                    //Присваиваем основное тело контейнера ответа
                    itemView = ltInflater.inflate(R.layout.cont_test_type_5, layoutLeft, false);

                    addAnswerToColumn(answer, layoutLeft, itemView, "left");
                    // For a left answer with id 3 that matches 7, the key is "37". The right
                    // answer with id 7 that matches 3 builds "37" as well, from its match id
                    // first.
                    correctCouple.add(String.valueOf(answer.getIdAnswer()) + String.valueOf(answer.getAnswerMatchId()));
                    break;
                case 1:
                    itemView = ltInflater.inflate(R.layout.cont_test_type_5, layoutRight, false);
                    itemView.setTag(answer.getGroupAnswer());
                    addAnswerToColumn(answer, layoutRight, itemView, "right");
                    correctCouple.add(String.valueOf(answer.getAnswerMatchId()) + String.valueOf(answer.getIdAnswer()));
                    break;
                // Answers in any other group are not shown.
                default:
                    break;
            }
        }
    }

    private void addAnswerToColumn(final Answer answer, LinearLayout layout, final View itemView, final String layoutDescription) {
        final CustomLinearLayout contAnswer = itemView.findViewById(R.id.contAnswer);
        // The container starts invisible. The shown code never makes this container visible again;
        // onPostExecute only changes the visibility of the row views in each column.
        contAnswer.setVisibility(View.INVISIBLE);

        // The check uses getNamePic, but the image file loaded below comes from getNameFilePic.
        if (answer.getNamePic() != null) {
            //Перменная для отметки того, что изображение уже было добавлено на экран
            boolean imgAdd = false;

            //Получаем массив строк с текстом ответа
            String[] subAnswer = answer.getPathTextAnswer();

            //Перебираем строки в массиве subAnswer
            for (String s : subAnswer) {
                //Если изображение выводится после первой строки текста
                if (answer.getPositionPicture() > 0) {
                    //создаем новый TextView и добавляем в его в контейнер с ответом
                    TextView textAut = createTextView(s);
                    contAnswer.addView(textAut);

                    //Если изображение еще не добавлено
                    if (!imgAdd) {
                        ImageView imageView = createImageView(answer.getNameFilePic());
                        contAnswer.addView(imageView);
                        imgAdd = true;
                    }
                } else {
                    //Если вывод начался с изображения
                    if (!imgAdd) {
                        ImageView imageView = createImageView(answer.getNameFilePic());
                        contAnswer.addView(imageView);
                        imgAdd = true;
                    }

                    //Создаем новый TextView и добавляем в его в контейнер с ответом
                    TextView textAut = createTextView(s);
                    contAnswer.addView(textAut);
                }
            }
        } else {
            //Если не задан адрес изображения
            TextView textView = createTextView(answer.getTextAnswer());
            contAnswer.addView(textView);
        }

        layouts.add(contAnswer);

        layout.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            // Each row's listener keeps its own last pair number, starting at -1. paramDefault
            // does not reset it, but once selectedView is cleared the lookup below returns null.
            int lastCheckedId = -1;

            @Override
            public void onClick(View v) {
                //Повторное нажатие на выбранный ответ сбрасывает все выбранные пары
                if (selectedView.get(lastCheckedId) != null) {
                    if (selectedView.get(lastCheckedId).contains(v)) {
                        for (HashMap.Entry<Integer, ArrayList<LinearLayout>> entry : selectedView.entrySet()) {
                            for (LinearLayout cl : entry.getValue()) {
                                answers.deselectAnswer(cl, getActivity().getBaseContext());
                            }
                        }

                        paramDefault();
                        return;
                    }
                }

                // Once every pair is formed, further taps are ignored. The reset branch above
                // still runs first.
                if (question.getAnswers().size() / 2 == selectCouple.size()) {
                    return;
                }

                couplePress += 1;

                if (couplePress == 1) {
                    pressLayout = layoutDescription;

                    idAnswer = answer.getIdAnswer();

                    answers.selectAnswer(contAnswer, getActivity().getBaseContext(), numCouple);

                    selectedView.put(numCouple, new ArrayList<LinearLayout>());
                    selectedView.get(numCouple).add(contAnswer);
                    lastCheckedId = numCouple;

                    textSelectedAnswer.add(answer.getTextAnswer());
                } else {
                    // A second tap in the same column shows a warning and keeps the first
                    // selection. couplePress stays at 2 or more, so the next tap is handled here
                    // again.
                    if (pressLayout.equals(layoutDescription)) {
                        Toast.makeText(getActivity().getBaseContext(), "Нельзя выбирать значения из одного столбца.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    lastCheckedId = numCouple;
                    couplePress = 0;

                    answerMatchId = answer.getIdAnswer();

                    // Both key orders are checked, so a pair is accepted whichever column was
                    // tapped first. For example, right 7 followed by left 3 builds "73" and then
                    // "37", and "37" matches.
                    if (correctCouple.contains(String.valueOf(idAnswer) + String.valueOf(answerMatchId)) || correctCouple.contains(String.valueOf(answerMatchId) + String.valueOf(idAnswer))) {
                        selectCouple.put(numCouple, 1);
                    } else {
                        selectCouple.put(numCouple, 0);
                    }

                    //Выделяем совпадение цветом
                    answers.selectAnswer(contAnswer, getActivity().getBaseContext(), numCouple);

                    selectedView.get(numCouple).add(contAnswer);

                    String tAnswer = textSelectedAnswer.get(numCouple) + " - " + answer.getTextAnswer();

                    // Before this point the list holds exactly numCouple + 1 entries, so the first
                    // tap's text at index numCouple is replaced by the combined "first - second"
                    // text.
                    textSelectedAnswer.remove(numCouple);
                    textSelectedAnswer.add(numCouple, tAnswer);

                    numCouple += 1;
                    pressLayout = "";
                }

                // A single wrong pair makes the whole question wrong. For example, the values
                // {0:1, 1:0} give 0.
                if (selectCouple.containsValue(0)) {
                    resultQuestion = 0;
                } else {
                    resultQuestion = 1;
                }
            }
        });
    }


    /**
     * Applies one params object, with the heightContainer height, to each right-column row, taking
     * the count from the left column.
     */
    private void applyLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightContainer);

        for (int i = 0; i < layoutLeft.getChildCount(); i++) {
            layoutRight.getChildAt(i).setLayoutParams(params);
        }
    }

    private ImageView createImageView(String imageName) {
        ImageView imageView = new ImageView(getActivity().getBaseContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The picture is read from the app's DCIM folder, where TestManager saves it. decodeFile
        // returns null when the file cannot be decoded, which leaves the view without an image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + imageName));
        return imageView;
    }

    private TextView createTextView(String text) {
        TextView textAut = new TextView(getActivity().getBaseContext());
        textAut.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textAut.setText(text);
        // Every text line in an answer is full width and uses the test style.
        textAut.setTextAppearance(getActivity().getBaseContext(), R.style.test);
        return textAut;
    }

    @Override
    public void restoreResult() {
    }

    @Override
    public void deleteAnswer(int session, int numQuestion, int idQuestion, int numAnswer) {
        // Removes every history row for this session, group and question number. numAnswer does
        // not narrow the match.
        workDB.updateData("DELETE FROM history WHERE session = '" + session + "' AND num_group = '" + idQuestion + "' AND num_ques = '" + numQuestion + "'");
    }

    @Override
    public void insertAnswer(int session, int numQuestion, int idQuestion, int numAnswer, int weightQuest, int resultQuestion) {
        // Writes one history row. The question weight goes into the score column, and the 0 or 1
        // result goes into result_ques.
        workDB.insertData("INSERT INTO " +
                "history" +
                "(session, " +
                "score, " +
                "num_group, " +
                "num_answer, " +
                "num_ques, " +
                "result_ques)" +
                " VALUES ('" + session + "', '" + weightQuest + "', '" + idQuestion + "', '" + numAnswer + "', '" + numQuestion + "', '" + resultQuestion + "')");
    }

    @Override
    public void saveAction(int session, int numQuest, int numAnswer) {
    }

    @Override
    public boolean containsAnswerToQuestion(int session, int question, int answer) {
        // True when at least one history row matches the session, question and answer number.
        int countRows = workDB.countDataInDataBase("SELECT * FROM history WHERE session = '" + session + "' AND num_ques = '" + question + "' AND num_answer = '" + answer + "'");

        return countRows > 0;
    }

    @Override
    public boolean containsAnswerToQuestion(int session, int question) {
        // True when the session has any history row for the question, whatever the answer number.
        int countRows = workDB.countDataInDataBase("SELECT * FROM history WHERE session = '" + session + "' AND num_ques = '" + question + "'");

        return countRows > 0;
    }

    /**
     * Clears the pair state so a new round of selections starts at pair 0. correctCouple,
     * pressLayout and the ids are left as they are.
     */
    private void paramDefault() {
        numCouple = 0;
        selectedView.clear();
        selectCouple.clear();
        textSelectedAnswer.clear();
        couplePress = 0;
    }
}
