/*
 * Static fields holding mutable app-wide state; the orientation defaults to portrait and both work
 * flags start false.
 */
package ru.ralvovel.internetigra;

import android.content.pm.ActivityInfo;

public class ParamWorkApplication {

    public static int OLD_ORIENTATION = -1;
    public static int APP_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static boolean isWORK_APPLICATION = false;
    public static boolean isWORK_THREAD_LOAD_DATA = false;
    public static int item;

}
