/*
 * Broadcast receiver that writes an info log entry when it receives the package-replaced action
 * and ignores every other action.
 */
package ru.ralvovel.internetigra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.i("Приложение обновлено","Приложение обновлено");
        }
    }
}
