/*
 * Supplies ViewPager pages for a fixed sequence of three image resources. It builds one ImageView
 * per page on demand and removes it when the pager discards that position.
 */
package com.norvevo.tms.driver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 引导页适配器
 *
 */
public class SplashAdapter extends PagerAdapter {

    private Context context;
    /**
     * Page order and count come from this array, and getCount returns its length, so adding an
     * entry adds a page.
     */
    private int[] imageResIds = {R.mipmap.step_first, R.mipmap.step_second, R.mipmap.step_three};

    public SplashAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison
        // matches each view to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(imageResIds[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
