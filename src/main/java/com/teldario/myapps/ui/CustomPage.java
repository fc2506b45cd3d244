/*
 * Wraps one tab's app list: a RecyclerAdapter built from a comparator, a sort direction and a
 * shared Glide request builder, plus the page title. getView builds a grid RecyclerView and a
 * hidden "no apps" text overlay around that single adapter. The other methods pass data, sort
 * toggles, text filters and app-type filter changes straight to the adapter.
 */
package com.teldario.myapps.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.teldario.myapps.R;
import com.teldario.myapps.adapters.RecyclerAdapter;
import com.teldario.myapps.glide.MyDataModel;
import com.teldario.myapps.model.AppEntry;
import com.teldario.myapps.utils.ListUtils;

import java.util.Comparator;
import java.util.List;

public class CustomPage
{
    private final String mTitle;
    private final RecyclerAdapter mAdapter;

    public CustomPage(Context context, GenericRequestBuilder<MyDataModel, Bitmap, Bitmap, Bitmap> glide, Comparator<AppEntry> comparator, String title, boolean orderAscending)
    {
        mTitle = title;
        mAdapter = new RecyclerAdapter(context, glide, comparator, orderAscending);
        // Stable ids must be set before the adapter is attached to a RecyclerView, because
        // RecyclerView rejects the change once observers exist; the constructor runs before
        // getView attaches it.
        mAdapter.setHasStableIds(true);
    }

    @NonNull
    public View getView(Context context)
    {
        RecyclerView recyclerView = new RecyclerView(context);
        // The column count comes from ListUtils for the given context, so it is fixed when the
        // view is built and not updated afterwards.
        recyclerView.setLayoutManager(new GridLayoutManager(context, ListUtils.calcNumberOfColumns(context)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        FrameLayout layout = new FrameLayout(context);

        TextView textView = new TextView(context);
        // The empty message starts hidden; the adapter receives both views through setViews, so it
        // decides when each one is visible.
        textView.setVisibility(View.GONE);
        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.empty_view_top_padding);
        textView.setPadding(0, topPadding, 0, 0);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(R.string.no_apps_str);

        mAdapter.setViews(recyclerView, textView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.addView(recyclerView, params);
        // Both children fill the frame, and the text view is added last so it draws over the list.
        layout.addView(textView, params);
        return layout;
    }

    public boolean isOrderAscending()
    {
        return mAdapter.isOrderAscending();
    }

    public boolean toggle() { return mAdapter.toggle(); }

    public CharSequence getTitle() { return mTitle;}

    public void setData(List<AppEntry> data)
    {
        mAdapter.setData(data);
    }

    public void filterByPattern(String pattern)
    {
        // android.widget.Filter runs filtering on a worker thread, so results reach the adapter
        // some time after this call returns.
        mAdapter.getFilter().filter(pattern);
    }

    public void onChangeAppTypeFilter() { mAdapter.onChangeAppTypeFilter(); }
}
