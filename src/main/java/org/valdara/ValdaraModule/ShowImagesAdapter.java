/*
 * Pages through a fixed list of views that already exist. instantiateItem attaches the view for a
 * position and returns it as the page key, isViewFromObject matches by identity, and destroyItem
 * detaches it again. The titles list needs at least as many entries as views, because getPageTitle
 * indexes it by the same position.
 */
package org.valdara.ValdaraModule;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 看大图的分页：每页是一张已经建好的图片 View，页标题与之一一对应。
 */
public class ShowImagesAdapter extends PagerAdapter {

    private final List<View> views;
    private final List<String> titles;

    public ShowImagesAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so it must have been removed by destroyItem before this
        // adds it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
