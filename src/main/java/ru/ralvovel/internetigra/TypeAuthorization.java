/*
 * Global authorization type; 0 makes TestManager load only tests for non-authorized users.
 */
package ru.ralvovel.internetigra;

public class TypeAuthorization {

    public static int TYPE_AUTH;

}
