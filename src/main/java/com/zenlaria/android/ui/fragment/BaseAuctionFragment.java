/*
 * Builds a pull-to-refresh auction list whose first page, refreshes and later pages all come from
 * AppApi.getAuctionList with the same filter kind, four filter slots, filtered flag and focus
 * type. Each request gets a fresh AuctionDataCallback that records whether it is a first load, a
 * refresh or a load-more. That choice decides whether returned rows replace dataList, are appended
 * to it, or leave the no-data row showing. The shared page counter is overwritten by the page
 * index the server returns and then advanced after rows are applied, so the next load-more asks
 * for the following page. initData does nothing unless initViews has already found the recycler
 * view.
 */
package com.zenlaria.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.utils.ImageLoader;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.TimeUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.CommonRecyclerAdapter;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.ItemTypeResolver;
import com.zenlaria.android.baselibrary.view.recyclerview.divider.DividerItemDecoration;
import com.zenlaria.android.baselibrary.view.recyclerview.holder.ViewHolder;
import com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh.PullToRefreshRecyclerView;
import com.zenlaria.android.entity.DetailsEntity;
import com.zenlaria.android.entity.MainPageEntity;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.constant.CarTypes;
import com.zenlaria.android.framelibrary.base.FrameBaseFragment;
import com.zenlaria.android.framelibrary.entity.FilterItem;
import com.zenlaria.android.framelibrary.view.refresh.LoadMoreFooter;
import com.zenlaria.android.framelibrary.view.refresh.RefreshHeader;
import com.zenlaria.android.ui.activity.DetailsActivity;
import com.zenlaria.android.view.ConcernView;
import com.zenlaria.android.view.FilterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared auction list screen. Subclasses choose the focus type, the filter kind, the layout (0
 * means the default) and the start page.
 */
public abstract class BaseAuctionFragment extends FrameBaseFragment {
    private final static String TAG = BaseAuctionFragment.class.getSimpleName();
    /**
     * This list's own page counter, so two lists open at once page independently.
     */
    protected int page = 1;
    /**
     * Rows behind the adapter. initList creates it holding a single no-data row. A first load
     * replaces its contents, load-more appends to it, and focus changes edit its beans in place.
     */
    private List<MainPageEntity.AuctionListBean> dataList;

    protected PullToRefreshRecyclerView recyclerView;
    private AuctionAdapter adapter;
    /**
     * Footer whose visibility and end-of-list state are switched by showEmptyState, appendList and
     * each non-null response.
     */
    private LoadMoreFooter loadMoreHelper;

    protected FilterView filterView;
    protected View filterBottomView;
    /**
     * Sent as "1" once the user has picked any filter condition, and back to "0" when loadData
     * clears the conditions.
     */
    private String isFiltered = "0";
    /**
     * These four slots are sent with every list request. Each starts at CarTypes.defaultCode and
     * is set by the filter tab with the matching index in FilterCallback; the goods-type slot can
     * also be set by loadByCondition.
     */
    private String filterGoodsType = CarTypes.defaultCode;
    private String filterCarBrand = CarTypes.defaultCode;
    private String filterCity = CarTypes.defaultCode;
    private String filterMid = CarTypes.defaultCode;

    /**
     * Returning false hides both the filter bar and the view below it, but the filter callback and
     * filter kind are still set on it.
     */
    protected boolean isFilterVisible(){
        return true;
    }

    /**
     * Passed unchanged as the focus-type argument of every list request; the filter kind is also
     * handed to the FilterView.
     */
    protected abstract int getFocusType();
    protected abstract int getFilterKind();
    /**
     * A value of 0 selects the shared layout in getLayoutId.
     */
    protected abstract int getCustomLayoutId();
    /**
     * Read only in initViews; loadData, refreshes, filter picks and loadByCondition all reset page
     * to 1 before requesting.
     */
    protected abstract int getStartPage();

    @Override
    protected int getLayoutId() {
        // A custom layout must still contain rv_auction_list, or findViewById returns null,
        // recyclerView stays null and initData loads nothing.
        if (getCustomLayoutId() == 0) {
            return R.layout.fragment_base_auction_list;
        } else {
            return getCustomLayoutId();
        }
    }

    @Override
    protected void initData() {
        if (recyclerView != null) {
            loadData();
            initList();
        }
    }

    /**
     * Marks every row whose pid matches as focused or unfocused, leaves other rows unchanged, then
     * redraws the whole list. An empty list returns before the redraw.
     */
    protected void updateFocus(int pid,boolean focus){
        if(dataList.size()==0)return;
        for(MainPageEntity.AuctionListBean bean:dataList){
            if(bean.getPid()==pid){
                if(focus){
                    bean.setFocus(MainPageEntity.AuctionListBean.TYPE_FOCUSED);
                }else{
                    bean.setFocus(MainPageEntity.AuctionListBean.TYPE_UNFOCUSED);
                }

            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets only the local slots; loadData also clears the FilterView selections and the filtered
     * flag.
     */
    protected void resetFilterConditions(){
        filterGoodsType = CarTypes.defaultCode;
        filterCarBrand = CarTypes.defaultCode;
        filterCity = CarTypes.defaultCode;
        filterMid = CarTypes.defaultCode;
    }

    protected boolean isCsaDetails(){
        return false;
    }

    /**
     * Starts a first load from page 1. The filter slots, view selections and flag are cleared only
     * when a filter view exists. Without one, isFiltered and the slots keep values set earlier by
     * loadByCondition.
     */
    protected void loadData() {
        if (this.recyclerView != null) {
            if (this.filterView != null) {
                resetFilterConditions();
                this.filterView.resetConditions();
                isFiltered = "0";
            }
            page = 1;
            // The (false, false) callback marks a first load, so applyList replaces dataList with
            // the result.
            AppApi.getAuctionList(activity,getFilterKind(),isFiltered,page,filterGoodsType,filterCarBrand,filterCity,filterMid,getFocusType(),new AuctionDataCallback(false, false));
        }

    }

    @Override
    protected void initViews(View containerView) {
        recyclerView = containerView.findViewById(R.id.rv_auction_list);

        filterView = containerView.findViewById(R.id.layout_auction_filter);
        filterBottomView = containerView.findViewById(R.id.view_filter_bottom);

        // Overridden by a reset to 1 on every load path; it only matters for a load-more issued
        // before any response arrives.
        page = getStartPage();

        LogUtils.logError(TAG,"=========mFilterView========>"+filterView);

        // filterView can be missing from a custom layout. When it is present, filterBottomView is
        // dereferenced too, so a layout with the filter must also include view_filter_bottom.
        if (filterView != null) {
            if(isFilterVisible()){
                filterView.setVisibility(View.VISIBLE);
                filterBottomView.setVisibility(View.VISIBLE);
            }else{
                filterView.setVisibility(View.GONE);
                filterBottomView.setVisibility(View.GONE);
            }
            filterView.setCheckedConditionCallBack(new FilterCallback());
            filterView.setFilterKind(getFilterKind());
            filterView.setCascade(false);
        }
    }

    /**
     * Each pick stores its condition in the slot chosen by tab index: 99 goods type, 88 car brand,
     * 77 city, 66 mid. The other slots keep their values, and the list reloads from page 1 as a
     * first load. Any other index changes no slot but still marks the list filtered and reloads.
     */
    private class FilterCallback implements FilterView.CheckedConditionCallBack{

        @Override
        public void onFilterItemChecked(FilterItem item, int filterTabIndex) {
            String cid = item.getFilterCondition();
            LogUtils.logError(TAG,"选择的条件是"+cid);
            switch (filterTabIndex){
                case 99:
                    filterGoodsType = item.getFilterCondition();
                    break;
                case 88:
                    filterCarBrand = item.getFilterCondition();
                    break;
                case 77:
                    filterCity = item.getFilterCondition();
                    break;
                case 66:
                    filterMid = item.getFilterCondition();
                    break;
            }
            isFiltered = "1";
            page = 1;
            AppApi.getAuctionList(activity,getFilterKind(),isFiltered,page,filterGoodsType,filterCarBrand,filterCity,filterMid,getFocusType(),new AuctionDataCallback(false, false));
        }

        @Override
        public void onFilterTabClick(int filterTab) {

        }
    }

    /**
     * Sets only the first filter slot and marks the list as filtered, so refresh and load-more
     * send the same flag as this first page.
     */
    protected void loadByCondition(String condition){
        if (this.recyclerView != null) {
            // The other three slots keep any earlier picks and are sent along with this condition.
            filterGoodsType = condition;
            isFiltered = "1";
            page = 1;
            AppApi.getAuctionList(activity,getFilterKind(),isFiltered,page,filterGoodsType,filterCarBrand,filterCity,filterMid,getFocusType(),new AuctionDataCallback(false, false));
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.logError(TAG, "============onHiddenChanged()===========>" + hidden);
        // Becoming visible again reloads from page 1, and loadData also clears any filter picks.
        if (!hidden) {
            loadData();
        }
    }

    /**
     * The list starts with one no-data row so the empty message shows until the first response.
     * RefreshListener handles both pull-to-refresh and load-more through the one listener.
     */
    private void initList() {
        dataList = new ArrayList<>();
        MainPageEntity.AuctionListBean noDataItem = new MainPageEntity.AuctionListBean();
        noDataItem.setItemType(MainPageEntity.AuctionListBean.ITEM_TYPE_NO_DATA);
        noDataItem.setNoDataShowText(getResources().getString(R.string.tip_request_data_null));
        dataList.add(noDataItem);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AuctionAdapter(activity, dataList, new ItemTypeProvider());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(1, activity,0,R.drawable.shape_divider_recycler_view_default));
        recyclerView.setRefreshEnable(true);
        recyclerView.setLoadEnable(true);
        recyclerView.setRefreshView(new RefreshHeader());

        loadMoreHelper = new LoadMoreFooter();
        recyclerView.setLoadView(loadMoreHelper);
        recyclerView.setOnLoadMoreListener(new RefreshListener());
    }

    /**
     * Stops paging by disabling load-more and hiding the footer. The no-data row is added only
     * when dataList is empty, so with rows present the rows stay and no redraw is issued.
     */
    private void showEmptyState(){
        recyclerView.setLoadEnable(false);
        loadMoreHelper.setFooterVisible(false);
        if (dataList.size() == 0) {
            MainPageEntity.AuctionListBean noDataItem = new MainPageEntity.AuctionListBean();
            noDataItem.setItemType(MainPageEntity.AuctionListBean.ITEM_TYPE_NO_DATA);
            noDataItem.setNoDataShowText(getResources().getString(R.string.tip_request_data_null));
            dataList.add(noDataItem);
            adapter.notifyDataSetChanged();
        }
    }

    private class RefreshListener implements PullToRefreshRecyclerView.OnRefreshLoadListener {
        @Override
        public void onRefresh() {
            LogUtils.logError(TAG, "下拉刷新");
            // Page 1 with the current filters; because the server will report page index 1,
            // appendList clears the old rows before adding the new ones.
            page = 1;
            AppApi.getAuctionList(activity,getFilterKind(),isFiltered,page,filterGoodsType,filterCarBrand,filterCity,filterMid,getFocusType(),new AuctionDataCallback(true, false));
        }

        @Override
        public void onLoadMore() {
            LogUtils.logError(TAG, "上拉加载");

            // The same filtered flag as the first page, so later pages come from the same query.
            AppApi.getAuctionList(activity,getFilterKind(),isFiltered,page,filterGoodsType,filterCarBrand,filterCity,filterMid,getFocusType(),new AuctionDataCallback(false, true));

        }
    }

    /**
     * The two flags are fixed at construction. Both false means a first load, refresh is true for
     * pull-to-refresh, and loadMore is true for paging.
     */
    private class AuctionDataCallback extends ResultCallback<MainPageEntity> {
        private boolean isRefresh = false;
        private boolean isLoadMore = false;

        public AuctionDataCallback(boolean refresh, boolean loadMore) {
            this.isRefresh = refresh;
            this.isLoadMore = loadMore;
        }

        /**
         * Handles first loads only. It replaces dataList, or shows the empty state, then advances
         * page even when nothing arrived, and returns true. For example, server page index 1 with
         * 10 rows leaves 10 rows and page 2. Refresh and load-more get false and fall through to
         * appendList.
         */
        private boolean applyList(List<MainPageEntity.AuctionListBean> list){
            if (!isLoadMore && !isRefresh) { //初次获取
                dataList.clear();
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    showEmptyState();
                }
                page++;
                return true;
            }else{
                return false;
            }
        }

        /**
         * For a refresh or load-more, a non-empty result is added and page advances; a server page
         * index of 1 clears old rows first. For example, load-more with page index 3 and 10 rows
         * appends them and sets page to 4. An empty load-more does not advance page, so the next
         * load-more asks for the same page again.
         */
        private void appendList(List<MainPageEntity.AuctionListBean> list){
            if(list!=null && list.size()>0){
                if (page == 1) {
                    dataList.clear();
                }
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                page++;
            }else if(isLoadMore){
                // End of list is flagged on the footer only when rows are already shown; the toast
                // appears either way.
                if(dataList.size()>0){
                    loadMoreHelper.setEndOfList(true);
                }else{
                    loadMoreHelper.setEndOfList(false);
                }
                ToastUtils.showShortResource(activity, R.string.text_load_no_data);
            }else{
                // An empty page 1 from a refresh replaces the old rows with the no-data row.
                dataList.clear();
                showEmptyState();
            }
        }
        @Override
        public void onDataLoaded(MainPageEntity auctionData) {
            super.onDataLoaded(auctionData);
            // Each non-null response re-enables load-more and resets the footer, undoing an
            // earlier showEmptyState or end-of-list before the new rows are applied.
            if (auctionData != null) {
                recyclerView.setLoadEnable(true);
                loadMoreHelper.setFooterVisible(true);
                loadMoreHelper.resetText();
                loadMoreHelper.setEndOfList(false);
                // Paging follows the index the server reports, not the page that was requested.
                page = auctionData.getPageIndex();
                List<MainPageEntity.AuctionListBean> list = auctionData.getAuctionList();

                // First loads return here and skip the loadComplete and refreshComplete calls
                // below.
                if(applyList(list)){
                    return;
                }
                appendList(list);
            } else {
                // With a null response, the no-data row can appear only while the local counter is
                // 1; later pages keep their rows.
                if (page == 1) {
                    showEmptyState();
                }
            }
            recyclerView.loadComplete();
            recyclerView.refreshComplete();
        }

        @Override
        public void onFail(String errorCode, String errorMsg) {
            super.onFail(errorCode, errorMsg);
            // A failed refresh or load-more only stops the indicators and keeps the current rows.
            // A failed first load does not clear dataList, so showEmptyState adds the no-data row
            // only if the list was already empty.
            if(isRefresh || isLoadMore){
                recyclerView.refreshComplete();
                recyclerView.loadComplete();
                return;
            }
            showEmptyState();
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            super.onError(errorCode, errorMsg);
            // Same handling as onFail: refresh and load-more just stop the indicators, and a first
            // load falls through to showEmptyState.
            if(isRefresh || isLoadMore){
                recyclerView.refreshComplete();
                recyclerView.loadComplete();
                return;
            }
            showEmptyState();
        }
    }

    private class AuctionAdapter extends CommonRecyclerAdapter<MainPageEntity.AuctionListBean> {

        public AuctionAdapter(Context context, List<MainPageEntity.AuctionListBean> datas, ItemTypeResolver<MainPageEntity.AuctionListBean> itemTypeProvider) {
            super(context, datas, itemTypeProvider);
        }

        @Override
        public void convert(ViewHolder holder, int position, MainPageEntity.AuctionListBean item) {
            // The no-data row only sets its text and gets no click listener.
            if (MainPageEntity.AuctionListBean.ITEM_TYPE_NO_DATA == item.getItemType()) {
                holder.setText(R.id.tv_no_data_desc, item.getNoDataShowText());
            } else {
                holder.setOnClickListener(new ItemClickListener(position, item));
                final String city = item.getCity();
                String goods = item.getPname();
                goods = StringUtils.isEmptyOrNull(goods) ? "--" : goods;
                // The title is "[city]name", with name as "--" when missing; for example, city X
                // and name Y give "[X]Y". Without a city, only the name is shown.
                if (StringUtils.isEmptyOrNull(city)) {
                    holder.setText(R.id.tv_goods_name, goods);
                } else {
                    holder.setText(R.id.tv_goods_name, "[" + city + "]" + goods);
                }

                // When formatting gives an empty or null result, "--" is shown in the end-date
                // text.
                String actualEndDate = TimeUtils.formatDate(item.getActual_end_date(), "MM月dd日 HH:mm");
                actualEndDate = StringUtils.isEmptyOrNull(actualEndDate) ? "--" : actualEndDate;
                holder.setText(R.id.tv_actual_end_date, String.format(BaseAuctionFragment.this.getResources().getString(R.string.text_list_actual_end_date), actualEndDate));

                long bond = item.getPledge();
                holder.setText(R.id.tv_goods_bond, String.format(BaseAuctionFragment.this.getResources().getString(R.string.text_list_goods_bond), bond + ""));

                // Appending + "" prints the double in Java's default form, so an onset of 1500
                // shows as 1500.0. The long pledge prints without a fraction.
                double onset = item.getOnset();
                holder.setText(R.id.tv_goods_price, String.format(BaseAuctionFragment.this.getResources().getString(R.string.text_list_goods_price), onset + ""));

                String concerned = item.getFocus();
                ConcernView focusView = holder.findView(R.id.btn_add_concern);

                if(isCsaDetails()){
                    focusView.setVisibility(View.GONE);
                }else{
                    focusView.setVisibility(View.VISIBLE);

                    focusView.setPid(item.getPid());
                    focusView.setCallback(new ConcernStateCallback(position));
                    // A focus value matching neither constant leaves the ConcernView in its
                    // current state.
                    if(MainPageEntity.AuctionListBean.TYPE_FOCUSED.equals(concerned)){
                        focusView.setConcernState(true);
                    }else if(MainPageEntity.AuctionListBean.TYPE_UNFOCUSED.equals(concerned)){
                        focusView.setConcernState(false);
                    }
                }

                TextView bidStatusView = holder.findView(R.id.tv_bid_status);

                // CSA details always show the begin-soon badge. Otherwise a bid count above 0
                // shows the pricing badge, and 0 or less shows the waiting badge.
                if(isCsaDetails()){
                    bidStatusView.setText(R.string.text_list_begin_in_a_minute);
                    bidStatusView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_begin_in_a_minute));
                }else{
                    if(item.getBidcount()>0){
                        bidStatusView.setText(R.string.text_list_pricing);
                        bidStatusView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_increasing_fares));
                    }else{
                        bidStatusView.setText(R.string.text_list_waiting_price_up);
                        bidStatusView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_waiting_fare));
                    }
                }


                // Only the first picture is loaded. Without pictures, a null address clears the
                // image a recycled row still shows.
                String imgUrl = null;
                if (item.getPictures() != null && item.getPictures().size() > 0) {
                    imgUrl = item.getPictures().get(0);
                }
                holder.loadImage(R.id.iv_goods_image, new ImageHolder(imgUrl));
            }
        }
    }

    /**
     * Writes the new focus into the row at the position captured when the row was bound, without
     * redrawing. Only the pid variant does anything; onConcernChanged is empty.
     */
    private class ConcernStateCallback implements ConcernView.ConcernCallback{
        private int position;

        public ConcernStateCallback(int position){
            this.position = position;
        }

        @Override
        public void onConcernChanged(boolean focused) {

        }

        @Override
        public void onConcernChangedWithPid(boolean focused, int pid) {
            String newFocus = focused?MainPageEntity.AuctionListBean.TYPE_FOCUSED:MainPageEntity.AuctionListBean.TYPE_UNFOCUSED;
            dataList.get(position).setFocus(newFocus);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private MainPageEntity.AuctionListBean bean;

        public ItemClickListener(int position, MainPageEntity.AuctionListBean bean) {
            this.position = position;
            this.bean = bean;
        }

        /**
         * Opens DetailsActivity for this row's pid and goods type; position is used only in the
         * log line.
         */
        @Override
        public void onClick(View v) {
            LogUtils.logError(TAG, "点击第" + position + "条");

            Bundle bundle = new Bundle();
            // These key names and the normal details type are read by DetailsActivity.
            bundle.putInt("detailsType", DetailsEntity.DETAILS_TYPE_NORMAL);
            bundle.putInt("detailsPID",bean.getPid());
            bundle.putString("goodsTypeKey",bean.getGoodsType());
            bundle.putBoolean("isCSADetailsKey",isCsaDetails());
            navigateTo(DetailsActivity.class,bundle);
        }
    }


    /**
     * The layout resource id doubles as the item type. Any item type other than show-data,
     * including no-data, uses the no-data layout.
     */
    private class ItemTypeProvider implements ItemTypeResolver<MainPageEntity.AuctionListBean> {
        @Override
        public int getItemType(MainPageEntity.AuctionListBean item, int position) {
            if (MainPageEntity.AuctionListBean.ITEM_TYPE_SHOW_DATA == item.getItemType()) {
                return R.layout.view_item_main_list;
            } else {
                return R.layout.layout_auction_no_data;
            }
        }
    }

    private class ImageHolder extends ViewHolder.ImageLoader{

        public ImageHolder(String url) {
            super(url);
        }

        /**
         * Loads with the fragment's activity rather than the context argument.
         */
        @Override
        public void load(Context context, ImageView imageView, String url) {
            ImageLoader.loadImage(activity,url,imageView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
