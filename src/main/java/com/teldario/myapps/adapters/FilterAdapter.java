/*
 * Shows filter entries as list rows, using one row layout for two kinds of entry. Default entries
 * show a checkbox that flips the entry's enabled flag in place, and other entries show only a
 * delete button. Deleting builds a new list without that entry, passes it to the FilterSettable
 * callback, then redraws the list. Rows are recycled through a ViewHolder kept in the row's tag,
 * and each button's tag holds the entry it currently shows.
 */
package com.teldario.myapps.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teldario.myapps.R;
import com.teldario.myapps.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {
    /**
     * Caches the row's child views so a recycled row does not repeat findViewById.
     */
    static class ViewHolder {
        public TextView text;
        public CheckBox check;
        public Button delete;
    }

    private LayoutInflater mInflater;
    /**
     * setData stores the caller's list by reference, while deleteItem replaces it with a new list
     * rather than changing it.
     */
    private List<FilterItem> mItems;
    private FilterItem.FilterSettable mFilterSettable;


    public FilterAdapter(FilterItem.FilterSettable filterSettable, LayoutInflater inflater) {
        super();
        mInflater = inflater;
        this.mFilterSettable = filterSettable;
        mItems = new ArrayList<>();
    }

    public void setData(List<FilterItem> data) {
        this.mItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the pattern string's hash, so two entries with equal patterns get the same
        // id.
        return mItems.get(position).getPattern().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_filter_item, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.filter_item_text);
            holder.check = (CheckBox) convertView.findViewById(R.id.filter_item_check_box1);
            holder.delete = (Button) convertView.findViewById(R.id.filter_item_del_btn);

            convertView.setTag(holder);

            // Listeners are attached once per inflated row. They find their entry through the tag
            // set below on every bind, before the checkbox's state, so that a reused row's
            // setChecked changes its new entry only.
            holder.delete.setOnClickListener(mDeleteListener);
            holder.check.setOnCheckedChangeListener(mCheckListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FilterItem entry = (FilterItem) getItem(position);
        // Default entries can only be switched on or off, and the other entries can only be
        // deleted, so each row shows exactly one of the two controls.
        if (entry.getDefault()) {
            holder.delete.setVisibility(View.GONE);
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.check.setVisibility(View.GONE);
        }
        holder.text.setText(entry.getText());
        holder.check.setTag(entry);
        holder.delete.setTag(entry);
        // If the state differs from what the recycled row showed before, this fires
        // mCheckListener, which writes the entry's own isEnabled value back to it.
        holder.check.setChecked(entry.isEnabled());

        return convertView;
    }

    private void deleteItem(FilterItem entry) {
        // Works on a copy so the list passed to setData is left unchanged; remove drops only the
        // first element equal to the entry.
        List<FilterItem> list = new ArrayList<>(mItems);
        list.remove(entry);
        this.mItems = list;
        // The callback gets the shortened list before the rows are redrawn.
        this.mFilterSettable.setNewFilter(mItems);
        notifyDataSetChanged();
    }

    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            FilterItem entry = null;
            // A tag that is not a FilterItem is logged, and a null tag leaves entry null, so
            // neither case changes anything.
            try {
                entry = (FilterItem) buttonView.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entry != null) {
                entry.setEnabled(isChecked);
            }
        }
    };

    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FilterItem entry = null;
            try {
                // Same guard as the checkbox listener: only a FilterItem tag leads to a delete.
                entry = (FilterItem) v.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entry != null) {
                deleteItem(entry);
            }
        }
    };
}
