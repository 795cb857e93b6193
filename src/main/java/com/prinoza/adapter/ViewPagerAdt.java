/*
 * Pages a list of prebuilt ImageViews in a ViewPager. instantiateItem adds the view at a position
 * to the container and returns that same view as the page key, and destroyItem removes it again.
 * update swaps in a new list and calls notifyDataSetChanged, which stores the page count so
 * getItemPosition reports every existing page as gone.
 */
package com.prinoza.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ViewPagerAdt extends PagerAdapter {
    /**
     * Number of POSITION_NONE answers still owed. notifyDataSetChanged sets it and getItemPosition
     * counts it down.
     */
    private int mChildCount = 0;
    List<ImageView> images;

    public ViewPagerAdt(List<ImageView> imageView) {
        this.images = imageView;
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The added view is also the returned key, so the identity check in isViewFromObject
        // matches it.
        container.addView(this.images.get(position));
        return this.images.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before calling super, because the pager queries getItemPosition while handling the
        // change.
        this.mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Report POSITION_NONE for each page after a data change so all pages get rebuilt
        if (this.mChildCount > 0) {
            this.mChildCount--;
            // With 3 pages, the first 3 calls return POSITION_NONE and later calls fall back to the
            // default.
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public void update(List<ImageView> imageViewList) {
        this.images = imageViewList;
        notifyDataSetChanged();
    }
}
