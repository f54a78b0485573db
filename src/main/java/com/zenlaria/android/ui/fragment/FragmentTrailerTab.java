/*
 * Shows one paged auction list with pull-to-refresh and load-more, fed by AppApi.getTrailer. Every
 * request, whether first load, refresh or load-more, reports to a GoodsPageCallback. The callback
 * updates the shared goodsList and pageIndex, redraws the adapter and stops both the refresh and
 * load indicators. The list always holds at least one row: a no-data placeholder until a non-empty
 * page arrives, and again after an empty first page. GoodsItemTypeProvider picks each row's
 * layout, GoodsAdapter fills it, and a tapped row opens DetailsActivity with its name and
 * pictures.
 */
package com.zenlaria.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.utils.ImageLoader;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.CommonRecyclerAdapter;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.ItemTypeResolver;
import com.zenlaria.android.baselibrary.view.recyclerview.divider.DividerItemDecoration;
import com.zenlaria.android.baselibrary.view.recyclerview.holder.ViewHolder;
import com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh.PullToRefreshRecyclerView;
import com.zenlaria.android.entity.DetailsEntity;
import com.zenlaria.android.entity.TrailerPageEntity;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.base.FrameBaseFragment;
import com.zenlaria.android.framelibrary.view.refresh.LoadMoreFooter;
import com.zenlaria.android.framelibrary.view.refresh.RefreshHeader;
import com.zenlaria.android.ui.activity.DetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍卖
 */
public class FragmentTrailerTab extends FrameBaseFragment {
    private final static String TAG = FragmentTrailerTab.class.getSimpleName();
    @InjectView(R.id.rv_trailer_tab)
    private PullToRefreshRecyclerView refreshView;
    /**
     * The adapter reads this same list object, so it is cleared and filled in place and then
     * followed by notifyDataSetChanged, never replaced.
     */
    private List<TrailerPageEntity.GoodsListBean> goodsList;
    private GoodsAdapter goodsAdapter;
    private LoadMoreFooter loadMoreHelper;
    /**
     * The next page to request. Each response sets it from the server's page index, and a
     * non-empty page then increments it, so after page 1 arrives with rows it is 2.
     */
    private static int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trailer_tab;
    }

    @Override
    protected void initData() {
        // The request is asynchronous, and its callback writes to goodsList and the adapter that
        // initList creates right after.
        loadData();  //请求第一页数据
        initList();   //初始化列表
    }

    /**
     * 初始化列表UI
     */
    private void initList() {
        goodsList = new ArrayList<>();
        // The placeholder keeps the list from being empty before data arrives; the first non-empty
        // page 1 clears it.
        goodsList.add(new TrailerPageEntity.GoodsListBean(TrailerPageEntity.GoodsListBean.ITEM_TYPE_NO_DATA));

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setSmoothScrollbarEnabled(true);
        refreshView.setLayoutManager(manager);

        goodsAdapter = new GoodsAdapter(activity, goodsList, new GoodsItemTypeProvider());
        refreshView.setAdapter(goodsAdapter);

        refreshView.addItemDecoration(new DividerItemDecoration(1, activity, 0, R.drawable.shape_divider_recycler_view_default));
        refreshView.setRefreshEnable(true);
        refreshView.setLoadEnable(true);

        RefreshHeader headerView = new RefreshHeader();
        refreshView.setRefreshView(headerView);

        loadMoreHelper = new LoadMoreFooter();
        refreshView.setLoadView(loadMoreHelper);
        // Load-more stays off and the footer hidden until a page with rows turns them on in the
        // callback; pull-to-refresh stays on.
        refreshView.setLoadEnable(false);
        loadMoreHelper.setFooterVisible(false);

        //设置事件监听
        refreshView.setOnLoadMoreListener(new RefreshLoadListener());
    }

    @Override
    protected void initViews(View view) {

    }

    protected void loadData() {
        // Always restarts from page 1 with type "0", so the callback treats the response as a
        // reset of the list.
        pageIndex = 1;
        AppApi.getTrailer(activity, "0", pageIndex, new GoodsPageCallback(false, false));  //获取拍卖列表数据
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            loadData();
        }
    }

    private class RefreshLoadListener implements PullToRefreshRecyclerView.OnRefreshLoadListener {

        @Override
        public void onRefresh() {
            LogUtils.logError(TAG, "下拉刷新");
            pageIndex = 1;
            AppApi.getTrailer(activity, "0", pageIndex, new GoodsPageCallback(true, false));   //获取首页列表数据
        }

        @Override
        public void onLoadMore() {
            LogUtils.logError(TAG, "上拉加载");
            // The type is "1" whenever pageIndex is at least 1, which holds after loadData or a
            // refresh; "0" is sent only for a value below 1.
            String type = "0";
            if (pageIndex >= 1) {
                type = "1";
            }
            // pageIndex already points at the next page, because the last non-empty response
            // incremented it.
            AppApi.getTrailer(activity, type, pageIndex, new GoodsPageCallback(false, true));
        }
    }


    private class GoodsAdapter extends CommonRecyclerAdapter<TrailerPageEntity.GoodsListBean> {

        public GoodsAdapter(Context context, List<TrailerPageEntity.GoodsListBean> list, ItemTypeResolver<TrailerPageEntity.GoodsListBean> typeResolver) {
            super(context, list, typeResolver);
        }

        @Override
        public void convert(ViewHolder holder, int position, TrailerPageEntity.GoodsListBean entity) {
            if (TrailerPageEntity.GoodsListBean.ITEM_TYPE_NO_DATA == entity.getItemType()) {
                holder.setText(R.id.tv_no_data_desc, FragmentTrailerTab.this.getResources().getString(R.string.tip_request_data_null));

            } else {
                holder.setOnClickListener(new GoodsClickListener(position, entity));
                String city = entity.getCity();
                // Missing parts show as "--": a row with no city and the name "Car" reads
                // "[--]Car".
                String cityShowText =  StringUtils.isEmptyOrNull(city) ? "--" : city;
                String name = entity.getName();
                String nameShowText = StringUtils.isEmptyOrNull(name) ? "--" : name;
                String showName = "["+cityShowText+"]"+nameShowText;
                holder.setText(R.id.tv_goods_name, showName);  //商品描述
                // These views belong to the shared list row layout and are hidden in this list.
                holder.setVisibility(R.id.tv_actual_end_date, View.GONE);
                holder.setVisibility(R.id.tv_goods_bond, View.GONE);
                holder.setVisibility(R.id.tv_goods_price, View.GONE); //价格描述
                holder.setVisibility(R.id.btn_add_concern, View.GONE);
                holder.setVisibility(R.id.tv_bid_status, View.GONE);
                //商品图片
                String imgStr = entity.getPictureTop();
                // Falls back to the first entry of the picture list when there is no top picture;
                // if both are missing, the loader still receives the empty or null value.
                if (StringUtils.isEmptyOrNull(imgStr)) {
                    if (entity.getPictures() != null && entity.getPictures().size() > 0) {
                        imgStr = entity.getPictures().get(0);
                    }
                }
                holder.loadImage(R.id.iv_goods_image, new PictureHolder(imgStr));
            }
        }
    }

    private class GoodsItemTypeProvider implements ItemTypeResolver<TrailerPageEntity.GoodsListBean> {
        @Override
        public int getItemType(TrailerPageEntity.GoodsListBean item, int itemPosition) {
            // The item type is the layout id itself; any type other than ITEM_TYPE_LIST_DATA, the
            // placeholder included, gets the no-data layout.
            return item.getItemType() == TrailerPageEntity.GoodsListBean.ITEM_TYPE_LIST_DATA ?
                    R.layout.view_item_main_list : R.layout.layout_auction_no_data;
        }
    }

    private class GoodsClickListener implements View.OnClickListener {

        private int position;

        private TrailerPageEntity.GoodsListBean bean;

        public GoodsClickListener(int position, TrailerPageEntity.GoodsListBean bean) {
            this.position = position;
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            LogUtils.logError(TAG, "点击第" + position + "条");
            Bundle bundle = new Bundle();
            bundle.putInt("detailsType", DetailsEntity.DETAILS_TYPE_TRAILER);
            // The top image is the first picture, not getPictureTop, and it is left out of the
            // bundle when there are no pictures.
            if (bean.getPictures() != null && bean.getPictures().size() > 0) {
                bundle.putString("detailsTopImage", bean.getPictures().get(0));//顶部图
            }
            bundle.putStringArrayList("detailsImageList", (ArrayList<String>) bean.getPictures());
            bundle.putString("detailsName", bean.getName());
            navigateTo(DetailsActivity.class, bundle);  //跳转至详情页
        }
    }

    private class PictureHolder extends ViewHolder.ImageLoader {

        public PictureHolder(String url) {
            super(url);
        }

        @Override
        public void load(Context context, ImageView imageView, String url) {
            ImageLoader.loadImage(
                    activity, url, imageView);
        }
    }


    private class GoodsPageCallback extends ResultCallback<TrailerPageEntity> {

        /**
         * Fixed per request; only loadMore is read, to decide how an empty page is handled.
         */
        private boolean refresh = false;
        private boolean loadMore = false;

        public GoodsPageCallback(boolean refresh, boolean loadMore) {
            this.refresh = refresh;
            this.loadMore = loadMore;
        }

        @Override
        public void onDataLoaded(TrailerPageEntity data) {
            super.onDataLoaded(data);
            if (data != null) {
                // Taken before the empty check, so an empty page leaves pageIndex at the page the
                // server returned instead of advancing it.
                pageIndex = data.getPageIndex();
                List<TrailerPageEntity.GoodsListBean> goodsList = data.getGoodsList();
                if (goodsList != null && goodsList.size() > 0) {
                    //清空列表
                    if (pageIndex == 1) {
                        // A page 1 with rows replaces everything, the placeholder included, while
                        // later pages are appended. For example, a refresh that returns 10 rows on
                        // page 1 leaves exactly those 10 and sets pageIndex to 2.
                        FragmentTrailerTab.this.goodsList.clear();//重置列表
                    }
                    refreshView.setLoadEnable(true);
                    loadMoreHelper.setFooterVisible(true);
                    loadMoreHelper.resetText();
                    // Clears an end-of-list state left by an earlier empty load-more.
                    loadMoreHelper.setEndOfList(false);  //复位
                    FragmentTrailerTab.this.goodsList.addAll(goodsList);
                    goodsAdapter.notifyDataSetChanged();
                    pageIndex++;
                } else {
                    // An empty page on load-more only changes the footer. If the list already has
                    // rows it shows the end-of-list state, otherwise it stays resettable. An empty
                    // page 1 replaces the rows with the no-data row.
                    if (loadMore) {
                        //尾页没有数据
                        if (FragmentTrailerTab.this.goodsList.size() > 0) {
                            loadMoreHelper.setEndOfList(true);
                        } else {
                            loadMoreHelper.setEndOfList(false);
                        }
                        ToastUtils.showShortResource(activity, R.string.text_load_no_data);
                    } else if (pageIndex == 1) {
                        FragmentTrailerTab.this.goodsList.clear();
                        FragmentTrailerTab.this.goodsList.add(new TrailerPageEntity.GoodsListBean(TrailerPageEntity.GoodsListBean.ITEM_TYPE_NO_DATA));
                        refreshView.setLoadEnable(false);
                        loadMoreHelper.setFooterVisible(false);
                        goodsAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Runs even when data is null, so both indicators stop after every successful
            // callback.
            refreshView.loadComplete();
            refreshView.refreshComplete();
        }

        @Override
        public void onFail(String code, String message) {
            super.onFail(code, message);
            // Failures leave the list and pageIndex unchanged and only stop the indicators.
            refreshView.refreshComplete();
            refreshView.loadComplete();
        }

        @Override
        public void onError(String code, String message) {
            super.onError(code, message);
            refreshView.refreshComplete();
            refreshView.loadComplete();
        }
    }
}
