package com.teldario.myapps.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One pager page per CustomPage: its view is built when the pager needs it and dropped when the
 * pager destroys it; the tab title is the page's title.
 */
public class CustomPagerAdapter extends PagerAdapter
{
    private final Context mContext;
    private final List<CustomPage> mPages;

    public CustomPagerAdapter(Context context, List<CustomPage> pages)
    {
        mContext = context;
        mPages = pages;
    }

    @Override
    public int getCount()
    {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = mPages.get(position).getView(mContext);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mPages.get(position).getTitle();
    }
}
