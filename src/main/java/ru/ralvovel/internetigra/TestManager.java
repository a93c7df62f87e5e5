/*
 * Builds an in-memory catalogue of test groups, tests, questions, answers and user levels from
 * JSON, and keeps the state of one testing session. load drives the flow. It picks the server or
 * the cached file by connectivity and version, and parses the text into jsonObject. It then fills
 * levels and groups and names the pictures. After a fresh download it saves the JSON and fetches
 * every picture into the DCIM external directory, advancing an optional progress bar. The shared
 * instance also holds the active test, the next question index, the session id and the chosen
 * answer texts. The group getters throw NullContentException until a load has filled groupTests.
 */
package ru.ralvovel.internetigra;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ralvovel.internetigra.DataForTest.ApiApp;
import ru.ralvovel.internetigra.DataForTest.GroupTest;
import ru.ralvovel.internetigra.DataForTest.Question;
import ru.ralvovel.internetigra.DataForTest.StudyNotification;
import ru.ralvovel.internetigra.DataForTest.Test;
import ru.ralvovel.internetigra.Exception.FailLoadContentException;
import ru.ralvovel.internetigra.Exception.NullContentException;
import ru.ralvovel.internetigra.Forms.FormTesting;

public class TestManager {
    private final String pathDirFileTest;
    private final String TAG_LOG;
    /**
     * Null until a parse finds a "groups" array, and replaced with a new list on each such parse.
     */
    private ArrayList<GroupTest> groupTests;
    private JSONObject jsonObject;
    private ApiApp apiApp;
    private Test activeTest;
    private ArrayList<String> textSelectedAnswer;
    private FormTesting.SelectorItem selectorItem;
    private int idSession;
    /**
     * Position at which addTextInListSelectedAnswer overwrites or appends an answer text.
     */
    private int nextQuestion;
    /**
     * Assigned only when the internet is reachable, so an offline load leaves the previous value.
     */
    private int currentVersionTest;
    /**
     * Maps the minimum bonus of a level to its name. It is never cleared, so keys from an earlier
     * load stay unless a new load reuses them.
     */
    private HashMap<Integer, String> level;
    /**
     * Created eagerly when the class initializes, and the constructor calls App.getInstance(), so
     * the App instance must exist before TestManager is first used.
     */
    private static TestManager testManager = new TestManager();
    public static boolean PROCESS_TESTING = false;
    private StudyNotification studyNotification;
    private ChangeCustomProgressBar changeCustomProgressBar;

    /**
     * Receives picture-download progress: getMapNamePicture sets the maximum to the picture count,
     * and loadPictureForAnswer reports each finished entry.
     */
    public interface ChangeCustomProgressBar {
        int getProgress();
        void setProgress(int i);
        void setMax(int i);
    }

    public static TestManager getInstance() {
        return testManager;
    }

    public TestManager() {
        pathDirFileTest = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        TAG_LOG = "TestManager";
        level = new HashMap<>();
        textSelectedAnswer = new ArrayList<>();
    }

    public void setSelectorItem(FormTesting.SelectorItem selectorItem) {
        this.selectorItem = selectorItem;
    }

    public void setIdSession(int idSession) {
        this.idSession = idSession;
    }

    public void setNextQuestion(int nextQuestion) {
        this.nextQuestion = nextQuestion;
    }

    /**
     * Needs setSelectorItem first, and passes activeTest as it stands, which is null until
     * activateTest is called.
     */
    public void askNextQuestion() {
        selectorItem.selectItemTest(activeTest);
    }

    public void setChangeCustomProgressBar(ChangeCustomProgressBar changeCustomProgressBar) {
        this.changeCustomProgressBar = changeCustomProgressBar;
    }

    /**
     * Returns false when there is neither internet nor cache, when the text fails to parse, or
     * when a picture fails with the connection gone. Online with server version 5 and oldVersion
     * 4, it downloads, saves and fetches pictures. Online with equal versions and a cache, it
     * reads the file and saves nothing. Offline with a cache, it reads the file.
     */
    public boolean load(int oldVersion, int idNotify, int UserId, int loginId) {
        apiApp = new ApiApp();
        boolean noInternet = ApiApp.failAccessInternet();
        boolean noFileContent = isMissingFileContent("StudyInternet.txt");
        String str = "";
        boolean saveTest;

        if(noInternet && noFileContent) return false;

        if (!noInternet){
            currentVersionTest = apiApp.getVersionContent();
            Log.i(TAG_LOG, "Версии приложений: новая " + String.valueOf(currentVersionTest));
            Log.i(TAG_LOG, "Версии приложений: старая " + String.valueOf(oldVersion));
            // The notification and its image are fetched on every online load, whatever the
            // versions.
            studyNotification = apiApp.getNotify(idNotify);
            if (studyNotification != null) {
                LoaderContent loaderContent = LoaderContent.getInstance();
                studyNotification.setImgNotify(loaderContent.loaderPic(ApiApp.URL_PIC + studyNotification.getPathImage()));
            }
            // A missing cache forces a download even when the versions match.
            if (currentVersionTest != oldVersion || noFileContent) {
                str = loadJSONObjectFromNet(ApiApp.URL_TEST);
                Log.i(TAG_LOG, "json рельтат взят с сервера");
                saveTest = true;
            } else {
                str = readTestFromFile();
                Log.i(TAG_LOG, "json рельтат взят из файла");
                saveTest = false;
            }
        } else {
            str = readTestFromFile();
            Log.i(TAG_LOG, "Отсутствует доступ к интернету");
            Log.i(TAG_LOG, "json рельтат взят из файла");
            saveTest = false;
        }

        Log.i(TAG_LOG, "json рельтат" + str);

        // A parse failure leaves jsonObject null, so the load fails and the cache is kept.
        initJsonObject(str);

        Log.i(TAG_LOG, "JSON проинициализироват" + String.valueOf(jsonObject));

        if (jsonObject == null) return false;

        fillingLevel();
        fillingDataFromJson();
        // Must run after fillingDataFromJson, because it stores local picture names on the
        // questions and answers it walks. It runs even when nothing is downloaded, so cached
        // pictures are still named.
        HashMap[] arrayMapNamePic = getMapNamePicture();
        // saveTest is true exactly when online with a changed version or a missing cache, so this
        // whole condition is equal to saveTest.
        if ((!noInternet && currentVersionTest != oldVersion) || saveTest) {
            saveTest(str);
            try {
                for (HashMap hashMap : arrayMapNamePic) {
                    // Progress is re-read before each map, so the answer pictures continue
                    // counting from where the question pictures stopped.
                    loadPictureForAnswer(ApiApp.URL_PIC, hashMap, this.changeCustomProgressBar != null ? changeCustomProgressBar.getProgress() : 0);
                }
            } catch (FailLoadContentException e) {
                Log.e(TAG_LOG, "Ошибка", e);
                // By this point the new JSON has already been written to the cache file.
                return false;
            }
        }
        for(GroupTest gt : groupTests) {
            gt.calcWeightGroup();
        }
        return true;
    }

    private String loadJSONObjectFromNet(String url){
        LoaderContent loaderContent = LoaderContent.getInstance();
        return loaderContent.loader(url, 0);
    }

    /**
     * Each key is the local file name and each value is the server path. Names containing "gif" go
     * through saveFile, and all others go through savePic.
     */
    private void loadPictureForAnswer(String pathServ, HashMap<String, String> hashMapNameRepository, int progressCurrent) throws FailLoadContentException {
        LoaderContent loaderContent = LoaderContent.getInstance();
        for (Map.Entry<String, String> entry : hashMapNameRepository.entrySet()) {
            Log.i(TAG_LOG, "Загрузка картинки");
            if (entry.getKey().contains("gif")) {
                BufferedInputStream input = new BufferedInputStream(loaderContent.loaderPicStream(pathServ + entry.getValue()));
                saveFile(input, entry.getKey());
            } else {
                InputStream input = loaderContent.loaderPicStream(pathServ + entry.getValue());
                // The whole load fails only when the stream is null and the connection is gone;
                // with the connection there, a picture without a stream is left out.
                if(input == null && ApiApp.failAccessInternet()) throw new FailLoadContentException();
                if(input != null) savePic (input, entry.getKey());
            }
            // The counter advances for every entry, including one skipped for a null stream.
            progressCurrent++;
            if(this.changeCustomProgressBar != null) this.changeCustomProgressBar.setProgress(progressCurrent);
        }

        Log.i(TAG_LOG, "Загрузили весь контент");
    }

    /**
     * The empty string that readTestFromFile returns on failure does not parse, so jsonObject
     * becomes null.
     */
    private void initJsonObject(String result) {
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            jsonObject = null;
            Log.e(TAG_LOG, "Failed to initialization JSONObject", e);
        }
    }

    /**
     * Overwrites any file of the same name in DCIM. Errors are only printed, so the remaining
     * pictures still load.
     */
    private void saveFile(BufferedInputStream input, String name) {
        File filePic = new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM), name);
        byte[] buf = new byte[1024];
        int len;
        OutputStream output = null;
        try {
            output = new FileOutputStream(filePic);
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            input.close();
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveFile with a 2048-byte buffer. Errors are printed and not propagated.
     */
    private void savePic (InputStream inputStream, String name){
        File filePic = new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM), name);
        try {
            OutputStream output = new FileOutputStream(filePic);
            byte[] buffer = new byte[2048];
            int c = 0;
            while ((c = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, c);
            }
            inputStream.close();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * FileWriter without the append flag truncates the file, so the cache holds only the latest
     * JSON.
     */
    private void saveTest(String jsonTest){
        File log;
        try {
            log = new File(pathDirFileTest, "StudyInternet.txt");
            FileWriter logWriter = new FileWriter(log);
            logWriter.append(jsonTest);
            logWriter.close();
        } catch (IOException e) {
            Log.e(TAG_LOG, "Fail access to the file StudyInternet.txt", e);
        }
    }

    private boolean isMissingFileContent(String pathName){
        File fileContent = new File(pathDirFileTest, pathName);
        return !fileContent.exists();
    }

    /**
     * With two texts stored, index 1 replaces the second text and index 2 appends. Index 5 also
     * appends, at position 2, not at 5.
     */
    public void addTextInListSelectedAnswer(String text) {
        if (nextQuestion < textSelectedAnswer.size()) textSelectedAnswer.set(nextQuestion, text);
        else textSelectedAnswer.add(text);
    }

    /**
     * readLine drops line breaks and the lines are joined without separators. Any failure returns
     * "", which the parse then rejects.
     */
    private String readTestFromFile(){
        File log;
        StringBuilder text = new StringBuilder();
        BufferedReader br;
        try {
            log = new File(pathDirFileTest, "StudyInternet.txt");
            br = new BufferedReader(new FileReader(log));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG_LOG, "File StudyInternet.txt not found", e);
            return "";
        } catch (IOException e) {
            Log.e(TAG_LOG, "Fail access to the file StudyInternet.txt", e);
            return "";
        }
        return text.toString();
    }

    /**
     * The catch sits outside the loop, so one malformed level entry stops all later entries from
     * being read.
     */
    private void fillingLevel() {
        try {
            JSONArray levelJsonArray = jsonObject.getJSONArray("userLevels");
            for (int i = 0; i < levelJsonArray.length(); i++) {
                // A duplicate minimum bonus keeps the name that comes later in the array.
                level.put(levelJsonArray.getJSONObject(i).getInt("userLevelMinBonus"), levelJsonArray.getJSONObject(i).getString("userLevelName"));
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, "Failed to get level of the test", e);
        } catch (NullPointerException e) {
            Log.e(TAG_LOG, "Failed to get level of the test", e);
        }
    }

    /**
     * If "groups" is missing, the previous list (or null) is kept. An error inside one group stops
     * all later groups, while the groups already added stay.
     */
    private void fillingDataFromJson() {
        try {
            JSONArray groupTestJsonArray = jsonObject.getJSONArray("groups");
            groupTests = new ArrayList<>(); // Обнуляем список групп
            Log.i(TAG_LOG, "заполняем группы из скачанного JSON");
            for (int i = 0; i < groupTestJsonArray.length(); i++) {
                // The group index is the position in the array, which getMapNamePicture later uses
                // in file names.
                GroupTest g = new GroupTest(groupTestJsonArray.getJSONObject(i).getString("groupName"), R.drawable.image, i);
                groupTests.add(g);
                fillTestInGroup(groupTestJsonArray.getJSONObject(i).getJSONArray("tests"), g);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, "Failed to get group of the test", e);
        }
    }

    private void fillTestInGroup(JSONArray testJSONArray, GroupTest g) {
        for (int i = 0; i < testJSONArray.length(); i++) {
            try {
                // With TYPE_AUTH 0, only tests flagged testShowForNonAuthUser are added. Otherwise
                // every test is added.
                if (TypeAuthorization.TYPE_AUTH != 0)
                    g.fillingTest(testJSONArray.getJSONObject(i).getString("testName"), testJSONArray.getJSONObject(i).getInt("testId"), testJSONArray.getJSONObject(i).getInt("testBonus"), testJSONArray.getJSONObject(i).getBoolean("testShowForNonAuthUser"));
                else {
                    if (testJSONArray.getJSONObject(i).getBoolean("testShowForNonAuthUser")) {
                        g.fillingTest(testJSONArray.getJSONObject(i).getString("testName"), testJSONArray.getJSONObject(i).getInt("testId"), testJSONArray.getJSONObject(i).getInt("testBonus"), testJSONArray.getJSONObject(i).getBoolean("testShowForNonAuthUser"));
                    } else {
                        continue;
                    }
                }
                // Must follow fillingTest, because questions go into the test added last to the
                // group. If reading the questions fails, the test stays without them.
                fillQuestionInTest(testJSONArray.getJSONObject(i).getJSONArray("questions"), g);
            } catch (JSONException e) {
                Log.e(TAG_LOG, "Failed to filling test", e);
            }
        }
    }

    private void fillQuestionInTest(JSONArray questionJsonArray, GroupTest g) {
        for (int i = 0; i < questionJsonArray.length(); i++) {
            try {
                // Relies on the test for these questions being the last one appended to the group.
                int indTest = g.getTests().size() - 1; // определяем индекс последнего закинутого теста, куда и будем закидывать вопросы
                g.getTest(indTest).addQuestionToList(questionJsonArray.getJSONObject(i).getString("questionText"),
                        questionJsonArray.getJSONObject(i).getInt("questionType"), questionJsonArray.getJSONObject(i).getInt("questionBonus"), i);
                fillAnswerInQuestion(questionJsonArray.getJSONObject(i).getJSONArray("answers"), g, indTest, i);
            } catch (JSONException e) {
                Log.e(TAG_LOG, "Failed to fill questions of the test", e);
            }
        }
    }

    /**
     * Each answer is read in its own try, so a malformed answer skips only itself.
     */
    private void fillAnswerInQuestion(JSONArray answerJSONArray, GroupTest g, int indTest, int indQuestion) {
        for (int l = 0; l < answerJSONArray.length(); l++) {
            try {
                g.getTest(indTest).getQuestion(indQuestion).addAnswer(answerJSONArray.getJSONObject(l).getString("answerText"),
                        answerJSONArray.getJSONObject(l).getInt("answerId"),
                        answerJSONArray.getJSONObject(l).getInt("answerGroup"),
                        answerJSONArray.getJSONObject(l).getBoolean("answerIsCorrect"),
                        answerJSONArray.getJSONObject(l).getInt("answerMatchId"));
            } catch (JSONException e){
                Log.e(TAG_LOG, "Failed to fill answers of the questions for test", e);
            }
        }
    }

    // имя файла генерируется по формуле g*п_группы*t*id_теста*q*id_вопроса*-если id_Answer не -1 тогда добавляем a*id_answer*
    public HashMap[] getMapNamePicture() {
        // Returns [question pictures, answer pictures], each mapping local name to server path,
        // and records the local name on each item. For group 1, test id 7, question id 3 and
        // "x.png", the name is "g1t7q3.png". The answer at position 2 gets "g1t7q3a2.png". The
        // suffix starts at the first dot, so "p.v2.png" keeps ".v2.png".
        HashMap<String, String> hashMapAnswer = new HashMap<>();
        HashMap<String, String> hashMapQuestion =new HashMap<>();
        int cnt = 0;
        for (int g = 0; g < groupTests.size(); g++){ /*Перебираем группы*/
            for (Test t : groupTests.get(g).getTests()){ /*Перебираем тесты*/
                for (Question q : t.getQuestions()){ /*Перебираем вопросы*/
                    if (q.getNamePic() != null){
                        cnt++;
                        String nameFilePic = createNameFilePic(g, t.getIdTest(), q.getIdQuestion(), -1);
                        nameFilePic = nameFilePic + q.getNamePic().substring(q.getNamePic().indexOf("."));
                        hashMapQuestion.put(nameFilePic, q.getNamePic());
                        q.setNameFilePic(nameFilePic);
                        // The maximum counts question and answer pictures, as loading advances the
                        // bar for both.
                        if(changeCustomProgressBar != null) changeCustomProgressBar.setMax(cnt);
                    }
                        // Answers are scanned for every question, whether or not the question
                        // itself has a picture.
                        for (int a = 0; a < q.getAnswers().size(); a++){ /*Перебираем ответы к вопроса*/
                            if (q.getAnswers().get(a).getNamePic() != null) {
                                cnt++;
                                // The maximum is reset on each new picture, so it ends equal to
                                // the total count.
                                if(changeCustomProgressBar != null) changeCustomProgressBar.setMax(cnt);
                                String nameFilePic = createNameFilePic(g, t.getIdTest(), q.getIdQuestion(), a);
                                nameFilePic = nameFilePic + q.getAnswers().get(a).getNamePic().substring(q.getAnswers().get(a).getNamePic().indexOf("."));
                                hashMapAnswer.put(nameFilePic, q.getAnswers().get(a).getNamePic());
                                q.getAnswers().get(a).setNameFilePic(nameFilePic);
                            }
                        }
                    }
                }
            }
        return new HashMap[]{hashMapQuestion, hashMapAnswer};
    }

    /**
     * An answer value of -1 marks a question picture and leaves out the "a" part.
     */
    private String createNameFilePic(int g, int test, int question, int answer) {
        String newName;
        if (answer != -1) {
            newName = "g" + g + "t" + test + "q" + question + "a" + answer;
        } else {
            newName = "g" + g + "t" + test + "q" + question;
        }
        return newName;
    }

    /**
     * Names come out in the same order as groupTests, so an array index matches a group index.
     */
    public String[] getArrayNameGroup() throws NullContentException {
        if (groupTests == null) throw new NullContentException();
        String[] arrayNameGroup = new String[groupTests.size()];
        for (int i = 0; i < arrayNameGroup.length; i++){
            arrayNameGroup[i] = groupTests.get(i).getNameGroup();
        }
        return arrayNameGroup;
    }

    /**
     * Sums getArrayNameTest lengths over all groups.
     */
    public int getCountTest() throws NullContentException {
        if (groupTests == null) throw new NullContentException();
        int result = 0;
        for (GroupTest g: groupTests) {
            result += g.getArrayNameTest().length;
        }
        return result;
    }

    public void activateTest(Test t) {
        activeTest = t;
    }

    /**
     * nextQuestion is not reset here.
     */
    public void clearListTextSelectedAnswer(){
        textSelectedAnswer.clear();
    }

    public Test getActiveTest() {
        return activeTest;
    }

    public ArrayList<GroupTest> getGroupTests() throws NullContentException {
        if (groupTests == null) throw new NullContentException();
        return groupTests;
    }

    public FormTesting.SelectorItem getSelectorItem() {
        return selectorItem;
    }

    public int getNextQuestion() {
        return nextQuestion;
    }

    public int getIdSession() {
        return idSession;
    }

    /**
     * With levels {0:"A", 100:"B", 300:"C"}, a bonus of 150 gives "B". A bonus of 100 gives "A",
     * because the comparison is strict. The loop never picks key 0, so that level comes only from
     * the default. With no key 0 and a bonus at or below every key, the result is null.
     */
    public String getLevel(int bonus) {
        String result = level.get(0);
        int curLevelBonus = 0;

        for (Map.Entry<Integer, String> entry : level.entrySet()) {
            if (bonus > entry.getKey() && entry.getKey() > curLevelBonus) {
                result = entry.getValue();
                curLevelBonus = entry.getKey();
            }
        }
        return result;
    }

    public int getCurrentVersion() {
        return currentVersionTest;
    }

    /**
     * Throws IndexOutOfBoundsException for an index not yet filled.
     */
    public String getTextSelectedAnswer (int ind){
        return textSelectedAnswer.get(ind);
    }

    /**
     * Null before an online load, or when getNotify returned null.
     */
    public StudyNotification getStudyNotification() {
        return studyNotification;
    }

}
