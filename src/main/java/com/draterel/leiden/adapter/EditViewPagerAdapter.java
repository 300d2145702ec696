/*
 * Pages through a fixed list of prebuilt views in a ViewPager. Each page attaches its view to the
 * container and uses that same view as the page key. The view is detached again when the pager
 * drops the page.
 */
package com.draterel.leiden.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EditViewPagerAdapter extends PagerAdapter {
    List<View> views;

    public EditViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return this.views.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
