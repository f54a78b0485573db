/*
 * Shows the followed auction items in a pull-to-refresh list with paged load-more: a title row
 * sits above the items, and a placeholder row appears when there are none. Every request (first
 * load, refresh, load-more, re-show) calls AppApi.getAuctionList with the same filter arguments
 * and a ConcernResultCallback. That callback's flag decides whether an empty reply ends the list
 * or resets it to the placeholder. The static pageIndex is shared state: refresh and loadData set
 * it to 1, each reply overwrites it with the server's page index, and each non-empty page adds
 * one. ItemLayoutProvider maps each row's item type to a layout, ConcernAdapter binds the rows,
 * and unfollowing through a row's ConcernView removes that row via removeByPid.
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
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.utils.TimeUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.CommonRecyclerAdapter;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.ItemTypeResolver;
import com.zenlaria.android.baselibrary.view.recyclerview.divider.DividerItemDecoration;
import com.zenlaria.android.baselibrary.view.recyclerview.holder.ViewHolder;
import com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh.PullToRefreshRecyclerView;
import com.zenlaria.android.entity.DetailsEntity;
import com.zenlaria.android.entity.MainPageEntity;
import com.zenlaria.android.entity.event.MainPageEvent;
import com.zenlaria.android.framelibrary.constant.CarTypes;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.base.FrameBaseFragment;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.framelibrary.view.refresh.LoadMoreFooter;
import com.zenlaria.android.framelibrary.view.refresh.RefreshHeader;
import com.zenlaria.android.ui.activity.DetailsActivity;
import com.zenlaria.android.ui.activity.LoginActivity;
import com.zenlaria.android.view.ConcernView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentAuctionConcern extends FrameBaseFragment {

    private static final String TAG = FragmentAuctionConcern.class.getSimpleName();

    @InjectView(R.id.rv_auction_all_concern)
    private PullToRefreshRecyclerView auctionRecyclerView;

    /**
     * Backing list shared with the adapter; every change here must be followed by
     * adapter.notifyDataSetChanged to reach the screen.
     */
    private List<MainPageEntity.AuctionListBean> items;

    private ConcernAdapter adapter;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the page the next
     * load-more asks for.
     */
    protected static int pageIndex = 1;

    /**
     * Passed unchanged as the same argument of every getAuctionList call here.
     */
    private String concernFlag = "0";

    private LoadMoreFooter footerView;

    /**
     * 显示对客户的提示
     */
    private void showEmptyState() {
        // Adds the placeholder only when items is empty, so callers clear the list first; on a
        // non-empty list nothing changes and the adapter is not notified.
        String message = getResources().getString(R.string.tip_request_data_null);
        if (items.size() == 0) {
            MainPageEntity.AuctionListBean noData = new MainPageEntity.AuctionListBean();
            noData.setItemType(MainPageEntity.AuctionListBean.ITEM_TYPE_NO_DATA);
            noData.setNoDataShowText(message);
            items.add(noData);
            adapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerView() {
        // The list starts with a placeholder row, so the screen is not blank before the first
        // reply arrives.
        items = new ArrayList<>();
        MainPageEntity.AuctionListBean item = new MainPageEntity.AuctionListBean();
        item.setItemType(MainPageEntity.AuctionListBean.ITEM_TYPE_NO_DATA);
        item.setNoDataShowText("没有获取到数据");
        items.add(item);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        auctionRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ConcernAdapter(activity, items, new ItemLayoutProvider());
        auctionRecyclerView.setAdapter(adapter);
        auctionRecyclerView.addItemDecoration(new DividerItemDecoration(
                1, activity, 0, R.drawable.shape_divider_recycler_view_default));
        auctionRecyclerView.setRefreshEnable(true);
        auctionRecyclerView.setLoadEnable(true);
        RefreshHeader refreshHeader = new RefreshHeader();
        auctionRecyclerView.setRefreshView(refreshHeader);
        footerView = new LoadMoreFooter();
        auctionRecyclerView.setLoadView(footerView);

        // Load-more is switched off and the footer hidden until applyList receives a non-empty
        // page and turns them back on.
        auctionRecyclerView.setLoadEnable(false);
        footerView.setFooterVisible(false);
        // One listener serves both gestures: onRefresh for pull-down and onLoadMore for pull-up.
        auctionRecyclerView.setOnLoadMoreListener(new RefreshLoadListener());
    }

    private class RefreshLoadListener implements PullToRefreshRecyclerView.OnRefreshLoadListener {

        @Override
        public void onRefresh() {
            LogUtils.logError(TAG, "下拉刷新");
            // A refresh always asks for page 1; onDataLoaded then replaces this with the page
            // index the server reports.
            pageIndex = 1;
            AppApi.getAuctionList(activity, 0, concernFlag,
                    pageIndex, CarTypes.defaultCode, CarTypes.defaultCode, CarTypes.defaultCode, CarTypes.defaultCode,
                    1, new ConcernResultCallback(false));
        }

        @Override
        public void onLoadMore() {
            // pageIndex is not reset here, so this asks for the page that the last non-empty reply
            // advanced it to.
            LogUtils.logError(TAG, "上拉加载");
            // The same concern flag as the first page, so later pages come from the same list.
            AppApi.getAuctionList(activity, 0, concernFlag,
                    pageIndex, CarTypes.defaultCode, CarTypes.defaultCode, CarTypes.defaultCode, CarTypes.defaultCode,
                    1, new ConcernResultCallback(true));
        }
    }

    private class ConcernResultCallback extends ResultCallback<MainPageEntity> {

        /**
         * True for pull-up requests; with that flag an empty page leaves the list and marks the
         * end, otherwise an empty page resets the list to the placeholder.
         */
        private boolean isLoadMore = false;

        public ConcernResultCallback(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
        }

        /**
         * On a non-empty page, if pageIndex is 1 the list is rebuilt as title row plus items;
         * otherwise the items are appended. Example: a reply reporting page 2 with 10 items
         * appends them and moves pageIndex to 3 for the next load-more.
         */
        private void applyList(List<MainPageEntity.AuctionListBean> listBeans) {
            if (listBeans != null && listBeans.size() > 0) {
                if (pageIndex == 1) {//初次加载和刷新全部加载
                    items.clear();
                    //关注车辆列表顶部标题
                    MainPageEntity.AuctionListBean titleItem = new MainPageEntity.AuctionListBean();
                    titleItem.setItemType(MainPageEntity.AuctionListBean.ITEM_TYPE_CONCERN_TITLE);
                    titleItem.setNoDataShowText("");
                    items.add(titleItem);
                }
                // Each non-empty page turns load-more back on, shows the footer, resets its text
                // and clears any end-of-list mark left by an earlier empty page.
                auctionRecyclerView.setLoadEnable(true);
                footerView.setFooterVisible(true);
                footerView.resetText();
                footerView.setEndOfList(false);

                items.addAll(listBeans);
                adapter.notifyDataSetChanged();
                pageIndex++;
            } else {
                // Load-more leaves the list as it is, so items already shown stay on screen.
                if (isLoadMore) {
                    // The end-of-list mark is set only when rows are already on screen; in both
                    // cases the toast below is shown.
                    if (items.size() > 0) {
                        footerView.setEndOfList(true);
                    } else {
                        footerView.setEndOfList(false);
                    }
                    ToastUtils.showShortResource(activity, R.string.text_load_no_data);
                } else {
                    // A first load or refresh with no data hides load-more, and the list drops to
                    // the single placeholder row that showEmptyState adds.
                    auctionRecyclerView.setLoadEnable(false);
                    footerView.setFooterVisible(false);
                    items.clear();
                    showEmptyState();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * A null result leaves the list untouched. Both loadComplete and refreshComplete run
         * whichever gesture started the request, so neither indicator stays spinning.
         */
        @Override
        public void onDataLoaded(MainPageEntity result) {
            super.onDataLoaded(result);
            if (result != null) {
                pageIndex = result.getPageIndex();
                applyList(result.getAuctionList());
            }
            auctionRecyclerView.loadComplete();
            auctionRecyclerView.refreshComplete();
        }

        /**
         * Failure and error only stop the indicators; the rows already shown and pageIndex stay as
         * they were.
         */
        @Override
        public void onFail(String code, String message) {
            super.onFail(code, message);
            auctionRecyclerView.refreshComplete();
            auctionRecyclerView.loadComplete();
        }

        @Override
        public void onError(String code, String message) {
            super.onError(code, message);
            auctionRecyclerView.refreshComplete();
            auctionRecyclerView.loadComplete();
        }
    }

    /**
     * Returns a layout resource id as each row's type: data rows, the title row and the
     * placeholder each get their own layout. Any other item type yields 0.
     */
    private class ItemLayoutProvider implements ItemTypeResolver<MainPageEntity.AuctionListBean> {
        @Override
        public int getItemType(MainPageEntity.AuctionListBean item, int position) {
            int layout = 0;
            if (MainPageEntity.AuctionListBean.ITEM_TYPE_SHOW_DATA == item.getItemType()) {//正常
                layout = R.layout.view_item_main_list;
            } else if (MainPageEntity.AuctionListBean.ITEM_TYPE_CONCERN_TITLE == item.getItemType()) {//顶部标题
                layout = R.layout.layout_concern_list_title;
            } else if (MainPageEntity.AuctionListBean.ITEM_TYPE_NO_DATA == item.getItemType()){//无车可拍
                layout = R.layout.layout_concern_no_data;
            }
            return layout;
        }
    }

    private class ConcernAdapter extends CommonRecyclerAdapter<MainPageEntity.AuctionListBean> {

        public ConcernAdapter(Context context, List<MainPageEntity.AuctionListBean> datas, ItemTypeResolver<MainPageEntity.AuctionListBean> resolver) {
            super(context, datas, resolver);
        }

        /**
         * Binds by item type: the placeholder gets a click handler on its button, the title row
         * gets no binding, and every other type is bound as an auction row.
         */
        @Override
        public void convert(ViewHolder holder, final int position, final MainPageEntity.AuctionListBean item) {
            if (MainPageEntity.AuctionListBean.ITEM_TYPE_NO_DATA == item.getItemType()) {//没有关注车辆
                TextView goConcernView = holder.findView(R.id.tv_concern_car);
                goConcernView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user who is not logged in is sent to LoginActivity. A logged-in user
                        // triggers a MainPageEvent on the default EventBus carrying page index 1
                        // and item index 0.
                        if(!User.getInstance().isLogin(context)){
                            navigateTo(LoginActivity.class);
                        }else {
                            MainPageEvent event = new MainPageEvent();
                            event.setShowPageIndex(1);
                            event.setShowPageItemIndex(0);
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            } else if (MainPageEntity.AuctionListBean.ITEM_TYPE_CONCERN_TITLE != item.getItemType()) {
                // The listener captures this bind's position and item, so a click opens the item
                // the row showed when last bound.
                holder.setOnClickListener(new ItemClickListener(position, item));
                String cityName = item.getCity();
                String pname = item.getPname();
                // A missing name shows as "--". With city X and name Y the title reads "[X]Y";
                // without a city it is just the name.
                if(StringUtils.isEmptyOrNull(pname)){
                    pname = "--";
                }
                if(StringUtils.isEmptyOrNull(cityName)){
                    holder.setText(R.id.tv_goods_name, pname);
                }else {
                    holder.setText(R.id.tv_goods_name, "[" + cityName + "]" + pname);
                }

                // Formats the end time as month, day, hour and minute; if the result is empty,
                // "--" is shown.
                String actualEndDate = TimeUtils.formatDate(item.getActual_end_date(), "MM月dd日 HH:mm");
                if (StringUtils.isEmptyOrNull(actualEndDate)) {
                    actualEndDate = "--";
                }
                holder.setText(R.id.tv_actual_end_date,
                        String.format(FragmentAuctionConcern.this.getResources().getString(R.string.text_list_actual_end_date), actualEndDate));
                // Both numbers are turned into strings by concatenation before String.format, so
                // an onset of 1500.0 shows as "1500.0".
                long bond = item.getPledge();
                holder.setText(R.id.tv_goods_bond, String.format(FragmentAuctionConcern.this.getResources().getString(R.string.text_list_goods_bond),
                        "" + bond));
                double sobprice = item.getOnset();
                holder.setText(R.id.tv_goods_price, String.format(FragmentAuctionConcern.this.getResources().getString(R.string.text_list_goods_price),
                        "" + sobprice));

                String focusState = item.getFocus();

                // Each bind gives the view this row's pid and a new callback, so an unfollow
                // reports the pid of the row now shown.
                ConcernView concernView = holder.findView(R.id.btn_add_concern);
                concernView.setPid(item.getPid());
                concernView.setCallback(new ConcernStateCallback());

                // Only the two known focus values set the button; any other value leaves whatever
                // state the view already had.
                if (MainPageEntity.AuctionListBean.TYPE_FOCUSED.equals(focusState)) {//已关注
                    concernView.setConcernState(true);
                } else if (MainPageEntity.AuctionListBean.TYPE_UNFOCUSED.equals(focusState)) {//未关注
                    concernView.setConcernState(false);
                }

                TextView bidStatus = holder.findView(R.id.tv_bid_status);
                // Any bid count above zero shows the pricing label and background; zero or less
                // shows the waiting label.
                if (item.getBidcount() > 0) {
                    bidStatus.setText(R.string.text_list_pricing);
                    bidStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_increasing_fares));
                } else {
                    bidStatus.setText(R.string.text_list_waiting_price_up);
                    bidStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_waiting_fare));
                }
                // Only the first picture is loaded. Rows without pictures load a null address,
                // which clears the image a recycled row still shows.
                String url = null;
                if (item.getPictures() != null && item.getPictures().size() > 0) {
                    url = item.getPictures().get(0);
                }
                //商品首图
                holder.loadImage(R.id.iv_goods_image, new GoodsImageLoader(url));
            }
        }
    }

    /**
     * Loads through ImageLoader with the fragment's activity, not the context the holder passes
     * in.
     */
    private class GoodsImageLoader extends ViewHolder.ImageLoader {
        public GoodsImageLoader(String url) {
            super(url);
        }

        @Override
        public void load(Context context, ImageView imageView, String url) {
            ImageLoader.loadImage(activity, url, imageView);
        }
    }

    private class ConcernStateCallback implements ConcernView.ConcernCallback{

        /**
         * Left empty; removal is driven by the pid variant below.
         */
        @Override
        public void onConcernChanged(boolean concern) {//关注状态改变

        }

        /**
         * Only an unfollow removes the row; following again leaves the list as it is.
         */
        @Override
        public void onConcernChangedWithPid(boolean concern, int pid) {
            if(!concern){
                removeByPid(pid);
            }
        }
    }

    /**
     * 根据pid删除取消关注的车辆
     * @param pid
     */
    public void removeByPid(int pid){
        // Finds the first non-null row with a matching pid. If none matches, null is passed to
        // remove, which changes nothing unless the list holds a null entry.
        MainPageEntity.AuctionListBean removeConcernCar = null;
        for(MainPageEntity.AuctionListBean listBean : items){
            if(listBean != null && pid == listBean.getPid()){
                removeConcernCar = listBean;
                break;
            }
        }
        items.remove(removeConcernCar);
        // If only the title row is left, the list is cleared and showEmptyState puts the
        // placeholder in its place and refreshes the adapter.
        if(items.size() == 1
                && items.get(0).getItemType() == MainPageEntity.AuctionListBean.ITEM_TYPE_CONCERN_TITLE){
            items.clear();
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        private int position;
        private MainPageEntity.AuctionListBean item;

        public ItemClickListener(int position, MainPageEntity.AuctionListBean item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The logged position is the one captured at bind time.
            LogUtils.logError(TAG, "点击第" + position + "条");
            Bundle bundle = new Bundle();
            // The normal detailsType, together with the item's pid and goods type, passed to
            // DetailsActivity.
            bundle.putInt("detailsType", DetailsEntity.DETAILS_TYPE_NORMAL);
            bundle.putInt("detailsPID", item.getPid());
            bundle.putString("goodsTypeKey", item.getGoodsType());
            navigateTo(DetailsActivity.class, bundle);
        }
    }

    /**
     * loadData sends the page-1 request first; initRecyclerView then creates items, adapter and
     * footerView, which the callback writes to when the reply arrives.
     */
    @Override
    protected void initData() {
        loadData();
        initRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auction_concern;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads the list when hidden is false.
        if (!hidden) {
            loadData();
        }
    }

    /**
     * Reloads page 1 without the refresh or load-more flags; an empty response clears the list
     * down to the placeholder, as a refresh does.
     */
    protected void loadData() {
        // The request asks for page 1; the reply's own page index then overwrites this value in
        // onDataLoaded.
        pageIndex = 1;
        AppApi.getAuctionList(activity, 0, concernFlag,
                pageIndex, CarTypes.defaultCode, CarTypes.defaultCode, CarTypes.defaultCode, CarTypes.defaultCode,
                1, new ConcernResultCallback(false));
    }

    /**
     * Left empty; the views are set up in initRecyclerView, called from initData.
     */
    @Override
    protected void initViews(View view) {

    }

}
