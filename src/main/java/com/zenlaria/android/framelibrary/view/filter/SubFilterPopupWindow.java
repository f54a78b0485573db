/*
 * Shows a full-screen dropdown with one grid of filter choices: one column for types 66 and 99,
 * two for 77 and 88. The adapter wraps the popup's own items list, which setData refills in place
 * before each refresh. Checked flags live on the FilterItem objects, and checkedPos remembers the
 * last checked row so it can be cleared on the next click. Each row click marks that row, reports
 * it with the filter type to the listener and closes the popup; a tap on the backdrop closes it
 * without a selection.
 */
package com.zenlaria.android.framelibrary.view.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.view.recyclerview.adapter.CommonRecyclerAdapter;
import com.zenlaria.android.baselibrary.view.recyclerview.holder.ViewHolder;
import com.zenlaria.android.framelibrary.R;
import com.zenlaria.android.framelibrary.entity.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class SubFilterPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = SubFilterPopupWindow.class.getSimpleName();

    private Context context;

    private LayoutInflater inflater;

    private RecyclerView recyclerView;

    private SubFilterAdapter adapter;

    private List<FilterItem> items = new ArrayList<>();

    private int filterType;

    /**
     * Index of the checked row in items, or -1; for types 88 and 77 it can point at row 0 even
     * when that row is not checked.
     */
    private int checkedPos = -1;

    public interface OnSubFilterSelectedListener {
        void onSelected(FilterItem item, int filterType);
    }

    private OnSubFilterSelectedListener listener;

    /**
     * setData must run first, because initViews picks the layout manager and row layout from
     * filterType and builds the adapter over the filled list.
     */
    public SubFilterPopupWindow(Context context, List<FilterItem> items, int filterType) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        setData(items, filterType);
        initViews();
    }

    private class SubFilterAdapter extends CommonRecyclerAdapter<FilterItem> {

        public SubFilterAdapter(Context context, List<FilterItem> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        public void convert(ViewHolder holder, int position, FilterItem item) {
            // The listener captures filterType as it is at bind time and passes it on as the
            // reported type.
            holder.setOnClickListener(new SubItemClickListener(filterType, item, position));

            TextView title = holder.findView(R.id.tv_filter_view_item);
            title.setText(item.getItemName());

            TextView checkedView = holder.findView(R.id.tv_checked_icon);
            View checkedLineView = null;
            // Here the underline is looked up only for the two-column types 88 and 77.
            if (filterType == 88 || filterType == 77) {
                checkedLineView = holder.findView(R.id.line_checked);
            }

            if (item.isChecked()) {
                title.setTextColor(context.getResources().getColor(R.color.color_f13a3a));
                if (checkedLineView != null) {
                    checkedLineView.setVisibility(View.VISIBLE);
                }
                checkedView.setVisibility(View.VISIBLE);
            } else {
                title.setTextColor(context.getResources().getColor(R.color.color_333333));
                if (checkedLineView != null) {
                    checkedLineView.setVisibility(View.INVISIBLE);
                }
                checkedView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class SubItemClickListener implements View.OnClickListener {
        private int type;
        private FilterItem item;
        private int position;

        public SubItemClickListener(int type, FilterItem item, int position) {
            this.type = type;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clears the previous row first so only one stays checked; clicking the checked row
            // again unchecks it and then checks it again.
            setCheckedPosition(position);
            item.setChecked(true);
            refreshAdapter();

            if (listener != null) {
                listener.onSelected(item, type);
            }

            // Each click closes the popup after the listener has run.
            dismiss();
        }
    }

    /**
     * Example: with checkedPos 2, a click on row 5 unchecks row 2 and stores 5.
     */
    private void setCheckedPosition(int position) {
        if (checkedPos != -1) {
            items.get(checkedPos).setChecked(false);
        }
        checkedPos = position;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_parent) {
            dismiss();
        }
    }

    private void initViews() {
        View rootView = inflater.inflate(R.layout.layout_filter_view_pop2, null);
        RelativeLayout parentLayout = rootView.findViewById(R.id.layout_parent);
        recyclerView = rootView.findViewById(R.id.rv_show_list);

        recyclerView.setLayoutManager(createLayoutManager(filterType));

        parentLayout.setOnClickListener(this);

        refreshAdapter();

        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    // types 66 and 99 use one column, 77 and 88 two columns
    private GridLayoutManager createLayoutManager(int type) {
        // Any type other than these four returns null.
        GridLayoutManager layoutManager = null;
        switch (type) {
            case 66:
            case 99:
                layoutManager = new GridLayoutManager(context, 1);
                break;

            case 77:
            case 88:
                layoutManager = new GridLayoutManager(context, 2);
                break;
        }
        return layoutManager;
    }

    /**
     * Types 88 and 77 fall back to index 0 when nothing is checked, but only the index is set;
     * item 0 is not marked checked. The index is rebuilt from the current items, so none from
     * earlier data stays.
     */
    public void restoreCheckedState() {
        checkedPos = -1;
        for (int i=0; i<items.size(); i++) {
            FilterItem item = items.get(i);
            if (item.isChecked()) {
                checkedPos = i;
                break;
            }
        }
        if (checkedPos == -1 && (filterType == 88 || filterType == 77)) {
            checkedPos = 0;
        }
    }

    /**
     * Copies the references into items, so the caller's list object is not held; an empty list
     * skips the restore.
     */
    private void setData(List<FilterItem> items, int filterType) {
        this.filterType = filterType;

        this.items.clear();
        this.items.addAll(items);
        if (this.items.size() > 0) {
            restoreCheckedState();
        }
    }

    /**
     * Builds the adapter only when none exists, which updateData forces by clearing it when the
     * type changes; otherwise the list changed in place only needs a notify.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SubFilterAdapter(context, items, getItemLayout());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private int getItemLayout() {
        return (filterType == 66 || filterType == 99) ? R.layout.view_filter_view_item_single : R.layout.view_filter_view_item_double;
    }

    public void showBelow(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void setListener(OnSubFilterSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter wraps the same items list, so a refresh is enough to show the new data. Another
     * filter type gets its own column count and row layout.
     */
    public void updateData(List<FilterItem> data, int filterType) {
        // This comparison runs before setData overwrites this.filterType; the new adapter built
        // afterwards reads the new type through getItemLayout.
        if (filterType != this.filterType) {
            recyclerView.setLayoutManager(createLayoutManager(filterType));
            adapter = null;
        }
        setData(data, filterType);
        refreshAdapter();
    }
}
