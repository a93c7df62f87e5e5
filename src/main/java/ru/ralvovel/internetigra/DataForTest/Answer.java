/*
 * Holds one answer of a question: its text, split around an optional picture marker by the parent
 * class, its id, group and match id, and whether it is correct.
 */
package ru.ralvovel.internetigra.DataForTest;

public class Answer extends TextWithPicture {
    private final int idAnswer;
    private final int groupAnswer;
    private final int answerIsCorrect;
    private final int answerMatchId;

    /**
     * Package-private, so answers are made through Question.addAnswer, which passes the raw text
     * with any picture marker still in it.
     */
    Answer(String textAnswer, int idAnswer, int groupAnswer, boolean answerIsCorrect, int answerMatchId) {
        super(textAnswer);
        this.idAnswer = idAnswer;
        this.groupAnswer = groupAnswer;
        // Kept as an int, true becoming 1 and false 0, the form getAnswerIsCorrect returns.
        this.answerIsCorrect = answerIsCorrect ? 1 : 0;
        this.answerMatchId = answerMatchId;
    }

    public String getTextAnswer() {
        return getText();
    }

    public String[] getPathTextAnswer() {
        return getPathText();
    }

    public int getIdAnswer() {
        return idAnswer;
    }

    public int getGroupAnswer() {
        return groupAnswer;
    }

    /**
     * 1 for a correct answer, 0 otherwise.
     */
    public int getAnswerIsCorrect() {
        return answerIsCorrect;
    }

    public int getAnswerMatchId() {
        return answerMatchId;
    }
}
