/*
 * Shows a single-choice question as swipeable ViewPager pages, one page per answer, with the page
 * marks kept in a separate container. onCreateView shows a one-time hint driven by the setting
 * table and inflates the view. onResume registers a ChangeManager listener through which the host
 * reads the selected index, saves the result row and records the chosen answer text; it then
 * deletes stored history rows for this question and builds the pages once per view. Page clicks
 * update selectAnswer and resultQuestion, which the listener reads later.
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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ru.ralvovel.internetigra.Adapter.PagerViewAdapter;
import ru.ralvovel.internetigra.App;
import ru.ralvovel.internetigra.ChangeManager;
import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.DataForTest.Answer;
import ru.ralvovel.internetigra.DataForTest.Question;
import ru.ralvovel.internetigra.Interfaces.ManagerTesting;
import ru.ralvovel.internetigra.Interfaces.OnChangeListener;
import ru.ralvovel.internetigra.PageChangeListenerCustom;
import ru.ralvovel.internetigra.QuestionAnswerController;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;

public class FragmentTestThreeType extends Fragment implements ManagerTesting{

	private TestManager testManager = TestManager.getInstance();
	private ViewPager pager; // страницы с вариантами ответа
	private Question question; // хранилище с данными по текущему вопросу

	// контроллер ответов, занимается выделением ответов на экране
	private QuestionAnswerController answerController = QuestionAnswerController.getInstance();
	private WorkDB workDB = WorkDB.getInstance();
	private ArrayList<LinearLayout> viewAnswer = new ArrayList<>();
	/**
	 * Holds -1 while nothing is selected, otherwise an index into the answer arrays; getResult
	 * hands this value to the host unchanged.
	 */
	private int selectAnswer = -1; // позиция выбраного ответа в массиве
	/**
	 * Set on every page click from the clicked answer's correctness flag, and kept even when that
	 * click removes the selection.
	 */
	private int resultQuestion = 1; // результат, если 1 верно, 0 неверно
	private Button next;
	private Button pre;
	private int widthScreen;
	private int heightScreen;
	private LinearLayout layout; // контейнер отметок страниц

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The hint appears only when exactly one setting row has type3 = '0'; the update then sets
		// it to '1', so later views skip the toast.
		if (workDB.countDataInDataBase("SELECT * FROM setting WHERE type3 = '0'") == 1){
			Toast.makeText(getActivity().getBaseContext(), "Выберите один вариант ответа.", Toast.LENGTH_LONG).show();
			workDB.updateData("UPDATE setting SET type3 = '1'");
			// обновили, что показали совет
		}

		// A new view is empty, so the next resume builds the question again.
		fragmentCreated = false;
		View view = inflater.inflate(R.layout.fragment_test_type_3, container, false);

		pager = view.findViewById(R.id.vPager);
		layout = view.findViewById(R.id.lMark);

		return view;
	}

	// флаг создания фрагмента, для того, чтобы ответы не заполнялись еще раз
	boolean fragmentCreated = false;

	@Override
	public void onResume() {
		super.onResume();

		// регистрируем обратный вызов
		ChangeManager.getInstance().setOnChangeListener(new OnChangeListener() {

			@Override
			public void setScreenSize(int width, int height) {
				widthScreen = width;
				heightScreen = height;
			}

			@Override
			public int getResult() {
				if (selectAnswer == -1){
					Toast.makeText(getActivity().getBaseContext(), "Выберите один вариант ответа.", Toast.LENGTH_LONG).show();
				}
				return selectAnswer;
			}

			@Override
			public void saveDataToDB() {
				// Writes a row with num_answer 0 and score equal to the question weight; the
				// second 0 is the unused point argument.
				insertAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, question.getWeight(), 0, resultQuestion);
			}

			@Override
			public void addTextInListSelectedAnswer() {
				// Must run only while selectAnswer is at least 0, because indexing the array with
				// -1 throws ArrayIndexOutOfBoundsException.
				testManager.addTextInListSelectedAnswer(question.getArrayNameAnswer()[selectAnswer]);
			}
		});

		// Runs on every resume, even when the pages are kept, so any row saved earlier for this
		// session and question is removed before a new save.
		deleteAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, 0);

		// Проверяем, был ли фрагмент уже создан
		if (!fragmentCreated){
			pager.removeAllViews();
			int questionIndex = testManager.getNextQuestion();

			question = testManager.getActiveTest().getQuestion(questionIndex);

			fillAnswer(); // заполняем вопросы данными

			fragmentCreated = true;
		}
	}

	// рисуем ответы, при нажатии контейнер меняет ля зачет цвет
	public void fillAnswer(){
		LinearLayout containerAnswer; // контейнер для каждого ответа, запихиваем ImageView или TextView
		TextView textView;
		ImageView imageView;

		final ArrayList<View> listPage = new ArrayList<>();
		PagerViewAdapter adapter;
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Answers are read with the same index from getAnswers(), so that list needs at least as
		// many entries as getArrayNameAnswer() has names.
		for (int i = 0; i < question.getArrayNameAnswer().length; i++) {

			final int index = i;
			View v = li.inflate(R.layout.cont_test_type_1, layout, false);
			// получаем контейнер куда будем класть элемент ответа
			containerAnswer = v.findViewById(R.id.contAnswer);
			containerAnswer.removeAllViews();
			final LinearLayout finalContainerAns = containerAnswer; // тот же контейнер для обработчика нажатия

			Answer answer = question.getAnswers().get(i);

			// With a picture, the image goes once after the first text piece when
			// getPositionPicture() is above 0, else before it; for pieces a and b that gives a,
			// image, b or image, a, b, and an empty piece array adds no image.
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

			listPage.add(v);

			// клик по варианту ответа
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// результат равен нулю, если выбранный ответ неверный
					resultQuestion = 0;

					// The answer is looked up by the captured index at click time, so the handler
					// follows the current question object.
					if (question.getAnswers().get(index).getAnswerIsCorrect() == 1) {
						resultQuestion = 1;
					}

					// если до этого был выбран ответ, тогда убираем подсвет
					if (viewAnswer.size() > 0) {

						// viewAnswer holds at most one container, because it is cleared here
						// before a new one is added.
						for (LinearLayout container : viewAnswer)
							answerController.deselectAnswer(container, getActivity().getBaseContext());

						viewAnswer.clear();
					}

					// повторное нажатие снимает выбор
					if (selectAnswer == index) {
						selectAnswer = -1;
					} else {
						selectAnswer = index;

						viewAnswer.add(finalContainerAns);

						answerController.selectAnswer(finalContainerAns, getActivity().getBaseContext(), -1);
					}
				}
			});
		}
		adapter = new PagerViewAdapter(listPage);
		// The listener gets the page count together with the mark container.
		PageChangeListenerCustom pages = new PageChangeListenerCustom(listPage.size(), getActivity().getBaseContext(), layout, null);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pages);
	}

	/**
	 * Builds the picture view with an 8-pixel bottom margin and an image aligned to the start.
	 */
	private ImageView createImageView(String nameFilePic){
		ImageView imageView;

		imageView = new ImageView(getActivity().getBaseContext());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(0, 0, 0, 8);

		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);

		// Pictures are read by file name from the app's DCIM folder, where TestManager saves them.
		Bitmap bitmap = BitmapFactory.decodeFile(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" +
				nameFilePic);
		// A file that is missing or can't be decoded leaves the view without an image.
		if (bitmap == null) return imageView;

		imageView.setImageBitmap(bitmap);

		return imageView;
	}

	/**
	 * Text uses black colour and size 16, which setTextSize(float) treats as scaled pixels.
	 */
	private TextView createTextView(String txt){
		TextView textView;

		textView = new TextView(getActivity().getBaseContext());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(0, 0, 0, 8); // отступ
		textView.setLayoutParams(layoutParams);

		textView.setText(txt);
		textView.setTextColor(getActivity().getResources().getColor(android.R.color.black));
		textView.setTextSize(16);

		return textView;
	}

	/**
	 * Moves the shared question index by one and lets TestManager show the question at that index.
	 */
	private void nextQuestion(){
		int next = testManager.getNextQuestion() + 1;
		testManager.setNextQuestion(next);
		testManager.askNextQuestion();
	}

	private void preQuestion(){
		int pre = testManager.getNextQuestion() - 1;
		testManager.setNextQuestion(pre);
		testManager.askNextQuestion();
	}

	/**
	 * The next button saves only when an answer is selected; the previous button moves only while
	 * the current index is above 0.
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
					if (selectAnswer == -1){
						Toast.makeText(getActivity().getBaseContext(), "Выберите один ответ", Toast.LENGTH_LONG).show();
					}
					else{
						saveAction(0, testManager.getNextQuestion(), selectAnswer);
						insertAnswer(testManager.getIdSession(), testManager.getNextQuestion(), 0, question.getWeight(), 0, resultQuestion);

						// переходим к след вопросу
						nextQuestion();
					}
					break;
				}
				case R.id.ivLastQuestion:{
					if (indexCurQuest - 1 >= 0){
						preQuestion();
					}

					break;
				}
			}

		}

	};

	/**
	 * Every value is an int concatenated into quoted literals: weight goes to score, answ to
	 * num_answer, ques to num_ques and passed to result_ques, and point is not written.
	 */
	@Override
	public void insertAnswer(int session, int ques, int answ, int weight, int point, int passed) {
		String sql = "INSERT INTO history(session, score, num_answer, num_ques, result_ques) VALUES ('" +
				session + "', '" + weight +
				"', '" + answ + "', '" + ques
				+ "', '" + passed + "')";

		workDB.insertData(sql);
	}

	/**
	 * answ and point are ignored, so every row for this session and question is removed.
	 */
	@Override
	public void deleteAnswer(int session, int ques, int answ, int point) {
		workDB.updateData("DELETE FROM history WHERE session = '" + session + "' AND num_ques = '" + ques + "'");
	}

	@Override
	public boolean containsAnswerToQuestion(int session, int ques) {
		// Any matching row, one or more, makes the result true.
		String sql = "SELECT * FROM history WHERE session = '" + session + "' AND num_ques = '" + ques + "'";

		if (workDB.countDataInDataBase(sql) > 0)
			return true;

		return false;
	}

	@Override
	public void saveAction(int mode, int ques, int answ) {

	}

	@Override
	public void restoreResult() {

	}

	@Override
	public boolean containsAnswerToQuestion(int session, int ques, int answ) {
		return false;
	}
}
