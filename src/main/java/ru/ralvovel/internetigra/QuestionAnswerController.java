/*
 * Lazily created shared helper that styles answer rows and remembers the display size.
 * selectAnswer and deselectAnswer restyle every TextView child of a row and swap the row
 * background between the selected and not-selected drawables. calculateSizeScreen must run before
 * the size getters, which return 0 until then.
 */
package ru.ralvovel.internetigra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuestionAnswerController {

    public static QuestionAnswerController answers;
    private int widthScreen;
    private int heightScreen;

    public static QuestionAnswerController getInstance() {
        if (answers == null) answers = new QuestionAnswerController();
        return answers;
    }

    @SuppressWarnings("deprecation")
    public void calculateSizeScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        widthScreen = metrics.widthPixels;
        heightScreen = metrics.heightPixels;
    }

    public void selectAnswer(LinearLayout linearLayout, Context context, int bkg) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            try {
                // Children that are not TextViews fail the cast and are skipped, so a row that
                // mixes view types still has all its text restyled.
                TextView tw = (TextView) linearLayout.getChildAt(i);
                tw.setTextColor(context.getResources().getColor(R.color.white));
                tw.setTypeface(null, Typeface.BOLD);
            } catch (ClassCastException t) {
                continue;
            }
        }
        // A bkg of -1 picks the standard selected drawable. Any other value is an index into the
        // R.array.back typed array and must name a drawable there, and the array is recycled after
        // the lookup.
        if (bkg == -1)
            linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.select_answer));
        else {
            TypedArray back = context.getResources().obtainTypedArray(R.array.back);
            linearLayout.setBackgroundDrawable(context.getResources().getDrawable(back.getResourceId(bkg, -1)));
            back.recycle();
        }
    }

    public void deselectAnswer(LinearLayout linearLayout, Context context) {
        for (int j = 0; j < linearLayout.getChildCount(); j++) {
            try {
                TextView tw = (TextView) linearLayout.getChildAt(j);
                tw.setTextColor(context.getResources().getColor(R.color.black));
                tw.setTypeface(null, Typeface.NORMAL);
            } catch (ClassCastException t) {
                continue;
            }
        }
        linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.not_select_answer));
    }

    public int getWidthScreen() {
        return widthScreen;
    }

    public int getHeightScreen() {
        return heightScreen;
    }
}
