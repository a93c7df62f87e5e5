/*
 * Checked exception for a failed content load; its message is always the same.
 */
package ru.ralvovel.internetigra.Exception;

public class FailLoadContentException extends Exception
{

    @Override
    public String getMessage()
    {
        return "Не удалось загрузить контент.";
    }

}
