/*
 * Shows a full-screen dropdown of filter choices with a primary list and, for filter types other
 * than 99 and 66, a secondary list filled from the checked primary item's details. Both adapters
 * wrap the popup's own lists, which are changed in place and then refreshed. Checked flags live on
 * the FilterItem objects, and three indices remember which primary and secondary rows are checked
 * so the old ones can be cleared on the next click. A click reports the chosen item to the
 * listener and closes the popup: for types 99 and 66 on any row, otherwise only on a secondary
 * row.
 */
package com.zenlaria.android.framelibrary.view.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.view.recyclerview.adapter.CommonRecyclerAdapter;
import com.zenlaria.android.baselibrary.view.recyclerview.holder.ViewHolder;
import com.zenlaria.android.framelibrary.R;
import com.zenlaria.android.framelibrary.entity.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件弹出框 popupwindow
 */
public class FilterPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = FilterPopupWindow.class.getSimpleName();

    private Context context;

    private LayoutInflater inflater;

    private View rootView;
    private RelativeLayout parentLayout;
    private LinearLayout listLayout;
    private RecyclerView primaryList;
    private RecyclerView secondaryList;

    private FilterAdapter primaryAdapter;
    private FilterAdapter secondaryAdapter;

    private List<FilterItem> primaryItems = new ArrayList<>();
    private List<FilterItem> secondaryItems = new ArrayList<>();

    /**
     * Selects the mode: 99 and 66 use one list with single rows, other values add the secondary
     * list and use double rows.
     */
    private int filterType;

    /**
     * Index of the checked primary row, or -1 when none is checked.
     */
    private int primaryCheckedPos = -1;
    /**
     * Primary index that the checked secondary row belongs to; it is kept apart from
     * primaryCheckedPos because picking another primary does not clear the old secondary check.
     */
    private int selectedPrimaryPos = -1;
    /**
     * Index of the checked secondary row within that primary's details list, or -1.
     */
    private int selectedSecondaryPos = -1;

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterItem selectedItem, int filterType);
    }

    private OnFilterSelectedListener listener;

    /**
     * Data is loaded before the views exist; initViews then builds the adapters over the lists
     * that setData filled, so this order must stay.
     */
    public FilterPopupWindow(Context context, List<FilterItem> items, int filterType) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        setData(items, filterType);
        initViews();
    }

    /**
     * Binds both lists; the type passed in tells each row's click listener which list the row
     * belongs to.
     */
    private class FilterAdapter extends CommonRecyclerAdapter<FilterItem> {
        // 17 for the primary list, 34 for the secondary list
        private int type;

        public FilterAdapter(Context context, List<FilterItem> data, int layoutResId, int type) {
            super(context, data, layoutResId);
            this.type = type;
        }

        @Override
        public void convert(ViewHolder holder, int position, FilterItem item) {
            // A fresh listener is made on each bind, so it captures the row's current item and
            // position.
            holder.setOnClickListener(new ItemClickListener(item, position, type));

            TextView title = holder.findView(R.id.tv_filter_view_item);
            title.setText(item.getItemName());

            TextView checkedView = holder.findView(R.id.tv_checked_icon);
            View checkedLineView = null;
            // Only single-mode rows look up the underline view; in two-level mode it stays null
            // and is skipped below.
            if (filterType == 99 || filterType == 66) {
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

    private class ItemClickListener implements View.OnClickListener {
        private FilterItem item;
        private int position;
        private int type;

        public ItemClickListener(FilterItem item, int position, int type) {
            this.item = item;
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // The previously checked row is cleared before this item is marked, otherwise two rows
            // of the same list would show as checked.
            updateCheckedState(type, position);

            item.setChecked(true);
            if (type == 17) {
                refreshPrimary();
                // Secondary items are reloaded when the new primary has details; otherwise the
                // old primary's secondary rows are cleared.
                if (item.isHasDetailsList()) {
                    // The old primary was unchecked above, so loadSecondaryItems finds this item
                    // as the first checked one and copies its details.
                    loadSecondaryItems(primaryItems, filterType);
                } else {
                    secondaryItems.clear();
                }
                refreshSecondary();
            } else if (type == 34) {
                refreshSecondary();
            }

            // In two-level mode a primary click only swaps the secondary rows and leaves the popup
            // open.
            if (shouldDismiss(type)) {
                if (listener != null) listener.onFilterSelected(item, filterType);
                dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the backdrop layout is registered with this listener, so a tap outside the lists
        // closes the popup without a selection.
        if (v.getId() == R.id.layout_parent) {
            dismiss();
        }
    }

    /**
     * Example: with primary 2 checked and secondary 1 of primary 0 checked earlier, a click on
     * secondary row 3 unchecks details row 1 of primary 0, then records 2 and 3. The look-up goes
     * through primaryItems, so it reaches the old row even after the visible secondary list was
     * reloaded.
     */
    private void updateCheckedState(int type, int position) {
        if (type == 17) {
            if (primaryCheckedPos != -1) {
                primaryItems.get(primaryCheckedPos).setChecked(false);
            }
            primaryCheckedPos = position;
        } else if (type == 34) {
            if (selectedPrimaryPos != -1) {
                primaryItems.get(selectedPrimaryPos).getDetailsList().get(selectedSecondaryPos).setChecked(false);
            }
            selectedPrimaryPos = primaryCheckedPos;
            selectedSecondaryPos = position;
        }
    }

    /**
     * True for every click in single-list mode, and only for secondary clicks otherwise.
     */
    private boolean shouldDismiss(int type) {
        return filterType == 99 || filterType == 66 || type == 34;
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_filter_view_pop, null);
        parentLayout = rootView.findViewById(R.id.layout_parent);
        listLayout = rootView.findViewById(R.id.layout_list);
        primaryList = rootView.findViewById(R.id.rv_show_list1);
        secondaryList = rootView.findViewById(R.id.rv_show_list2);
        primaryList.setLayoutManager(new LinearLayoutManager(context));
        secondaryList.setLayoutManager(new LinearLayoutManager(context));
        // Hidden at first; refreshSecondary below shows it for the two-level types.
        secondaryList.setVisibility(View.GONE);
        parentLayout.setOnClickListener(this);

        refreshPrimary();
        refreshSecondary();

        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // An empty background drawable, together with the outside-touch and focus flags, lets
        // outside taps and the back key close the window.
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Rebuilds the indices from the checked flags in the data. Types 88 and 77 fall back to
     * primary 0, which matches loadSecondaryItems showing item 0's details when nothing is
     * checked. The indices are cleared first, so none from an earlier data set stays.
     */
    public void restoreCheckedState() {
        primaryCheckedPos = -1;
        selectedPrimaryPos = -1;
        selectedSecondaryPos = -1;
        // The first checked primary wins; any later checked ones are ignored.
        for (int i=0; i<primaryItems.size(); i++) {
            FilterItem item = primaryItems.get(i);
            if (item.isChecked()) {
                primaryCheckedPos = i;
                break;
            }
        }
        if (primaryCheckedPos == -1 && (filterType == 88 || filterType == 77)) {
            primaryCheckedPos = 0;
        }
        // A checked secondary row is recorded under primaryCheckedPos, whose details
        // loadSecondaryItems has just copied in.
        for (int i=0; i<secondaryItems.size(); i++) {
            FilterItem item = secondaryItems.get(i);
            if (item.isChecked()) {
                selectedPrimaryPos = primaryCheckedPos;
                selectedSecondaryPos = i;
                break;
            }
        }
    }

    /**
     * Copies the references into primaryItems, so the caller's list object is not held, though the
     * FilterItem objects are shared. An empty list skips the secondary load and the index restore.
     */
    private void setData(List<FilterItem> items, int filterType) {
        this.filterType = filterType;

        primaryItems.clear();
        primaryItems.addAll(items);
        if (primaryItems.size() > 0) {
            loadSecondaryItems(items, filterType);
            restoreCheckedState();
        }
    }

    /**
     * Creates the adapter once over primaryItems; later calls only notify, because the list is
     * changed in place. The row layout is chosen at that first creation.
     */
    private void refreshPrimary() {
        if (primaryAdapter == null) {
            primaryAdapter = new FilterAdapter(context, primaryItems, getItemLayout(), 17);
            primaryList.setAdapter(primaryAdapter);
        } else {
            primaryAdapter.notifyDataSetChanged();
        }
    }

    private void loadSecondaryItems(List<FilterItem> items, int filterType) {
        // types 99 and 66 have no secondary list
        if (filterType == 99 || filterType == 66) {
            return;
        }

        // secondaryItems holds the checked item's details, or item 0's when none is checked.
        secondaryItems.clear();
        // Items are added by reference, so checking a secondary row also checks the same object
        // inside its primary's details list.
        for (int i=0, len=items.size(); i<len; i++) {
            if (items.get(i).isChecked()) {
                secondaryItems.addAll(items.get(i).getDetailsList());
                break;
            }
        }
        // Example: primaries A, B and C with none checked give A's details.
        if (secondaryItems.size() == 0) {
            secondaryItems.addAll(items.get(0).getDetailsList());
        }
    }

    /**
     * Works like refreshPrimary for the secondary list, and also sets that list's visibility by
     * filter type.
     */
    private void refreshSecondary() {
        if (filterType == 99 || filterType == 66) {
            secondaryList.setVisibility(View.GONE);
        } else {
            secondaryList.setVisibility(View.VISIBLE);
            if (secondaryAdapter == null) {
                secondaryAdapter = new FilterAdapter(context, secondaryItems, getItemLayout(), 34);
                secondaryList.setAdapter(secondaryAdapter);
            } else {
                secondaryAdapter.notifyDataSetChanged();
            }
        }
    }

    private int getItemLayout() {
        return (filterType == 99 || filterType == 66) ? R.layout.view_filter_view_item_single : R.layout.view_filter_view_item_double;
    }

    public void showBelow(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads the data and redraws both lists; the adapters keep wrapping the same list objects.
     */
    public void updateData(List<FilterItem> data, int filterType) {
        setData(data, filterType);
        refreshPrimary();
        refreshSecondary();
    }
}
