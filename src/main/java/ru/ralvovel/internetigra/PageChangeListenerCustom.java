/*
 * Draws one indicator image per ViewPager page into the given LinearLayout and updates the
 * indicators as pages are selected. The current page's mark shows an ok or fail icon and plays the
 * scale animation, while the previous page's mark reverts to the not-selected icon. indexOldPage
 * tracks which mark has to be reset.
 */
package ru.ralvovel.internetigra;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class PageChangeListenerCustom implements ViewPager.OnPageChangeListener {

    private int indexOldPage = 0;
    private Context context;
    private LinearLayout ll;
    private ImageView[] iViewMarks;
    private Animation animation;
    private ArrayList<Integer> arrayResultQuestion;

    public PageChangeListenerCustom(int countPages, Context context, LinearLayout ll, ArrayList<Integer> arrayResultQuestion) {
        this.context = context;
        this.ll = ll;
        this.arrayResultQuestion = arrayResultQuestion;
        createMarksPages(countPages);
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // indexOldPage starts at 0 to match the first mark, which createMarksPages leaves showing
        // a result icon.
        iViewMarks[indexOldPage].setImageResource(R.drawable.mark_not_select);
        iViewMarks[indexOldPage].clearAnimation();
        selectMark(iViewMarks[position], position);
        iViewMarks[position].startAnimation(animation);
        indexOldPage = position;
    }

    private void createMarksPages(int countPages) {
        iViewMarks = new ImageView[countPages];
        for (int i = 0; i < countPages; i++) {
            iViewMarks[i] = new ImageView(context);
            iViewMarks[i].setPadding(16, 0, 16, 0);
            iViewMarks[i].setImageResource(R.drawable.mark_not_select);
            ll.addView(iViewMarks[i]);
            selectMark(iViewMarks[0], 0);
        }
    }

    /**
     * With a result list, a value of 1 gives the ok icon and any other value the fail icon;
     * without a list every mark shows ok. For results [1, 0], selecting page 1 shows the fail
     * icon. The list needs an entry for every page index.
     */
    private void selectMark (ImageView mark, int position) {
        if (arrayResultQuestion != null) {
            if (arrayResultQuestion.get(position).intValue() == 1) mark.setImageResource(R.drawable.mark_question_ok);
            else mark.setImageResource(R.drawable.mark_question_fail);
        } else mark.setImageResource(R.drawable.mark_question_ok);
    }
}
