/*
 * Backs a list of DialogListItem rows with a recycled row layout. getView inflates
 * dialog_list_item only for a new row, caches its title and icon views in a ViewHolder stored as
 * the row's tag, and binds the item at the position on every call. Item ids are plain positions,
 * so an id follows the position, not the item, when the list changes.
 */
package com.teldario.myapps.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldario.myapps.R;
import com.teldario.myapps.model.DialogListItem;

import java.util.List;

/**
 * Rows of the app dialog: each shows its title and, when it has one, its bitmap.
 */
public class DialogAdapter extends BaseAdapter {
    /**
     * Cached child views of one inflated row, so a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView title;
        public ImageView icon;
    }

    private LayoutInflater mInflater;
    /**
     * Held by reference as passed in, so the caller's later changes show on the next getCount or
     * getView.
     */
    private List<DialogListItem> mItems;

    public DialogAdapter(Context context, List<DialogListItem> items) {
        super();
        mInflater = LayoutInflater.from(context);
        mItems = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The parent supplies layout params, but attachToRoot is false because the list
            // attaches the row itself.
            convertView = mInflater.inflate(R.layout.dialog_list_item, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.dlg_item_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.dlg_item_icon);

            // The tag lets the else branch get the holder back; any convertView given here must
            // have come from this method.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DialogListItem item = (DialogListItem) getItem(position);
        Bitmap bitmap = item.getBitmap();
        holder.title.setText(item.getTitle());
        // A reused row may hold another item's bitmap, so the icon is set and shown or hidden on
        // every bind.
        holder.icon.setImageBitmap(bitmap);
        holder.icon.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
