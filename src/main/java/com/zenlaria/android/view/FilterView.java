/*
 * Shows four filter tabs (type, brand, location, time) in one row and opens a popup below the row
 * when a tab is tapped, using FilterPopupWindow in cascade mode or SubFilterPopupWindow otherwise.
 * Each tab carries an integer tag (99, 88, 77, 66) that selects its cached item list, its stored
 * condition, its request type and its label in every switch below. After a popup opens, a search
 * request for that tab goes out, and FilterRequestCallback rebuilds the tab's cached list in
 * place, puts an "all" entry with the summed count at the top, and pushes the list into the open
 * popup on the main thread. Picks from a popup update the tab label and notify
 * CheckedConditionCallBack, and closing a popup recomputes each tab's highlight from the stored
 * conditions.
 */
package com.zenlaria.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.entity.FilterRequestEntity;
import com.zenlaria.android.framelibrary.constant.CarTypes;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.entity.FilterItem;
import com.zenlaria.android.framelibrary.view.filter.FilterPopupWindow;
import com.zenlaria.android.framelibrary.view.filter.SubFilterPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选框整合成固定布局
 */

public class FilterView extends LinearLayout implements View.OnClickListener {
    /** Tag */
    private static final String TAG = FilterView.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    /** 筛选框 */
    private TextView typeView, brandView, locationView, timeView;
    /** 回调 */
    private CheckedConditionCallBack checkedConditionCallBack;
    /** 筛选种类，请求筛选数据时使用 */
    private int filterKind = 0;
    /** 是否是级联弹窗 */
    private boolean isCascade = false;
    /** 数据源 */
    private List<FilterItem> typeItems, brandItems, locationItems, timeItems;
    /**
     * Current condition per tab; CarTypes.defaultCode means no filter on that tab. These values
     * decide tab highlighting when a popup closes and which rebuilt item is marked checked.
     */
    private String typeCondition = CarTypes.defaultCode, brandCondition = CarTypes.defaultCode,
            locationCondition = CarTypes.defaultCode, timeCondition = CarTypes.defaultCode;
    /**
     * Each field holds the popup last created for its mode; onClick replaces it on every tap, and
     * updatePopupItems and onClick read it to find a showing popup.
     */
    private FilterPopupWindow filterPopupWindow;
    private SubFilterPopupWindow subFilterPopupWindow;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * The four item lists are created once here and then reused; FilterRequestCallback clears and
     * refills the same instances, so a popup built from one sees later contents.
     */
    public FilterView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        this.context = context;
        inflater = LayoutInflater.from(context);
        typeItems = new ArrayList<>();
        brandItems = new ArrayList<>();
        locationItems = new ArrayList<>();
        timeItems = new ArrayList<>();
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false, so the layout is attached only by the addView call at
        // the end.
        rootView = inflater.inflate(R.layout.layout_filter_view, this, false);
        typeView = rootView.findViewById(R.id.tv_item1);
        brandView = rootView.findViewById(R.id.tv_item2);
        locationView = rootView.findViewById(R.id.tv_item3);
        timeView = rootView.findViewById(R.id.tv_item4);

        // These tags are the type codes used everywhere else: onClick reads them back, and the
        // same numbers go to the popups, the listeners, setItemText and the callback interface.
        typeView.setTag(99);
        brandView.setTag(88);
        locationView.setTag(77);
        timeView.setTag(66);

        typeView.setOnClickListener(this);
        brandView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        timeView.setOnClickListener(this);

        addView(rootView);
    }

    /**
     * 设置筛选种类，请求筛选数据时使用
     */
    public void setFilterKind(int kind) {
        // Passed unchanged as the kind argument of every searchAuctions request, so it should be
        // set before the first tab tap.
        this.filterKind = kind;
    }

    /**
     * 默认的类型参数
     */
    public void setTypeDefaultCondition(String typeCondition) {
        // Changes only the stored condition, not the label; the highlight follows on the next
        // popup dismiss and the checked flag on the next rebuild of the type items.
        this.typeCondition = typeCondition;
    }

    /**
     * Read on each tap: it picks the popup class and also which popup must be showing before data
     * is requested.
     */
    public void setCascade(boolean cascade) {
        this.isCascade = cascade;
    }

    /**
     * 重置筛选条件
     */
    public void resetConditions() {
        // Restores all four labels from string resources, removes every highlight and clears every
        // condition back to defaultCode.
        typeView.setText(R.string.text_filter_item1);
        typeView.setSelected(false);
        typeCondition = CarTypes.defaultCode;

        brandView.setText(R.string.text_filter_item2);
        brandView.setSelected(false);
        brandCondition = CarTypes.defaultCode;

        locationView.setText(R.string.text_filter_item3);
        locationView.setSelected(false);
        locationCondition = CarTypes.defaultCode;

        timeView.setText(R.string.text_filter_item4);
        timeView.setSelected(false);
        timeCondition = CarTypes.defaultCode;
    }

    /**
     * 根据type 设置 tabText
     */
    public void setItemText(String text, int type) {
        // Unknown type codes are ignored. The stored condition is not touched, so the next popup
        // dismiss sets this tab's highlight again from that condition.
        switch (type) {
            case 66://时间
                timeView.setText(text);
                timeView.setSelected(true);
                break;
            case 77://位置
                locationView.setText(text);
                locationView.setSelected(true);
                break;
            case 88://品牌
                brandView.setText(text);
                brandView.setSelected(true);
                break;
            case 99://类型
                typeView.setText(text);
                typeView.setSelected(true);
                break;
        }
    }

    /**
     * 更新弹窗数据
     */
    public void updatePopupItems(List<FilterItem> items, int type) {
        // Both popups are checked on their own; a popup that is not showing does not get the data,
        // and the rebuilt list stays only in the cache for the next tap.
        if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
            filterPopupWindow.updateData(items, type);
        }
        if (subFilterPopupWindow != null && subFilterPopupWindow.isShowing()) {
            subFilterPopupWindow.updateData(items, type);
        }
    }

    @Override
    public void onClick(View view) {
        // Unboxes the tag, so only views given an Integer tag in initViews may use this listener.
        int type = (int) view.getTag();
        List<FilterItem> itemList = getItemList(type);
        // The popup opens at once with whatever the cached list holds (empty on first tap) and is
        // refreshed when the response arrives.
        if (isCascade) {
            showCascadePopup(type, itemList);
        } else {
            showListPopup(type, itemList);
        }
        if (checkedConditionCallBack != null) {
            checkedConditionCallBack.onFilterTabClick(type);
        }

        // The request goes out only if the popup for the current mode is showing after the show
        // step; if it was dismissed instead, nothing is fetched.
        if (isCascade) {
            if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
                requestFilterData(type);
            }
        } else {
            if (subFilterPopupWindow != null && subFilterPopupWindow.isShowing()) {
                requestFilterData(type);
            }
        }
    }

    /**
     * An unknown tag gets a new empty list that is not stored, so items written to it are never
     * shown.
     */
    private List<FilterItem> getItemList(int type) {
        List<FilterItem> itemList;
        switch (type) {
            case 66://时间
                itemList = timeItems;
                break;
            case 77://位置
                itemList = locationItems;
                break;
            case 88://品牌
                itemList = brandItems;
                break;
            case 99://类型
                itemList = typeItems;
                break;
            default:
                itemList = new ArrayList<>();
                break;
        }
        return itemList;
    }

    /**
     * A new window is built on every call with the tab's cached list. The branch below either
     * shows it anchored below this view or dismisses it and clears the field.
     */
    private void showCascadePopup(int type, List<FilterItem> itemList) {
        filterPopupWindow = new FilterPopupWindow(context, itemList, type);
        filterPopupWindow.setOnDismissListener(new PopupDismissListener());
        filterPopupWindow.setListener(new CascadeItemListener());
        if (!filterPopupWindow.isShowing()) {
            filterPopupWindow.showBelow(this);
        } else {
            filterPopupWindow.dismiss();
            filterPopupWindow = null;
        }
    }

    private void showListPopup(int type, List<FilterItem> itemList) {
        subFilterPopupWindow = new SubFilterPopupWindow(context, itemList, type);
        subFilterPopupWindow.setOnDismissListener(new PopupDismissListener());
        subFilterPopupWindow.setListener(new ListItemListener());
        if (!subFilterPopupWindow.isShowing()) {
            subFilterPopupWindow.showBelow(this);
        } else {
            subFilterPopupWindow.dismiss();
            subFilterPopupWindow = null;
        }
    }

    /**
     * The callback is created first, but the request is sent only for the four known tags;
     * getFilterType returns -1 for any other.
     */
    private void requestFilterData(int type) {
        int filterType = getFilterType(type);
        FilterRequestCallback callback = new FilterRequestCallback(type);
        if (filterType != -1) {
            AppApi.searchAuctions(context, filterKind, filterType, callback);
        }
    }

    /**
     * Maps a tab tag to the request type, e.g. location tag 77 gives 2 and time tag 66 gives 3.
     */
    private int getFilterType(int type) {
        int filterType = -1;
        switch (type) {
            case 66://时间
                filterType = 3;
                break;
            case 77://位置
                filterType = 2;
                break;
            case 88://品牌
                filterType = 1;
                break;
            case 99://类型
                filterType = 0;
                break;
        }
        return filterType;
    }


    private class CascadeItemListener implements FilterPopupWindow.OnFilterSelectedListener {

        @Override
        public void onFilterSelected(FilterItem item, int type) {
            // Cascade picks update only the label; the stored condition fields stay unchanged, so
            // the highlight set on dismiss reflects the earlier conditions.
            if (type == 99) {//类型
                typeView.setText(item.getShowTitleName());
            } else if (type == 88) {//品牌
                brandView.setText(item.getShowTitleName());
            } else if (type == 77) {//位置
                locationView.setText(item.getShowTitleName());
            } else if (type == 66) {//时间
                timeView.setText(item.getShowTitleName());
            }

            if (checkedConditionCallBack != null) {
                checkedConditionCallBack.onFilterItemChecked(item, type);
            }
        }
    }

    private class ListItemListener implements SubFilterPopupWindow.OnSubFilterSelectedListener {

        @Override
        public void onSelected(FilterItem item, int type) {
            // List picks store the item's filter condition as well as its label, so the dismiss
            // handler will highlight this tab unless the pick was the default "all" entry.
            if (type == 99) {//类型
                typeView.setText(item.getShowTitleName());
                typeCondition = item.getFilterCondition();
            } else if (type == 88) {//品牌
                brandView.setText(item.getShowTitleName());
                brandCondition = item.getFilterCondition();
            } else if (type == 77) {//位置
                locationView.setText(item.getShowTitleName());
                locationCondition = item.getFilterCondition();
            } else if (type == 66) {//时间
                timeView.setText(item.getShowTitleName());
                timeCondition = item.getFilterCondition();
            }
            if (checkedConditionCallBack != null) {
                checkedConditionCallBack.onFilterItemChecked(item, type);
            }
        }
    }

    /**
     * 筛选窗关闭监听回调
     */
    private class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Each tab is highlighted exactly when its condition differs from defaultCode, e.g. a
            // stored city condition lights the location tab, while defaultCode clears it.
            if (CarTypes.defaultCode.equals(typeCondition)) {
                typeView.setSelected(false);
            } else {
                typeView.setSelected(true);
            }
            if (CarTypes.defaultCode.equals(brandCondition)) {
                brandView.setSelected(false);
            } else {
                brandView.setSelected(true);
            }
            if (CarTypes.defaultCode.equals(locationCondition)) {
                locationView.setSelected(false);
            } else {
                locationView.setSelected(true);
            }
            if (CarTypes.defaultCode.equals(timeCondition)) {
                timeView.setSelected(false);
            } else {
                timeView.setSelected(true);
            }
        }
    }

    /**
     * Remembers the tag of the tab that made the request so the response is routed to that tab's
     * list and builders.
     */
    private class FilterRequestCallback extends ResultCallback<FilterRequestEntity> {
        private int type;

        public FilterRequestCallback(int type) {
            this.type = type;
        }

        public void handleResult(FilterRequestEntity entity) {
            // The base class's onDataCached is an empty hook.
            super.onDataCached(entity);
            if (entity != null){
                List<FilterRequestEntity.ListBean> list = entity.getList();
                // A null entity or an empty list leaves the cached items and any open popup as
                // they were.
                if (list != null && list.size() > 0) {
                    final List<FilterItem> itemList = getItemList(type);
                    // Clearing and refilling the cached list, instead of replacing it, keeps any
                    // popup built from this list holding the same object.
                    itemList.clear();
                    // Total of all bean counts for the "all" entry; beans with counts 4 and 6 give
                    // an entry labelled with 10.
                    int count = 0;
                    for (FilterRequestEntity.ListBean bean : list) {
                        count += bean.getCount();
                        FilterItem item = createItem(type, bean);
                        if (item != null) {
                            itemList.add(item);
                        }
                    }
                    FilterItem item = createDefaultItem(type, count);
                    if (item != null) {
                        // Inserted at index 0 so the "all" entry comes before the server items.
                        itemList.add(0, item);
                    }
                    // The response is handled on the request thread, so the popup update is posted
                    // to the main thread.
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            updatePopupItems(itemList, type);
                        }
                    });

                }
            }
        }

        /**
         * Each successful response arrives here on the request thread and goes to handleResult.
         */
        @Override
        public void onDataCached(FilterRequestEntity data) {
            handleResult(data);
        }
    }

    /**
     * Returns null for an unknown tag, and handleResult then adds no "all" entry.
     */
    private FilterItem createDefaultItem(int type, int count) {
        FilterItem item = null;
        switch (type) {
            case 66://时间
                item = createTimeDefaultItem(count, timeCondition);
                break;
            case 77://位置
                item = createLocationDefaultItem(count, locationCondition);
                break;
            case 88://品牌
                item = createBrandDefaultItem(count, brandCondition);
                break;
            case 99://类型
                item = createTypeDefaultItem(count, typeCondition);
                break;
        }
        return item;
    }

    /**
     * The "all" entry carries defaultCode as its condition and is checked only when the tab's
     * current condition is defaultCode, so picking it clears the filter in list mode.
     */
    private FilterItem createTimeDefaultItem(int count, String condition) {
        boolean selected = false;
        if (CarTypes.defaultCode.equals(condition)) {
            selected = true;
        }
        FilterItem filterItem = new FilterItem.Builder().setName("全部（" + count + "）")
                .setShowTitle("时间").setItemCount(count).setChecked(selected)
                .setFilterCondition(CarTypes.defaultCode).build();
        return filterItem;
    }

    /**
     * Same as the time default, with the nationwide label and location title; checked when no city
     * is selected.
     */
    private FilterItem createLocationDefaultItem(int count, String condition) {
        boolean selected = false;
        if (CarTypes.defaultCode.equals(condition)) {
            selected = true;
        }
        FilterItem filterItem = new FilterItem.Builder().setName("全国（" + count + "）")
                .setShowTitle("所在地").setItemCount(count).setChecked(selected)
                .setFilterCondition(CarTypes.defaultCode).build();
        return filterItem;
    }

    /**
     * Same pattern for brands: checked when the brand condition is still defaultCode.
     */
    private FilterItem createBrandDefaultItem(int count, String condition) {
        boolean selected = false;
        if (CarTypes.defaultCode.equals(condition)) {
            selected = true;
        }
        FilterItem filterItem = new FilterItem.Builder().setName("全部（" + count + "）")
                .setShowTitle("品牌").setItemCount(count).setChecked(selected)
                .setFilterCondition(CarTypes.defaultCode).build();
        return filterItem;
    }

    /**
     * Same pattern for types; setTypeDefaultCondition can make this entry start unchecked.
     */
    private FilterItem createTypeDefaultItem(int count, String condition) {
        boolean selected = false;
        if (CarTypes.defaultCode.equals(condition)) {
            selected = true;
        }
        FilterItem filterItem = new FilterItem.Builder().setName("全部类型（" + count + "）")
                .setShowTitle("类型").setItemCount(count).setChecked(selected)
                .setFilterCondition(CarTypes.defaultCode).build();
        return filterItem;
    }

    /**
     * Builds one item from a response bean using the tab's own builder and current condition; an
     * unknown tag yields null and the bean is skipped.
     */
    private FilterItem createItem(int type, FilterRequestEntity.ListBean bean) {
        FilterItem item = null;
        switch (type) {
            case 66://时间
                item = createDayItem(bean, timeCondition);
                break;
            case 77://位置
                item = createCityItem(bean, locationCondition);
                break;
            case 88://品牌
                item = createCarBrandItem(bean, brandCondition);
                break;
            case 99://类型
                item = createGoodsTypeItem(bean, typeCondition);
                break;
        }
        return item;
    }

    /**
     * The day label carries no count, unlike the other builders; the condition is the bean's mid
     * turned into text, compared with the stored time condition for the checked flag.
     */
    private FilterItem createDayItem(FilterRequestEntity.ListBean bean, String condition) {
        String name = bean.getDaystr();
        String showTitle = bean.getDaystr();
        String filterCondition = bean.getMid() + "";
        boolean selected = filterCondition.equals(condition);
        FilterItem item = new FilterItem.Builder().setName(name).setShowTitle(showTitle)
                .setItemCount(bean.getCount()).setChecked(selected).setFilterCondition(filterCondition).build();
        return item;
    }

    /**
     * The city name is both the condition and the title, and the label adds the count in
     * full-width parentheses.
     */
    private FilterItem createCityItem(FilterRequestEntity.ListBean bean, String condition) {
        String name = bean.getCity() + "（" + bean.getCount() + "）";
        String showTitle = bean.getCity();
        boolean selected = bean.getCity().equals(condition);
        String filterCondition = bean.getCity();
        FilterItem item = new FilterItem.Builder().setName(name).setShowTitle(showTitle)
                .setItemCount(bean.getCount()).setChecked(selected).setFilterCondition(filterCondition).build();
        return item;
    }

    /**
     * The condition is the brand id as text, while the label and title come from the bean's name.
     */
    private FilterItem createCarBrandItem(FilterRequestEntity.ListBean bean, String condition) {
        String filterCondition = bean.getCarBrand() + "";
        boolean selected = filterCondition.equals(condition);
        String name = bean.getName() + "（" + bean.getCount() + "）";
        String showTitle = bean.getName();
        FilterItem item = new FilterItem.Builder().setName(name).setShowTitle(showTitle)
                .setItemCount(bean.getCount()).setChecked(selected).setFilterCondition(filterCondition).build();
        return item;
    }

    /**
     * The goods type code is the condition, and its display name is looked up through CarTypes for
     * both label and title.
     */
    private FilterItem createGoodsTypeItem(FilterRequestEntity.ListBean bean, String condition) {
        String name = CarTypes.getCarTypeName(bean.getGoodsType()) + "（" + bean.getCount() + "）";
        String showTitle = CarTypes.getCarTypeName(bean.getGoodsType());
        String filterCondition = bean.getGoodsType();
        boolean selected = filterCondition.equals(condition);
        FilterItem item = new FilterItem.Builder().setName(name).setShowTitle(showTitle)
                .setItemCount(bean.getCount()).setChecked(selected).setFilterCondition(filterCondition).build();
        return item;
    }


    /**
     * Optional; every call site checks for null, so without a listener taps and picks only update
     * this view.
     */
    public void setCheckedConditionCallBack(CheckedConditionCallBack callBack) {
        this.checkedConditionCallBack = callBack;
    }

    /**
     * onFilterTabClick fires on each tab tap after the popup step, and onFilterItemChecked fires
     * from both popup listeners with the tab's tag code as type.
     */
    public interface CheckedConditionCallBack {

        /**
         * 选中筛选项后回调
         */
        void onFilterItemChecked(FilterItem filterItem, int type);

        /**
         * 点击筛选框后回调
         */
        void onFilterTabClick(int type);
    }
}
