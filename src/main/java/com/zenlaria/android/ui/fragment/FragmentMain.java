/*
 * Builds the home screen: a pull-to-refresh list whose two header views hold a banner carousel and
 * a row of shortcut entries, followed by paged auction rows. refreshData, pull-down and pull-up
 * all call AppApi.getIndex with an AuctionListCallback. That callback swaps in the returned
 * banners, rebinds the header on page 1, and replaces or appends rows in auctionList, the same
 * list the adapter holds. The static pageIndex carries the next page to fetch from one response to
 * the next. Header taps post a MainPageEvent on the default EventBus, row taps open
 * DetailsActivity, and concern toggles write the new focus state back into auctionList.
 */
package com.zenlaria.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.utils.ImageLoader;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.utils.TimeUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.view.banner.BannerView;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.CommonRecyclerAdapter;
import com.zenlaria.android.baselibrary.view.recyclerview.divider.DividerItemDecoration;
import com.zenlaria.android.baselibrary.view.recyclerview.holder.ViewHolder;
import com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh.PullToRefreshRecyclerView;
import com.zenlaria.android.entity.DetailsEntity;
import com.zenlaria.android.entity.MainPageEntity;
import com.zenlaria.android.entity.event.MainPageEvent;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.base.FrameBaseFragment;
import com.zenlaria.android.framelibrary.view.refresh.LoadMoreFooter;
import com.zenlaria.android.framelibrary.view.refresh.RefreshHeader;
import com.zenlaria.android.ui.activity.ConcernListActivity;
import com.zenlaria.android.ui.activity.DetailsActivity;
import com.zenlaria.android.view.ConcernView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class FragmentMain extends FrameBaseFragment implements View.OnClickListener {


    private static final String logTag = FragmentMain.class.getSimpleName();
    @InjectView(R.id.recycler_view_main)
    private PullToRefreshRecyclerView recyclerView;

    /**
     * These header views are looked up in initHeaderViews, not injected, because they live inside
     * header layouts added to the list rather than in the fragment layout.
     */
    private BannerView bannerView;
    private TextView item1Text, item2Text, item3Text, item4Text, item5Text;
    private TextView auctionCountDown, auctionTimeText;
    private LinearLayout followLayout, choiceLayout;
    private LoadMoreFooter loadMoreFooter;

    /**
     * MainBannerAdapter reads this field on every call, so reassigning it in updateBanner is how
     * new banners reach the carousel.
     */
    private List<MainPageEntity.BannerListBean> bannerList = new ArrayList<>();
    private MainBannerAdapter bannerAdapter;
    private List<MainPageEntity.AuctionListBean> auctionList;
    private AuctionAdapter auctionAdapter;
    /**
     * Holds the page number the next load-more will request. It is static, so its value is shared
     * by every instance of this fragment.
     */
    private static int pageIndex = 1;

    /**
     * Every event starts as page 1, item 0. The five shortcut items also set the filter flag and
     * each posts its own goods-type string. The countdown and choice layouts post the event
     * unfiltered, and the follow layout opens ConcernListActivity instead of posting.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        MainPageEvent mainPageEvent = new MainPageEvent();
        mainPageEvent.setShowPageIndex(1);
        mainPageEvent.setShowPageItemIndex(0);
        if (id == R.id.ll_auction_time) {
            EventBus.getDefault().post(mainPageEvent);
        } else if (id == R.id.tv_main_item1) {
            mainPageEvent.setFilterData(true);
            mainPageEvent.setGoodsType("1");
            EventBus.getDefault().post(mainPageEvent);
        } else if (id == R.id.tv_main_item2) {
            mainPageEvent.setFilterData(true);
            mainPageEvent.setGoodsType("5");
            EventBus.getDefault().post(mainPageEvent);
        } else if (id == R.id.tv_main_item3) {
            mainPageEvent.setFilterData(true);
            mainPageEvent.setGoodsType("2");
            EventBus.getDefault().post(mainPageEvent);
        } else if (id == R.id.tv_main_item4) {
            mainPageEvent.setFilterData(true);
            mainPageEvent.setGoodsType("3");
            EventBus.getDefault().post(mainPageEvent);
        } else if (id == R.id.tv_main_item5) {
            mainPageEvent.setFilterData(true);
            mainPageEvent.setGoodsType("4");
            EventBus.getDefault().post(mainPageEvent);
        } else if (id == R.id.layout_main_follow) {
            startActivity(ConcernListActivity.class);
        } else if (id == R.id.layout_main_choice) {
            EventBus.getDefault().post(mainPageEvent);
        }
    }

    /**
     * Feeds the banner view from the outer bannerList and reuses the passed view when one is
     * given.
     */
    private class MainBannerAdapter extends com.zenlaria.android.baselibrary.view.banner.BannerAdapter {

        @Override
        public int getCount() {
            return bannerList == null ? 0 : bannerList.size();
        }

        @Override
        public View getView(int position, View convertView) {
            // The modulo maps any position into the list. For example, with 3 banners, position 7
            // gives index 1.
            int realPosition = position % bannerList.size();
            ImageView bannerImageView;
            if (convertView == null) {
                bannerImageView = new ImageView(activity);
            } else {
                bannerImageView = (ImageView) convertView;
            }
            ImageLoader.loadImage(activity, bannerList.get(realPosition).getBannerImage(), bannerImageView);

            return bannerImageView;
        }
    }


    /**
     * One instance is made per request. Only isLoadMore changes behaviour, and only when a page
     * comes back empty.
     */
    private class AuctionListCallback extends ResultCallback<MainPageEntity> {
        private boolean isRefresh = false;
        private boolean isLoadMore = false;

        public AuctionListCallback(boolean isRefresh, boolean isLoadMore) {
            this.isRefresh = isRefresh;
            this.isLoadMore = isLoadMore;
        }

        @Override
        public void onDataLoaded(MainPageEntity result) {
            // Both completion calls below run even when the result is null, so the refresh or load
            // indicator always stops.
            super.onDataLoaded(result);
            if (result != null) {
                //更新banner
                updateBanner(result);
                //更新auctionList
                updateAuctionList(result);
            }
            // Calling both ends whichever indicator was active, because the callback does not
            // track which gesture started the request.
            recyclerView.refreshComplete();
            recyclerView.loadComplete();
        }

        private void updateBanner(MainPageEntity result) {
            if (bannerList != null) {
                // This clears the list object from the previous response before the field is
                // pointed at the new one. A null or empty new list leaves the adapter attached but
                // does not restart playback.
                bannerList.clear();
            }
            bannerList = result.getBannerList();
            if (bannerList != null && bannerList.size() > 0) {
                // The adapter is created and attached once, on the first non-empty banner list.
                // Every load (re)starts playback over the current list.
                if (bannerAdapter == null) {
                    bannerAdapter = new MainBannerAdapter();
                    bannerView.setAdapter(bannerAdapter);
                }
                bannerView.startPlay();
            }
        }

        private void updateAuctionList(MainPageEntity result) {
            // The server's page number replaces the local one. For example, page 1 with rows sets
            // pageIndex to 1, then the increment below makes it 2, so the next load-more asks for
            // page 2. With an empty page there is no increment, so the same page is asked for
            // again.
            pageIndex = result.getPageIndex();
            if (pageIndex == 1) {
                // Header text is refreshed only from first-page responses.
                bindHeader(result);
            }
            List<MainPageEntity.AuctionListBean> newAuctionList = result.getAuctionList();
            if (newAuctionList != null && newAuctionList.size() > 0) {
                // A non-empty page clears any end-of-list state left by an earlier empty
                // load-more.
                loadMoreFooter.resetText();
                loadMoreFooter.setEndOfList(false);
                if (pageIndex == 1) {
                    // Page 1 replaces the rows instead of appending, so a refresh does not
                    // duplicate them.
                    auctionList.clear();
                }
                auctionList.addAll(newAuctionList);
                // A full notify is needed because the adapter shares this same list instance.
                auctionAdapter.notifyDataSetChanged();
                pageIndex++;
            } else {
                // An empty page shows the end marker and a toast only on load-more. The marker is
                // shown only when rows already exist. An empty page 1 clears the old rows.
                if (isLoadMore) {
                    if (auctionList.size() > 0) {
                        loadMoreFooter.setEndOfList(true);
                    } else {
                        loadMoreFooter.setEndOfList(false);
                    }
                    ToastUtils.showShortResource(activity, R.string.text_load_no_data);
                } else if (pageIndex == 1) {
                    auctionList.clear();
                    auctionAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFail(String rspCode, String rspMsg) {
            super.onFail(rspCode, rspMsg);
            recyclerView.refreshComplete();
            recyclerView.loadComplete();
        }

        @Override
        public void onError(String errInfo, String errMsg) {
            super.onError(errInfo, errMsg);
            recyclerView.refreshComplete();
            recyclerView.loadComplete();
        }
    }

    /**
     * A missing start time is shown as "--". An empty title keeps whatever text the view already
     * shows.
     */
    private void bindHeader(MainPageEntity result) {
        String startTime = result.getStartTime();
        if (StringUtils.isEmptyOrNull(startTime)) {
            startTime = "--";
        }
        auctionCountDown.setText(startTime);

        //数据不为空，网络加载数据
        String newAuctionTitle = result.getNewAuctionTitle();
        if (!StringUtils.isEmptyOrNull(newAuctionTitle)) {
            auctionTimeText.setText(newAuctionTitle);
        }
    }

    private class LoadMoreListener implements PullToRefreshRecyclerView.OnRefreshLoadListener {

        @Override
        public void onRefresh() {
            // Pull-down always asks for page 1 with "0", the same arguments refreshData uses, but
            // flags the callback as a refresh.
            AppApi.getIndex(activity, "10", 1,  "0", new AuctionListCallback(true, false));
        }

        @Override
        public void onLoadMore() {
            LogUtils.logError(logTag, "上拉加载");
            // The second flag is "1" once at least one page has loaded, for example pageIndex 2.
            // Before that it is "0".
            String comType = pageIndex > 1 ? "1" : "0";
            AppApi.getIndex(activity, "10", pageIndex, comType, new AuctionListCallback(false, true));
        }
    }

    /**
     * Captures the row's data at bind time. The position is only used in the log line.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private MainPageEntity.AuctionListBean auction;

        public ItemClickListener(int position, MainPageEntity.AuctionListBean auction) {
            this.position = position;
            this.auction = auction;
        }

        @Override
        public void onClick(View view) {
            LogUtils.logError(logTag, "点击第" + position + "条");
            Bundle bundle = new Bundle();
            // The extras are read by DetailsActivity. The keys and the normal type value must match
            // what it expects.
            bundle.putInt("detailsType", DetailsEntity.DETAILS_TYPE_NORMAL);
            bundle.putInt("detailsPID", auction.getPid());
            bundle.putString("goodsTypeKey", auction.getGoodsType());
            navigateTo(DetailsActivity.class, bundle);
        }
    }

    /**
     * Writes the toggled focus state back into the row's entry so a later rebind shows it. The
     * position is the one captured when the row was bound.
     */
    private class AuctionConcernCallback implements ConcernView.ConcernCallback {

        private int position;

        public AuctionConcernCallback(int position) {
            this.position = position;
        }

        @Override
        public void onConcernChanged(boolean isConcern) {

        }

        @Override
        public void onConcernChangedWithPid(boolean isConcern, int pid) {
            String focusState = isConcern ? MainPageEntity.AuctionListBean.TYPE_FOCUSED : MainPageEntity.AuctionListBean.TYPE_UNFOCUSED;
            // Setting the field alone does not redraw the row. The ConcernView is assumed to show
            // its own new state.
            auctionList.get(position).setFocus(focusState);
        }
    }

    private class AuctionAdapter extends CommonRecyclerAdapter<MainPageEntity.AuctionListBean> {

        public AuctionAdapter(Context context, List<MainPageEntity.AuctionListBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, MainPageEntity.AuctionListBean auction) {
            holder.setOnClickListener(new ItemClickListener(position, auction));
            String content;
            String city = auction.getCity();
            String productName = auction.getPname();
            if (StringUtils.isEmptyOrNull(productName)) {
                productName = "--";
            }
            if (StringUtils.isEmptyOrNull(city)) {
                holder.setText(R.id.tv_goods_name, productName);
            } else {
                // For example, city "X" and name "Y" give "[X]Y". Without a city, only the name is
                // shown.
                content = "[" + city + "]" + productName;
                holder.setText(R.id.tv_goods_name, content);
            }

            // If formatting yields an empty or null string, "--" is substituted before it goes
            // into the resource template.
            String time = TimeUtils.formatDate(auction.getActual_end_date(), "MM月dd日 HH:mm");
            if (StringUtils.isEmptyOrNull(time)) {
                time = "--";
            }
            content = String.format(getResources().getString(R.string.text_list_actual_end_date), time);
            holder.setText(R.id.tv_actual_end_date, content);

            long bond = auction.getPledge();
            // Bond and price are turned into strings by concatenation. A double price such as 1500
            // shows as "1500.0".
            content = String.format(getResources().getString(R.string.text_list_goods_bond), bond + "");
            holder.setText(R.id.tv_goods_bond, content);

            double price = auction.getOnset();
            content = String.format(getResources().getString(R.string.text_list_goods_price), price + "");
            holder.setText(R.id.tv_goods_price, content);

            String focusState = auction.getFocus();
            ConcernView concernView = holder.findView(R.id.btn_add_concern);
            concernView.setPid(auction.getPid());
            concernView.setCallback(new AuctionConcernCallback(position));
            // Any focus value other than the two constants leaves the view's current state as it
            // is.
            if (MainPageEntity.AuctionListBean.TYPE_FOCUSED.equals(focusState)) {
                concernView.setConcernState(true);
            }else if (MainPageEntity.AuctionListBean.TYPE_UNFOCUSED.equals(focusState)){
                concernView.setConcernState(false);
            }
            //判断加价状态
            int price_count = auction.getBidcount();
            TextView bidTipStatusText = holder.findView(R.id.tv_bid_status);
            // Any positive bid count shows the pricing label and background. Zero or below shows
            // the waiting style.
            if (price_count > 0) {
                bidTipStatusText.setText(R.string.text_list_pricing);
                bidTipStatusText.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_increasing_fares));
            } else {
                bidTipStatusText.setText(R.string.text_list_waiting_price_up);
                bidTipStatusText.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_waiting_fare));
            }

            // Only the first picture is shown. Without pictures a null address clears the image a
            // recycled row still shows.
            String imageUrl = null;
            if (auction.getPictures() != null && auction.getPictures().size() > 0) {
                imageUrl = auction.getPictures().get(0);
            }
            holder.loadImage(R.id.iv_goods_image, new PictureLoader(imageUrl));
        }
    }

    /**
     * Image loading for rows, passed to ViewHolder.loadImage. It uses the fragment's activity as
     * context rather than the context it is given.
     */
    private class PictureLoader extends ViewHolder.ImageLoader {

        public PictureLoader(String url) {
            super(url);
        }

        @Override
        public void load(Context context, ImageView imageView, String path) {
            ImageLoader.loadImage(activity, path, imageView);
        }
    }


    @Override
    protected void initData() {
        // The callback uses auctionList, loadMoreFooter and the header views that initRecyclerView
        // creates, so the response has to arrive after that call has run.
        refreshData();
        initRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Marks every row whose pid matches, not only the first. An empty list skips the notify.
     */
    public void updateFocus(int pid, boolean isAttention) {
        if (auctionList.size() != 0){
            for (MainPageEntity.AuctionListBean auctionListBean : auctionList) {
                if (auctionListBean.getPid() == pid) {
                    if(isAttention){
                        auctionListBean.setFocus(MainPageEntity.AuctionListBean.TYPE_FOCUSED);
                    }else {
                        auctionListBean.setFocus(MainPageEntity.AuctionListBean.TYPE_UNFOCUSED);
                    }
                }
            }
            auctionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads page 1 of the index without refresh or load-more flags. It is
     * called on init and each time the fragment is shown.
     */
    public void refreshData(){
        AppApi.getIndex(activity, "10", 1, "0", new AuctionListCallback(false, false));
    }

    private void initRecyclerView() {
        // The adapter keeps this exact list, so the callback changes it in place and never
        // replaces it.
        auctionList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(manager);
        auctionAdapter = new AuctionAdapter(activity, auctionList, R.layout.view_item_main_list);
        recyclerView.setAdapter(auctionAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(1, activity, 0, R.drawable.shape_divider_recycler_view_default));
        recyclerView.setLoadEnable(true);
        recyclerView.setRefreshEnable(true);
        recyclerView.setRefreshView(new RefreshHeader());
        loadMoreFooter = new LoadMoreFooter();
        recyclerView.setLoadView(loadMoreFooter);
        recyclerView.setOnLoadMoreListener(new LoadMoreListener());
        // Header views are added after the adapter is attached. The banner header goes in first,
        // so it sits above the shortcut row.
        initHeaderViews();
    }

    private void initHeaderViews() {
        // addHeaderView returns the inflated header, which the lookups below search.
        View headerBanner = recyclerView.addHeaderView(R.layout.layout_main_header_banner);
        View headerLayout = recyclerView.addHeaderView(R.layout.layout_main_header);
        bannerView = headerBanner.findViewById(R.id.banner_main);
        item1Text = headerLayout.findViewById(R.id.tv_main_item1);
        item2Text = headerLayout.findViewById(R.id.tv_main_item2);
        item3Text = headerLayout.findViewById(R.id.tv_main_item3);
        item4Text = headerLayout.findViewById(R.id.tv_main_item4);
        item5Text = headerLayout.findViewById(R.id.tv_main_item5);
        LinearLayout auctionCountDownLayout = headerLayout.findViewById(R.id.ll_auction_time);
        auctionCountDown = headerLayout.findViewById(R.id.tv_auction_count_down);
        followLayout = headerLayout.findViewById(R.id.layout_main_follow);
        choiceLayout = headerLayout.findViewById(R.id.layout_main_choice);
        auctionTimeText = headerLayout.findViewById(R.id.tv_auction_time);
        item1Text.setOnClickListener(this);
        item2Text.setOnClickListener(this);
        item3Text.setOnClickListener(this);
        item4Text.setOnClickListener(this);
        item5Text.setOnClickListener(this);
        // The fragment's own onClick handles all eight header targets and tells them apart by view
        // id.
        auctionCountDownLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        choiceLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews(View contentView) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.logError(logTag,"============onHiddenChanged()===========>" + hidden);
        // Each time the fragment becomes visible it reloads page 1, which resets the rows and
        // header.
        if (!hidden){
            refreshData();
        }

    }
}
