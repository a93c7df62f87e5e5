/*
 * Shows a multiple-choice question as a vertical list of answer containers inside one layout. The
 * lifecycle matches the single-choice screen: a one-time hint in onCreateView, the list built once
 * per view in onResume, a ChangeManager listener for the host, and removal of the stored history
 * row for the question. Each click toggles an answer in the selectAnswer map and recomputes
 * resultQuestion, which is 1 only when exactly the correct answers are selected.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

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

public class FragmentTestTwoType extends Fragment implements ManagerTesting {
	private TestManager testManager = TestManager.getInstance();
	private LinearLayout layout; // разметка, куда мы будем класть варианты ответа
	private Question question; // хранилище с данными по текущему вопросу
	private QuestionAnswerController answers = QuestionAnswerController.getInstance();
	private WorkDB workDB = WorkDB.getInstance();
	/**
	 * Maps answer index to that answer's correctness flag; its size is the count getResult
	 * returns.
	 */
	private HashMap<Integer, Integer> selectAnswer = new HashMap<>();
	int resultQuestion = 1;
	boolean fragmentCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Shown only when exactly one setting row has type2 = '0'; the update stops it from
		// showing again.
		if (workDB.countDataInDataBase("SELECT * FROM setting WHERE type2 = '0'") == 1){
			Toast.makeText(getActivity().getBaseContext(), "Выберите один или несколько вариантов ответа.", Toast.LENGTH_LONG).show();
			workDB.updateData("UPDATE setting SET type2 = '1'");
			// обновили, что показали совет
		}

		// A new view is empty, so the next resume builds the question again.
		fragmentCreated = false;
		// назначаем наш внешний вид типа вопроса из которого будет состоять фрагмент
		View view = inflater.inflate(R.layout.fragment_test_type_2, container, false);
		// привязываем контейнер вариантов ответа к переменной
		layout = view.findViewById(R.id.contQuestion);

		return view;
	}

	@Override
	public void deleteAnswer(int session, int ques, int answ, int point) {
		// Matches num_answer against point, not answ; with point 0 this removes the row
		// saveDataToDB writes, since that row stores 0 in num_answer.
		workDB.updateData("DELETE FROM history WHERE session = '" + session + "' AND num_ques = '" + ques + "'" +
				" AND num_answer = '" + point + "'");
	}

	@Override
	public void insertAnswer(int session, int ques, int answ, int point, int weight, int passed) {
		String sql = "INSERT INTO history(session, score, num_answer, num_ques, result_ques) VALUES ('" + session +
				"', '" + weight + "', '" + point + "', '" + ques
				+ "', '" + passed + "')";

		workDB.insertData(sql);
	}

	@Override
	public boolean containsAnswerToQuestion(int session, int num_ques) {
		return  false;
	}

	@Override
	public boolean containsAnswerToQuestion(int session, int q, int ans) {
		return false;
	}

	@Override
	public void restoreResult() {

	}

	@Override
	public void saveAction(int mode, int q, int a) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is built before the listener is registered, so question is set when the host
		// first calls back.
		if (!fragmentCreated){
			layout.removeAllViews();

			int questionIndex = testManager.getNextQuestion();
			question = testManager.getActiveTest().getQuestion(questionIndex);
			fillAnswer(); // заполняем вопросы данными
			fragmentCreated = true;
		}

		// регистрируем обратный вызов
		ChangeManager.getInstance().setOnChangeListener(new OnChangeListener() {

			@Override
			public void setScreenSize(int width, int height) {

			}

			@Override
			public int getResult() {
				// Returns -1 with a toast for an empty selection, otherwise the number of selected
				// answers, for example 2 after two taps on different answers.
				if (selectAnswer.size() == 0){
					Toast.makeText(getActivity().getBaseContext(), "Выберите один или более вариантов ответа.", Toast.LENGTH_LONG).show();
					return -1;
				}

				return selectAnswer.size();
			}

			@Override
			public void saveDataToDB() {
				insertAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0, question.getWeight(), resultQuestion);
			}

			@Override
			public void addTextInListSelectedAnswer() {
				StringBuilder builder = new StringBuilder();

				for(Map.Entry<Integer, Integer> entry : selectAnswer.entrySet()) {
					int key = entry.getKey();
					builder.append(question.getArrayNameAnswer()[key]);
					builder.append(";");
					builder.append("\n");
				}

				// Drops the last ";" and "\n" and ends with "."; for names A and B this gives
				// "A;\nB." in the map's iteration order. With an empty map, delete(-2, 0) throws,
				// so a selection must exist.
				StringBuilder txt = builder.delete(builder.length() - 2, builder.length()).append(".");

				testManager.addTextInListSelectedAnswer(String.valueOf(txt));
			}
		});

		deleteAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0);
	}

	public void fillAnswer(){
		final HashMap<Integer, View> viewAnswer = new HashMap<>();
		LinearLayout containerAnswer; // контейнер для каждого ответа, запихиваем ImageView или TextView
		TextView textView;
		ImageView imageView;

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final int countCorrectAnswer; // считаем количество правелиьных вариантов ответа
		// One-element array used as the counter while counting the correct answers.
		final int[] size = {0};

		for (Answer answer : question.getAnswers())
			if (answer.getAnswerIsCorrect() == 1)
				size[0]++;

		countCorrectAnswer = size[0];

		for (int i = 0; i < question.getArrayNameAnswer().length; i++) {

			final int index = i;

			// Inflated against layout for its layout parameters but not attached, and added to
			// layout further down once its content is filled.
			View v = li.inflate(R.layout.cont_test_type_1, layout, false);
			containerAnswer = v.findViewById(R.id.contAnswer);
			final LinearLayout finalContainerAns = containerAnswer; // тот же контейнер для обработчика нажатия

			Answer answer = question.getAnswers().get(i);

			// Same placement as the single-choice screen: the image comes after the first text
			// piece when getPositionPicture() is above 0, else before it, and only once.
			if (answer.getNamePic() != null){
				String txt[] = answer.getPathTextAnswer();

				boolean loadPicture = false; // становится истиной, если картинка добавлена

				for (String s : txt) {
					if (answer.getPositionPicture() > 0) { // сначала идет текст
						textView = createTextView(s);
						containerAnswer.addView(textView);

						if (!loadPicture) {
							imageView = createImageView(question.getAnswers().get(i).getNameFilePic());
							containerAnswer.addView(imageView);
							loadPicture = true;
						}
					}
					else { // иначе картинка
						if (!loadPicture){
							imageView = createImageView(question.getAnswers().get(i).getNameFilePic());
							containerAnswer.addView(imageView);
							loadPicture = true;
						}

						textView = createTextView(s);
						containerAnswer.addView(textView);
					}
				}
			}else{
				textView = createTextView(answer.getTextAnswer());

				// добавляем
				containerAnswer.addView(textView);
			}

			// запихиваем ее в контейнер
			layout.addView(v);

			// клик по варианту ответа
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// анимация нажатого ответа
					if (viewAnswer.containsKey(index)) {
						answers.deselectAnswer(finalContainerAns, getActivity().getBaseContext()); // метод снятие выделения
						viewAnswer.remove(index);
						selectAnswer.remove(index);
					} else {
						answers.selectAnswer(finalContainerAns, getActivity().getBaseContext(), -1);
						viewAnswer.put(index, v);
						selectAnswer.put(index, question.getAnswers().get(index).getAnswerIsCorrect());
					}

					// Example: with correct answers 0 and 2, selecting 0 and 2 gives 1; adding 1
					// puts a 0 value in the map and gives 0; selecting only 0 gives size 1 against
					// a count of 2, so 0.
					if (!selectAnswer.containsValue(0) && selectAnswer.size() == countCorrectAnswer) {
						resultQuestion = 1;
					} else {
						resultQuestion = 0;
					}

					saveAction(0, testManager.getNextQuestion(), 0);
				}
			});
		}
	}

	/**
	 * decodeFile returns null for a missing or undecodable file, and that null is passed on to
	 * setImageBitmap.
	 */
	private ImageView createImageView(String nameFilePic){
		ImageView imageView;

		imageView = new ImageView(getActivity().getBaseContext());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		imageView.setLayoutParams(layoutParams);

		Bitmap bitmap = BitmapFactory.decodeFile(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" +
				nameFilePic);

		imageView.setImageBitmap(bitmap);

		return imageView;
	}

	/**
	 * Text looks come from the R.style.test appearance, with no margin set.
	 */
	private TextView createTextView(String txt){
		TextView textView;

		textView = new TextView(getActivity().getBaseContext());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		textView.setLayoutParams(layoutParams);
		textView.setText(txt);
		textView.setTextAppearance(getActivity().getBaseContext(), R.style.test);

		return textView;
	}

	private void nextQuestion(){
		// The move happens only while the index differs from the question count; for 5 questions,
		// an index of 5 leaves it unchanged.
		int size = testManager.getActiveTest().getQuestions().size();

		if (size != testManager.getNextQuestion()){
			int next = testManager.getNextQuestion() + 1;
			testManager.setNextQuestion(next);
			testManager.askNextQuestion();
		}
	}

	private void preQuestion(){
		int size = testManager.getActiveTest().getQuestions().size();

		if (size != testManager.getNextQuestion()){
			int pre = testManager.getNextQuestion() - 1;
			testManager.setNextQuestion(pre);
			testManager.askNextQuestion();
		}
	}

	/**
	 * Next requires at least one selection before saving; previous sets the index directly while
	 * it stays at 0 or above.
	 */
	private View.OnClickListener onTouchListener = new View.OnClickListener() {
		int pointDownX = 0;
		int pointUpX = 0;

		@Override
		public void onClick(View v) {
			int indexCurQuest = testManager.getNextQuestion();

			switch (v.getId()){
				case R.id.ivNextQuestion:{

					// проверка на выбраный ответ
					if (selectAnswer.size() == 0){
						Toast.makeText(getActivity().getBaseContext(), "Выберите один или более ответов", Toast.LENGTH_LONG).show();
					}else{
						insertAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0, question.getWeight(), resultQuestion);

						// переходим к след вопросу
						nextQuestion();
					}
					break;
				}
				case R.id.ivLastQuestion:{
					if (indexCurQuest - 1 >= 0){
						testManager.setNextQuestion(indexCurQuest - 1);
						testManager.askNextQuestion();
					}

					break;
				}
			}

		}

	};
}
