/*
 * Shows installed-app entries in a RecyclerView, each row with an icon, a label, an origin tag and
 * install and update dates, and supports searching and reversing the order. setData sorts a copy
 * with the comparator and also keeps a reversed copy. New data, an order toggle, a type-filter
 * change or a search all run IndicatorsFilter. The filter picks the ascending or the reversed
 * list, keeps the entries whose AppType is switched on in AppType's filter map, and then matches
 * the search text against the package and both labels. publishResults swaps the shown list and
 * shows either the list or the empty view through the weak references from setViews. Tapping or
 * long-pressing a row opens a dialog with a copy button, run and settings actions, and a market
 * action when it applies.
 */
package com.teldario.myapps.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericRequestBuilder;
import com.teldario.myapps.R;
import com.teldario.myapps.glide.MyDataModel;
import com.teldario.myapps.model.AppEntry;
import com.teldario.myapps.model.AppType;
import com.teldario.myapps.model.Consts;
import com.teldario.myapps.model.DialogListItem;
import com.teldario.myapps.model.ItemOnClickAction;
import com.teldario.myapps.utils.MarketsHelper;
import com.teldario.myapps.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> implements Filterable {

    /**
     * Day, abbreviated month and four-digit year; the formatter below uses English month names
     * whatever the device locale is.
     */
    private static final String DATE_FORMAT   = "dd MMM yyyy";
    private static final String SEPARATOR1    = ": ";
    private static final String SEPARATOR2    = " / ";

    private final Context mContext;
    private final GenericRequestBuilder<MyDataModel, Bitmap, Bitmap, Bitmap> mGlideBuilder;
    private final Comparator<AppEntry> mComparator;
    private final String mStrInstall;
    private final String mStrUpdate;
    private final int mColorUsual;
    private final int mColorDebug;
    private final int mColorSystem;
    private final DateFormat mDateFormat;
    /**
     * mItems is what the RecyclerView currently shows, always a filtered view of one of the two
     * full lists below.
     */
    private List<AppEntry> mItems;
    /**
     * Sorted by mComparator; mItemsListFullReversed holds the same entries in reverse, so toggling
     * the order never sorts again.
     */
    private List<AppEntry> mItemsListFull;
    private List<AppEntry> mItemsListFullReversed;
    private IndicatorsFilter mFilter;
    private boolean mOrderAscending;
    /**
     * Both references are null until setViews is called; applyVisibility skips null or cleared
     * references.
     */
    private WeakReference<View> mRecyclerViewWeakRef;
    private WeakReference<View> mEmptyViewWeakRef;


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView icon;
        private TextView label;
        private TextView origin;
        private TextView time;
        private TextView pack;
        /**
         * Set in bind, so the dialog always uses the entry this recycled row shows at click time.
         */
        private AppEntry mEntry;

        public ViewHolder(View v) {
            super(v);
            this.icon = (ImageView) v.findViewById(R.id.iv_icon);
            this.label = (TextView) v.findViewById(R.id.tv_label);
            this.origin = (TextView) v.findViewById(R.id.tv_origin);
            this.time = (TextView) v.findViewById(R.id.tv_time);
            this.pack = (TextView) v.findViewById(R.id.tv_package);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            buildDialog();
        }

        @Override
        public boolean onLongClick(View v) {
            buildDialog();
            // Returning true consumes the long press, so a plain click does not also fire and open
            // a second dialog.
            return true;
        }

        private void buildDialog() {
            // The dialog items are built again on each click, which also loads the app icon again
            // for the run item.
            final DialogAdapter adapter = new DialogAdapter(mContext, createDialogData(mEntry));
            final String label = getLabel(mEntry);
            final String pack = mEntry.getPackage();

            View title = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null, false);
            TextView appTitle = (TextView)title.findViewById(R.id.dlg_app_title);
            appTitle.setText(label);
            TextView appPackage = (TextView)title.findViewById(R.id.dlg_app_package);
            appPackage.setText(mEntry.getPackage());
            View copy = title.findViewById(R.id.dlg_btn_copy);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip's label is the app label, and its text is the label, three spaces,
                    // then the package name.
                    ClipData clip = ClipData.newPlainText(label, label+"   "+ pack);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(mContext, R.string.dialog_copy_toast, Toast.LENGTH_LONG).show();
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCustomTitle(title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped position in the dialog adapter, so it follows the item
                    // order set in createDialogData; an item without an action does nothing.
                    final DialogListItem item = (DialogListItem) adapter.getItem(which);
                    final ItemOnClickAction action = item.getAction();
                    if(action != null){
                        action.onItemClick(item.getAppEntry());
                    }
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }

        public void bind(AppEntry entry) {
            // Glide loads the icon asynchronously into the recycled ImageView, and a new load into
            // the same view replaces any request still pending for its previous entry.
            mGlideBuilder.load(entry).into(this.icon);
            this.mEntry = entry;
            this.pack.setText(entry.getPackage());
            this.label.setText(getLabel(entry));
            setTime(this.time, entry);
            setOrigin(this.origin, entry);
        }

        private void setOrigin(TextView tv, AppEntry entry) {
            // SYSTEM and DEBUG get fixed strings and their own colours. Other types show their
            // short string only for market apps and stay blank otherwise. Every branch sets a
            // colour because a recycled row keeps the colour it had before.
            if(entry.getAppType() == AppType.SYSTEM) {
                tv.setText(Consts.APP_TYPE_STR_SYSTEM);
                tv.setTextColor(mColorSystem);
            } else if(entry.getAppType() == AppType.DEBUG) {
                tv.setText(Consts.APP_TYPE_STR_DEBUG);
                tv.setTextColor(mColorDebug);
            } else {
                if(entry.isMarketApp()) {
                    tv.setText(entry.getAppType().getShortStr());
                    tv.setTextColor(mColorUsual);
                } else {
                    tv.setText("");
                    tv.setTextColor(mColorUsual);
                }
            }
        }

        /**
         * With only an install time this gives "<install>: <date>". An update time later than the
         * install adds " / <update>: <date>". With no install time the text is empty, even when an
         * update time exists.
         */
        private void setTime(TextView tv, AppEntry entry) {
            StringBuilder sb = new StringBuilder();
            if (entry.getTimeInstall() != null) {
                sb.append(mStrInstall)
                        .append(SEPARATOR1)
                        .append(mDateFormat.format(new Date(entry.getTimeInstall())));
            }
            // An update time equal to or earlier than the install time is left out, so a
            // never-updated app shows only its install date.
            if ( (entry.getTimeUpdate() != null) && (entry.getTimeInstall() != null) && (entry.getTimeUpdate() > entry.getTimeInstall()) ) {
                sb.append(SEPARATOR2)
                        .append(mStrUpdate)
                        .append(SEPARATOR1)
                        .append(mDateFormat.format(new Date(entry.getTimeUpdate())));
            }
            tv.setText(sb.toString());
        }

        /**
         * Uses the current-locale label, falling back to the English label when it is empty. When
         * both labels are non-empty and differ, both are shown on two lines: current "Karte" and
         * English "Map" give "Karte\nMap".
         */
        private String getLabel(AppEntry entry) {
            String res;
            String lblCUR = entry.getCurrentLocaleLabel();
            String lblEN = entry.getEnglishLocaleLabel();
            res = lblCUR.isEmpty() ? lblEN : lblCUR;
            if (!lblCUR.isEmpty() && !lblEN.isEmpty() && !lblCUR.equals(lblEN)) {
                res = lblCUR + "\n" + lblEN;
            }
            return res;
        }
    }


    public RecyclerAdapter(Context context,
                           GenericRequestBuilder<MyDataModel, Bitmap, Bitmap, Bitmap> glide,
                           Comparator<AppEntry> comparator,
                           boolean ascending) {
        super();
        this.mContext = context;
        this.mItems = new ArrayList<>();
        this.mItemsListFull = new ArrayList<>();
        this.mItemsListFullReversed = new ArrayList<>();
        this.mOrderAscending = ascending;
        this.mComparator = comparator;

        // String and colour resources are looked up once here instead of on every bind.
        this.mStrInstall = context.getResources().getString(R.string.str_install);

        this.mStrUpdate = context.getResources().getString(R.string.str_update);

        this.mColorUsual = ContextCompat.getColor(context, R.color.color_origin_usual);

        this.mColorDebug = ContextCompat.getColor(context, R.color.color_origin_debug);

        this.mColorSystem = ContextCompat.getColor(context, R.color.color_origin_system);

        this.mDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);

        this.mGlideBuilder = glide;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppEntry entry = mItems.get(position);
        holder.bind(entry);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the package name's hash, so it follows the app rather than its
        // position in the list.
        return mItems.get(position).getPackage().hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setData(List<AppEntry> data) {
        // Copies the input so later changes to the caller's list do not reach the adapter, then
        // sorts it and builds the reversed copy from the sorted order.
        this.mItemsListFull = new ArrayList<>(data);
        Collections.sort(mItemsListFull, mComparator);
        List<AppEntry> listFullReversed = new ArrayList<>(mItemsListFull);
        Collections.reverse(listFullReversed);
        this.mItemsListFullReversed = listFullReversed;
        // A null constraint makes the filter reuse the last search text, so new data keeps the
        // current search.
        getFilter().filter(null);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused because it remembers the last search string between runs.
        if (mFilter == null) {
            mFilter = new IndicatorsFilter();
        }
        return mFilter;
    }

    public void setViews(View recyclerView, View emptyView) {
        mRecyclerViewWeakRef = new WeakReference<>(recyclerView);
        mEmptyViewWeakRef = new WeakReference<>(emptyView);
    }

    public boolean isOrderAscending() {
        return mOrderAscending;
    }

    /**
     * Flips the order, runs the filter again with the saved search, and returns the new order.
     */
    public boolean toggle() {
        mOrderAscending = !mOrderAscending;
        getFilter().filter(null);
        return mOrderAscending;
    }

    public void onChangeAppTypeFilter() {
        getFilter().filter(null);
    }

    private List<AppEntry> getListFilteredByType() {
        // Picks the list to filter without changing either full list, so toggling the order twice
        // restores the original order.
        List<AppEntry> full = isOrderAscending() ? mItemsListFull : mItemsListFullReversed;
        final List<AppEntry> res = new ArrayList<>();
        for (AppEntry entry : full ) {
            // The filter map is looked up for each entry; Boolean.TRUE.equals treats a missing
            // type (null) the same as false, so that entry is hidden.
            Boolean show = AppType.getFilter(mContext).get(entry.getAppType());
            if (Boolean.TRUE.equals(show)) {
                res.add(entry);
            }
        }
        return res;
    }

    private void displayData(List<AppEntry> values) {
        mItems = values;
        // The empty view is shown exactly when no entry passed the filters, and the list is shown
        // otherwise.
        applyVisibility(mEmptyViewWeakRef, mItems.isEmpty());
        applyVisibility(mRecyclerViewWeakRef, !mItems.isEmpty());
        notifyDataSetChanged();
    }

    private void applyVisibility(final WeakReference<View> weakRef, boolean stateShow) {
        View view = (weakRef != null) ? weakRef.get() : null;
        if(view!= null) {
            view.setVisibility(stateShow ? View.VISIBLE : View.GONE);
        }
    }


    @NonNull
    private List<DialogListItem> createDialogData(final AppEntry item) {
        List<DialogListItem> data = new ArrayList<>();
        data.add(new DialogListItem(item, mContext.getString(R.string.context_menu_open_app_run), item.loadIcon(mContext), mRunApp));
        data.add(new DialogListItem(item, mContext.getString(R.string.context_menu_open_app_settings), AppEntry.ICON_SETTING, mShowDetails));
        if(item.isOpenOnMarket()) {
            int resID = MarketsHelper.getMarketStr(item.getAppType());
            data.add(new DialogListItem(item, mContext.getString(resID), AppEntry.ICON_GOOGLE_PLAY, mOpenOnMarket));
        }
        return data;
    }

    private final ItemOnClickAction mRunApp = new ItemOnClickAction() {
        @Override
        public void onItemClick(@NonNull AppEntry item) {
            Utils.launch(mContext, item);
        }
    };

    private final ItemOnClickAction mOpenOnMarket = new ItemOnClickAction() {
        @Override
        public void onItemClick(@NonNull AppEntry item) {
            MarketsHelper.selectAndOpenOnMarket(mContext, item);
        }
    };

    private final ItemOnClickAction mShowDetails = new ItemOnClickAction() {
        @Override
        public void onItemClick(@NonNull AppEntry item) {
            Utils.showInstalledAppDetails(mContext, item);
        }
    };


    private class IndicatorsFilter extends Filter {

        /**
         * Remembers the last non-null constraint so calls that pass null (new data, toggle, type
         * change) run the same search again.
         */
        private String mSearchConstraint;

        @Override
        protected FilterResults performFiltering(@Nullable CharSequence constraint) {
            FilterResults filterResults;
            // An empty string is non-null, so it replaces the saved search and clears it for later
            // null calls.
            if(constraint!= null) {
                mSearchConstraint = constraint.toString();
            }
            String filterStr = (constraint!= null) ? constraint.toString() : mSearchConstraint;
            final List<AppEntry> currentList = getListFilteredByType();
            // A blank or whitespace-only search returns the whole type-filtered list.
            if(TextUtils.isEmpty(filterStr) || filterStr.trim().isEmpty()){
                filterResults = getFilterResults(currentList);
            } else {
                final List<AppEntry> result = new ArrayList<>();
                // Labels are matched case-insensitively against the lowercased text, but the
                // package is matched case-sensitively against the raw text. For example, "Cal"
                // matches the label "Calendar" but not a package containing "calendar".
                String constrEN = filterStr.toLowerCase(Locale.ENGLISH);
                String constrLOC = filterStr.toLowerCase(Locale.getDefault());
                for (AppEntry item : currentList) {
                    String pack = item.getPackage();
                    // A null label becomes "", which never contains a non-blank search string.
                    String labelEN = item.getEnglishLocaleLabel() != null ? item.getEnglishLocaleLabel().toLowerCase(Locale.ENGLISH) : "";
                    String labelLOC = item.getCurrentLocaleLabel() != null ? item.getCurrentLocaleLabel().toLowerCase(Locale.getDefault()) : "";
                    if(pack.contains(filterStr) || labelEN.contains(constrEN) || labelLOC.contains(constrLOC)) {
                        result.add(item);
                    }
                }
                filterResults = getFilterResults(result);
            }
            return filterResults;
        }

        @NonNull
        private FilterResults getFilterResults(List<AppEntry> list) {
            final FilterResults filterResult = new FilterResults();
            filterResult.values = list;
            filterResult.count = list.size();
            return filterResult;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The Filter delivers results here on the main thread, where the shown list and the
            // empty-view state are replaced.
            displayData((List)filterResults.values);
        }
    }
}
