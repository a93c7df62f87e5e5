/*
 * Holds one question of a test with its type, weight and id, and collects its answers in the order
 * they are added. TextWithPicture parses the text, so getTextQuestion gives it without the picture
 * marker and getPathTextQuestion gives its parts around the picture.
 */
package ru.ralvovel.internetigra.DataForTest;

import java.util.ArrayList;

public class Question extends TextWithPicture {
    private final int typeQuestion;
    private final int weight;
    private final int idQuestion;
    private final ArrayList<Answer> answers = new ArrayList<>();

    /**
     * Package-private, so questions are made through Test.addQuestionToList.
     */
    Question(String textQuestion, int typeQuestion, int weight, int idQuestion) {
        super(textQuestion);
        this.typeQuestion = typeQuestion;
        this.weight = weight;
        this.idQuestion = idQuestion;
    }

    public void addAnswer(String textAnswer, int idAnswer, int groupAnswer, boolean answerIsCorrect, int answerMatchId) {
        answers.add(new Answer(textAnswer, idAnswer, groupAnswer, answerIsCorrect, answerMatchId));
    }

    public String getTextQuestion() {
        return getText();
    }

    public String[] getPathTextQuestion() {
        return getPathText();
    }

    /**
     * 0..4: single choice, multiple choice, single choice on pages, one pick per group, matching.
     */
    public int getTypeQuestion() {
        return typeQuestion;
    }

    public int getWeight() {
        return weight;
    }

    public int getIdQuestion() {
        return idQuestion;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    /**
     * Collects the answers' texts in list order, with the marker already removed; no answers gives
     * an empty array.
     */
    public String[] getArrayNameAnswer() {
        String[] names = new String[answers.size()];
        for (int i = 0; i < names.length; i++) names[i] = answers.get(i).getTextAnswer();
        return names;
    }
}
