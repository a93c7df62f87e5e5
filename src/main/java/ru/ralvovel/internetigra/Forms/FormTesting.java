/*
 * Runs a test one question at a time. The question text and optional picture are drawn into a
 * scrolling container, and the answer area is a fragment chosen by question type. The current
 * position lives in the shared TestManager singleton: the next and previous buttons move it and
 * redraw the text. SelectorItem is registered with TestManager and runs on every resume, swapping
 * the answer fragment and updating the button states. When SelectorItem finds the position past
 * the last question, it opens FormTotalTest and closes this screen.
 */
package ru.ralvovel.internetigra.Forms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.HashMap;

import ru.ralvovel.internetigra.App;
import ru.ralvovel.internetigra.ChangeManager;
import ru.ralvovel.internetigra.DataForTest.Question;
import ru.ralvovel.internetigra.DataForTest.Test;
import ru.ralvovel.internetigra.Dialog.DialogWarningExitTest;
import ru.ralvovel.internetigra.Exception.NullContentException;
import ru.ralvovel.internetigra.Fragments.FragmentCheckTest;
import ru.ralvovel.internetigra.Fragments.FragmentTestFiveType;
import ru.ralvovel.internetigra.Fragments.FragmentTestFourType;
import ru.ralvovel.internetigra.Fragments.FragmentTestOneType;
import ru.ralvovel.internetigra.Fragments.FragmentTestThreeType;
import ru.ralvovel.internetigra.Fragments.FragmentTestTwoType;
import ru.ralvovel.internetigra.ParamWorkApplication;
import ru.ralvovel.internetigra.QuestionAnswerController;
import ru.ralvovel.internetigra.R;
import ru.ralvovel.internetigra.TestManager;

public class FormTesting extends FragmentActivity {

    /**
     * Index of the question whose fragment is currently shown. Its string form is the fragment tag
     * that selectItemTest hides before showing another.
     */
    private int lastQues;
    private SelectorItem selectorItem;

    private LinearLayout containerForTextQuestion;
    private FrameLayout frameLayout;
    private TextView tvNameTest;
    private TextView tvProcess;
    private TextView ivNextQuestion;
    private TextView ivLastQuestion;
    private ImageView ivBack;
    private ScrollView scrollView;

    private TestManager testManager = TestManager.getInstance();
    private QuestionAnswerController answer = QuestionAnswerController.getInstance();
    /**
     * Each answer fragment created by selectItemTest, keyed by its question index.
     */
    private HashMap<Integer,Fragment> fragments = new HashMap<>();

    /**
     * Back does not close the screen directly. It shows a confirmation dialog, which can finish
     * the activity through ProcessCloser.
     */
    @Override
    public void onBackPressed(){
        new DialogWarningExitTest( new ProcessCloser()).show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Screen width is measured before selectItemTest so that picture scaling in createPicture
        // uses the current size. This runs after onCreate, so the views that selectItemTest
        // touches are already bound.
        answer.calculateSizeScreen(getBaseContext());
        selectorItem.selectItemTest(testManager.getActiveTest());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null rather than the saved bundle, so no earlier fragment state is restored. The
        // answer fragment is rebuilt from TestManager's index in onPostResume.
        super.onCreate(null);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.test);
        setRequestedOrientation(ParamWorkApplication.APP_ORIENTATION);

        containerForTextQuestion = findViewById(R.id.containerForTextQues);
        frameLayout = findViewById(R.id.frameFragment);
        tvNameTest = findViewById(R.id.tvNameTest);
        tvProcess = findViewById(R.id.tvProcess);
        ivBack = findViewById(R.id.ivBack);
        scrollView= findViewById(R.id.scrollView);

        selectorItem = new SelectorItem();

        // The position is kept in TestManager, so the screen opens at whatever question was stored
        // there, not necessarily the first.
        int nextQuestion = testManager.getNextQuestion();
        try {
            // Used only as a check. If the test content is missing, the screen logs the error and
            // closes before touching the active test.
            testManager.getGroupTests();
        } catch (NullContentException e) {
            Log.e("Error","Content application is null", e);
            finish();
            return;
        }

        // An index equal to or past the question count means the test is finished, so no question
        // text is drawn.
        if(nextQuestion < testManager.getActiveTest().getQuestions().size() ) {
            pasteTextNextQuestion(nextQuestion);
            tvNameTest.setText(testManager.getActiveTest().getNameTest());
            // Progress shows a 1-based position. For example, index 2 of 10 questions reads "3 из
            // 10".
            tvProcess.setText(String.valueOf(testManager.getNextQuestion() + 1) + " из " + String.valueOf(testManager.getActiveTest().getQuestions().size()));
        }
        testManager.setSelectorItem(selectorItem);

        ivNextQuestion = findViewById(R.id.ivNextQuestion);
        ivLastQuestion = findViewById(R.id.ivLastQuestion);

        ivNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeManager vinchenkoManager = ChangeManager.getInstance();

                // A value of -1 means no answer is chosen. In that case nothing is saved and the
                // position does not move, though the scroll still resets.
                if( vinchenkoManager.getItemSelected()!= -1 ) {
                    vinchenkoManager.saveAnswerToDB();
                    vinchenkoManager.writeNameAnswerForDialogResult();
                    nextQuestion();
                }
               // Returns to the top so the new question is visible from its start.
               scrollView.scrollTo(0, 0);
            }
        });

        ivLastQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastQuestion();
                scrollView.scrollTo(0, 0);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Advances the shared index by one and redraws the question text. Once the index reaches the
     * question count, only the index changes, and the finished state is left to selectItemTest.
     */
    private void nextQuestion(){
        int nextQuest= testManager.getNextQuestion()+1;
        testManager.setNextQuestion(nextQuest);
        testManager.askNextQuestion();

        if (nextQuest < testManager.getActiveTest().getQuestions().size()) {
            pasteTextNextQuestion(nextQuest);
            tvNameTest.setText(testManager.getActiveTest().getNameTest());
            tvProcess.setText(String.valueOf(testManager.getNextQuestion() + 1) + " из " + String.valueOf(testManager.getActiveTest().getQuestions().size()));
        }
    }

    /**
     * Steps back one question. At index 0 the index is left alone and the first question is simply
     * redrawn. Unlike the next button, this path saves no answer.
     */
    private void lastQuestion(){
        int lastQues= testManager.getNextQuestion()-1;

        if (lastQues>=0){
            testManager.setNextQuestion(lastQues);
            testManager.askNextQuestion();
        }

	    int nextQuestion = testManager.getNextQuestion();
	    if(nextQuestion < testManager.getActiveTest().getQuestions().size() ) {
            pasteTextNextQuestion(nextQuestion);
            tvNameTest.setText(testManager.getActiveTest().getNameTest());
            tvProcess.setText(String.valueOf(testManager.getNextQuestion() + 1) + " из " + String.valueOf(testManager.getActiveTest().getQuestions().size()));
        }
    }

    /**
     * A question with a picture is stored as text pieces plus a single picture. The picture goes
     * before the first piece when its position is 0 or less, otherwise after it. For example,
     * pieces A and B with position 1 give A, picture, B; with position 0 they give picture, A, B.
     * If there are no pieces, no picture is added. Questions without a picture show their whole
     * text in one view.
     */
    private void pasteTextNextQuestion(int questionNumber){
        boolean isImagePlaced = false;
        // Cleared first because the same container is reused for every question.
        containerForTextQuestion.removeAllViews();
        Question question = testManager.getActiveTest().getQuestion(questionNumber);
        if (question.getNamePic() != null) {
            String[] questions = question.getPathTextQuestion();

            for (String quest : questions) {
                if (question.getPositionPicture() > 0) {
                    containerForTextQuestion.addView(createTextViewForName(quest));
                    if (!isImagePlaced){
                        containerForTextQuestion.addView( createPicture(question.getNameFilePic()));
                        isImagePlaced = true;
                    }
                } else {
                    if (!isImagePlaced){
                        containerForTextQuestion.addView(createPicture(question.getNameFilePic()));
                        isImagePlaced = true;
                    }
                    containerForTextQuestion.addView(createTextViewForName(quest));
                }
            }
        } else {
            containerForTextQuestion.addView(createTextViewForName(question.getTextQuestion()));
        }
    }

    /**
     * Images are looked up by file name under the app's external DCIM directory. Any name
     * containing "gif" is shown in a WebView, which can play the animation; all other names are
     * decoded into an ImageView.
     */
    private View createPicture(String pathToImage){
        File imagePath = new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM), pathToImage);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (pathToImage.contains("gif")) {
            WebView webView = new WebView(getBaseContext());
            webView.loadUrl("file://" + imagePath);
            webView.setLayoutParams(lParams);
            return webView;
        } else {
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setPadding(0,64,0,0);
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
            // A file that cannot be decoded yields an empty ImageView instead of failing.
            if(bitmap==null) return imageView;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Only images wider than the screen are shrunk, and proportions are kept through an
            // integer percentage. For example, width 2000 and height 1500 on a 1080-wide screen
            // give 54%, so the result is 1080 by 810. Narrower images keep their size.
            if(width > answer.getWidthScreen()){
                int percentOfScreen = answer.getWidthScreen()*100/width;
                height = (height*percentOfScreen)/100;
                width = answer.getWidthScreen();
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }
           imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }

    private TextView createTextViewForName(String name){
        TextView questionTV = new TextView(getBaseContext());
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        questionTV.setLayoutParams(lParams);
        questionTV.setText(name);
        questionTV.setTextAppearance(getBaseContext(), R.style.test);
        return questionTV;
    }

    /**
     * Handed to the exit dialog; processClose finishes this activity.
     */
    public class ProcessCloser{
        public void processClose(){
            finish();
        }
    }

    /**
     * Forwards a clicked item's position to selectItemDrawerPanel.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Выбор элемента
            selectorItem.selectItemDrawerPanel(position);
        }
    }
    /**
     * Switches the answer area to the fragment for the current question and sets the navigation
     * buttons to match.
     */
    public class SelectorItem {
        private int idQuestion;
        private int typeQuestion;
        boolean startTest = true;

        public void selectItemTest(Test test) {
            idQuestion = testManager.getNextQuestion();

            // Previous is visible only for positions 1 to count-1. It is hidden on the first
            // question and once the test is finished.
            if ((idQuestion != 0) &&((idQuestion < test.getQuestions().size())) ){
                ivLastQuestion.setVisibility(View.VISIBLE);
            }else{
                ivLastQuestion.setVisibility(View.INVISIBLE);
            }

            // From the last question onward, the next button shows the total label, since the next
            // step ends the test.
            if(idQuestion >= test.getQuestions().size()-1 ){
               ivNextQuestion.setText(getResources().getString(R.string.btn_total));
            }else{
                ivNextQuestion.setText(getResources().getString(R.string.btn_next));
            }

            Fragment fragment = null;
            // Past the end, the type is forced to 5, the case that opens the results screen.
            if(idQuestion < test.getQuestions().size()) {
                typeQuestion = test.getQuestion(idQuestion).getTypeQuestion();
            }else{
                typeQuestion = 5;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Fragments are tagged with their question index, so revisiting a question reuses its
            // fragment and keeps its state. The previously shown fragment is hidden rather than
            // removed.
            if(fragmentManager.findFragmentByTag(String.valueOf(idQuestion)) != null){
                fragment =  fragmentManager.findFragmentByTag(String.valueOf(idQuestion));
                fragment.onResume();
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(String.valueOf(lastQues))).commit();
                fragmentManager.beginTransaction().show(fragment).commit();
                Log.i("","");
            }else {
                // Types 0 to 4 map to the five answer fragment classes, and 5 ends the test. Any
                // other value falls back to FragmentCheckTest.
                switch (typeQuestion) {
                    case 0: {
                        fragment = new FragmentTestOneType();
                        break;
                    }
                    case 1: {
                        fragment = new FragmentTestTwoType();
                        break;
                    }
                    case 2: {
                        fragment = new FragmentTestThreeType();
                        break;
                    }
                    case 3: {
                        fragment = new FragmentTestFourType();
                        break;
                    }
                    case 4: {
                        fragment = new FragmentTestFiveType();
                        break;
                    }
                    case 5: {
                        // Starts the results screen in a new task and finishes this one. No
                        // fragment is created here, so fragment stays null.
                        Intent totalTest = new Intent(getBaseContext(), FormTotalTest.class);
                        totalTest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(totalTest);
                        finish();
                        break;
                    }
                    default: {
                        fragment = new FragmentCheckTest();
                    }
                }
                if (fragment != null) {
                    if(fragmentManager.findFragmentByTag(String.valueOf(lastQues)) != null)
                        fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(String.valueOf(lastQues))).commit();
                    fragmentManager.beginTransaction().add(R.id.frameFragment, fragment, String.valueOf(idQuestion)).commit();
                    fragments.put(idQuestion, fragment);
                } else {
                    Log.e(getClass().getName(), "Error. Fragment is not created");
                }
            }
                // Remembered so the next call knows which fragment to hide.
                lastQues = idQuestion;
            }

        /**
         * Only position 1 produces a fragment. It replaces the answer frame, and the transaction
         * is added to the back stack under the current question index.
         */
        private void selectItemDrawerPanel(int position) {
            Fragment fragment = null;
            switch (position) {
                case 1: {
                    fragment = new FragmentCheckTest();
                    break;
                }
            }
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                ft.addToBackStack(String.valueOf(idQuestion));
                ft.replace(R.id.frameFragment, fragment).commit();
            } else {
                Log.e(getClass().getName(), "Error. Fragment is not created");
            }
        }
    }

}
