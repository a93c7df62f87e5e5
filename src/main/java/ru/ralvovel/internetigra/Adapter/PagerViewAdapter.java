/*
 * Serves a fixed list of ready-made views as ViewPager pages: the pager asks for the count,
 * attaches a page's view when it instantiates a position and detaches it again when it destroys
 * that position.
 */
package ru.ralvovel.internetigra.Adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

// адаптер для ViewPager, страницами которого служат готовые View

public class PagerViewAdapter extends PagerAdapter {
    private ArrayList<View> pages;

    public PagerViewAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object instantiateItem returns, so an identity
        // comparison is enough to match a view to its page.
        return view == object;
    }
}
