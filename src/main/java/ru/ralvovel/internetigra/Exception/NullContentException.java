/*
 * Checked exception whose message always says that the array of tests is empty.
 */
package ru.ralvovel.internetigra.Exception;

public class NullContentException extends Exception
{

    @Override
    public String getMessage()
    {
        return "Массив тестов пуст.";
    }

}
