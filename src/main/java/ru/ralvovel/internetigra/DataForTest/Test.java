/*
 * Holds one test: its name, id, bonus and questions, plus its group id, which is set after
 * construction. getTotalWeightTest adds the bonus to every question's weight, and
 * GroupTest.calcWeightGroup sums these totals over a group.
 */
package ru.ralvovel.internetigra.DataForTest;

import java.util.ArrayList;

public class Test {
    private final String nameTest;
    private final int idTest;
    private final int weightTest;
    private int idGroup;
    private final ArrayList<Question> questions = new ArrayList<>();

    /**
     * Package-private, so tests are made through GroupTest.fillingTest, which passes the bonus as
     * weightTest.
     */
    Test(String nameTest, int idTest, int weightTest) {
        this.nameTest = nameTest;
        this.idTest = idTest;
        this.weightTest = weightTest;
    }

    public void addQuestionToList(String textQuestion, int typeQuestion, int weight, int idQuestion) {
        questions.add(new Question(textQuestion, typeQuestion, weight, idQuestion));
    }

    public String getNameTest() {
        return nameTest;
    }

    public int getIdTest() {
        return idTest;
    }

    /**
     * The test's bonus, added to the score when no answer is wrong.
     */
    public int getWeightTest() {
        return weightTest;
    }

    /**
     * The weights of all questions plus the bonus.
     */
    public int getTotalWeightTest() {
        // Example: a bonus of 5 with questions weighing 2 and 3 gives 5 + 2 + 3 = 10; with no
        // questions the total is the bonus alone.
        int total = weightTest;
        for (Question q : questions) total += q.getWeight();
        return total;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public Question getQuestion(int i) {
        return questions.get(i);
    }

    public String[] getArrayNameQuestion() {
        String[] names = new String[questions.size()];
        for (int i = 0; i < names.length; i++) names[i] = questions.get(i).getTextQuestion();
        return names;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }
}
