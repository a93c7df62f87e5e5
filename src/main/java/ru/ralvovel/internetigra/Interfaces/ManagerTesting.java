package ru.ralvovel.internetigra.Interfaces;

/**
 * Contract for recording, removing and restoring a user's test answers in the database.
 */
public interface ManagerTesting {

    // сохраняем событие
    void saveAction(int questionId, int answerId, int idVariant);

    // если пользователь дал ответ, то результат сохраняется в бд
    void insertAnswer(int questionId, int answerId, int sum, int idVariant, int isIssue, int idAnswer);

    // если пользователь передумал отвечать то удаляем ответ из бд
    void deleteAnswer(int questionId, int answerId, int idIssue, int idVariant);

    // восстанавливаем результат, прерванный пользователем
    void restoreResult();

    // если после прерывания пользователь вернулся к тестированию, проверяем на то чтобы данные снова не записывались в бд
    boolean containsAnswerToQuestion(int idQuestion, int answerId, int idAnswer);

    /**
     * Overload of the check above that takes no idAnswer.
     */
    boolean containsAnswerToQuestion(int questionId, int answerId);

}
