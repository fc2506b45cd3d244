/*
 * Shows the list of FilterItem in a ListView and keeps the edited list so the hosting activity can
 * read it back as JSON. The fragment is retained, so mItems outlives view recreation. The view and
 * adapter are rebuilt in each onCreateView and refilled from mItems in onActivityCreated. The
 * adapter gets this fragment as its FilterSettable and replaces the list through setNewFilter.
 */
package com.teldario.myapps.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teldario.myapps.R;
import com.teldario.myapps.adapters.FilterAdapter;
import com.teldario.myapps.model.FilterItem;

import java.util.List;

public class FilterFragment extends Fragment implements FilterItem.FilterSettable
{
    public FilterFragment() { }

    private FilterAdapter mAdapter;
    private List<FilterItem> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis)
    {
        final View v = inflater.inflate(R.layout.filter_fragment, container, false);
        final ListView listView = (ListView) v.findViewById(R.id.filter_fragment_list_view);
        mAdapter = new FilterAdapter(this, inflater);
        listView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle sis)
    {
        // Because the instance is retained, mItems is still set after a rotation; the list is
        // loaded from storage only the first time, which keeps unsaved edits.
        if (mItems ==  null)
        {
            mItems = FilterItem.loadList(getActivity());
        }

        mAdapter.setData(mItems);

        super.onActivityCreated(sis);
    }

    @Override
    public void setNewFilter(List<FilterItem> list)
    {
        mItems = list;
    }

    /**
     * Called from FilterActivity.onBackPressed; it turns whatever list setNewFilter last stored
     * into the JSON string passed back to the caller.
     */
    public String getNewFilter()
    {
        return FilterItem.getJSONStringFromList(mItems);
    }
}
