/*
 * Shows the user's followed auctions in a pull-to-refresh list, paged from AppApi.getAuctionList.
 * Rows live in entities as ConcernListEntity items. Each row's item type picks its layout through
 * ItemLayoutProvider and its binding in ConcernListAdapter.convert. MainPageCallback takes each
 * response, rebuilds or extends the rows through appendAuctions and advances pageIndex, which the
 * refresh and load-more listener reuse for the next request. Un-follow taps on a row are broadcast
 * as ConcernStatusEvent over EventBus and come back to onEvent. That handler drops the row and
 * falls back to the empty-state row when no auctions remain.
 */
package com.zenlaria.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.zenlaria.android.entity.ConcernListEntity;
import com.zenlaria.android.entity.DetailsEntity;
import com.zenlaria.android.entity.MainPageEntity;
import com.zenlaria.android.entity.event.ConcernStatusEvent;
import com.zenlaria.android.entity.event.MainPageEvent;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;
import com.zenlaria.android.framelibrary.view.refresh.LoadMoreFooter;
import com.zenlaria.android.framelibrary.view.refresh.RefreshHeader;
import com.zenlaria.android.view.ConcernView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * @name 关注列表
 */
public class ConcernListActivity extends FrameBaseActivity implements
		View.OnClickListener {
	private static final String logTag = ConcernListActivity.class
			.getSimpleName();
	@InjectView(R.id.rv_concern_list)
	private PullToRefreshRecyclerView concernRecyclerView;
	private LoadMoreFooter loadMoreFooter;
	private List<ConcernListEntity> entities;
	private CommonRecyclerAdapter adapter;

	/**
	 * Filter values passed unchanged to every getAuctionList call; nothing in this class reassigns
	 * them.
	 */
	private String listType = "0";
	private String goodsType = "0";
	private String carBrand = "0";
	private String city = "0";
	private String mid = "0";

	/**
	 * Page number for the next request. It starts at 1. After a non-empty response it becomes the
	 * server's echoed page plus one, e.g. a page-2 response with items leaves it at 3. An empty
	 * response still overwrites it with the echoed value.
	 */
	private int pageIndex = 1;

	/**
	 * Page 1 means a fresh list. The old rows, including any no-data row, are dropped and a title
	 * row goes to index 0 ahead of the auctions. Load-more is switched back on because the initial
	 * state and an empty refresh turn it off. The check sees pageIndex as set from the response,
	 * before MainPageCallback increments it.
	 */
	private void appendAuctions(List<MainPageEntity.AuctionListBean> auctionList) {
		if (pageIndex == 1) {
			entities.clear();
			ConcernListEntity titleEntity = new ConcernListEntity(ConcernListEntity.ITEM_TYPE_CONCERN_TITLE);
			entities.add(0, titleEntity);
			concernRecyclerView.setLoadEnable(true);
			loadMoreFooter.setFooterVisible(true);
			loadMoreFooter.resetText();
			loadMoreFooter.setEndOfList(false);
		}
		// Every non-empty page clears an earlier end-of-list mark so the footer can trigger
		// loading again.
		loadMoreFooter.resetText();
		loadMoreFooter.setEndOfList(false);

		for (MainPageEntity.AuctionListBean auctionBean : auctionList) {
			ConcernListEntity itemEntity = new ConcernListEntity(ConcernListEntity.ITEM_TYPE_CONCERN_LIST);
			itemEntity.setAuctionListBean(auctionBean);
			entities.add(itemEntity);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Drops the first row whose auction pid matches; title and no-data rows carry no bean and are
	 * skipped. When nothing matches, removedEntity stays null and remove changes nothing, because
	 * the list never holds null rows.
	 */
	private void removePidEntry(int removedPid) {
		LogUtils.logError(logTag, "===========移除的条目是===========>"
				+ removedPid);
		ConcernListEntity removedEntity = null;
		for (ConcernListEntity entity : entities) {
			if (entity.getAuctionListBean() == null)
				continue;
			if (removedPid == entity.getAuctionListBean().getPid()) {
				removedEntity = entity;
				break;
			}
		}
		entities.remove(removedEntity);

		// A lone title row means the last followed auction was removed, so the list is swapped for
		// the single empty-state row.
		if (entities.size() == 1
				&& entities.get(0).getItemType() == ConcernListEntity.ITEM_TYPE_CONCERN_TITLE) {
			entities.clear();
			addNoDataEntry();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Initial load, with both callback flags false, so an empty first page leaves the no-data row
	 * from initRecyclerView in place without a toast. It needs initRecyclerView to have created
	 * entities, adapter and the footer before the response is delivered.
	 */
	private void requestConcernList() {
		AppApi.getAuctionList(activity, 0,
				listType, pageIndex, goodsType, carBrand, city,
				mid, 1, new MainPageCallback(false,
						false));
	}

	private void initRecyclerView() {
		// The list starts with one no-data row so the empty state shows until the first page
		// arrives.
		entities = new ArrayList<>();
		addNoDataEntry();
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setSmoothScrollbarEnabled(true);
		concernRecyclerView.setLayoutManager(layoutManager);

		adapter = new ConcernListAdapter(activity, entities,
				new ItemLayoutProvider());
		concernRecyclerView.setAdapter(adapter);
		concernRecyclerView.addItemDecoration(new DividerItemDecoration(
				1, activity, 0,
				R.drawable.shape_divider_recycler_view_default));
		concernRecyclerView.setRefreshEnable(true);
		concernRecyclerView.setLoadEnable(true);
		concernRecyclerView.setRefreshView(new RefreshHeader());
		this.loadMoreFooter = new LoadMoreFooter();
		concernRecyclerView.setLoadView(loadMoreFooter);
		// Load-more stays off and its footer hidden until appendAuctions receives page 1.
		concernRecyclerView.setLoadEnable(false);
		loadMoreFooter.setFooterVisible(false);
		concernRecyclerView.setOnLoadMoreListener(new RefreshLoadListener());
	}

	/**
	 * The null bean marks this row as having no auction, which lets removePidEntry skip it.
	 */
	private void addNoDataEntry() {
		ConcernListEntity itemEntity = new ConcernListEntity(ConcernListEntity.ITEM_TYPE_CONCERN_LIST_NO_DATA);
		itemEntity.setAuctionListBean(null);
		entities.add(itemEntity);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_concern_list;
	}

	@Override
	protected void initViews() {
		new TitleBar.Builder(activity).setTitleText(
				getResources().getString(R.string.text_concern_title)).build();
	}

	@Override
	protected void initData() {
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initListeners() {
		requestConcernList();
	}

	@Override
	protected void initPresenter() {
		initRecyclerView();
	}

	@Override
	public void onClick(View v) {
		// The tv_concern_car button lives in the no-data row and is wired to this method by
		// convert. A guest is sent to login. A logged-in user gets a MainPageEvent asking for page
		// 1, item 0, which MainActivity handles, and this screen closes.
		if (v.getId() == R.id.tv_concern_car) {
			LogUtils.logError(logTag, "点击去关注车辆");
			if (!User.getInstance().isLogin(activity)) {
				redirectTo(LoginActivity.class);
			} else {
				MainPageEvent mainPageEvent = new MainPageEvent();
				mainPageEvent.setShowPageIndex(1);
				mainPageEvent.setShowPageItemIndex(0);
				EventBus.getDefault().post(mainPageEvent);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConcernStatusEvent concernEvent) {
		boolean isConcerned = concernEvent.getStatus();
		int pid = concernEvent.getPid();
		// Only an un-follow removes a row; a follow event changes nothing in this list.
		if (!isConcerned) {
			removePidEntry(pid);
		}
	}

	/**
	 * @name RecyclerView中刷新和加载更多的监听器
	 */
	private class RefreshLoadListener implements
			PullToRefreshRecyclerView.OnRefreshLoadListener {
		@Override
		public void onRefresh() {
			// 刷新
			LogUtils.logError(logTag, "下拉刷新");
			// A pull resets to the first page so the response rebuilds the list; the list type
			// sent here is the literal "0", not listType.
			pageIndex = 1;
			AppApi.getAuctionList(activity, 0, "0",
					pageIndex, goodsType, carBrand, city, mid,
					1, new MainPageCallback(true, false));
		}

		@Override
		public void onLoadMore() {
			LogUtils.logError(logTag, "上拉加载");
			// List type is "1" whenever pageIndex is 1 or more and "0" otherwise. The page asked
			// for is pageIndex, already one past the last page that returned items.
			String type = "0";
			if (pageIndex >= 1) {
				type = "1";
			}
			AppApi.getAuctionList(activity, 0, type,
					pageIndex, goodsType, carBrand, city, mid,
					1, new MainPageCallback(false, true));
		}
	}

	/**
	 * @name RecyclerView的ItemLayout提供者
	 */
	private class ItemLayoutProvider implements
			ItemTypeResolver<ConcernListEntity> {
		@Override
		public int getItemType(ConcernListEntity itemEntity, int pos) {
			// Maps the row's item type to a layout id. Followed and recommended auction rows share
			// view_item_main_list, and an unknown type yields 0.
			int layoutId = R.layout.view_item_main_list;
			int viewType = itemEntity.getItemType();
			if (viewType == ConcernListEntity.ITEM_TYPE_CONCERN_TITLE) {
				layoutId = R.layout.layout_concern_list_title;
			} else if (viewType == ConcernListEntity.ITEM_TYPE_CONCERN_LIST_NO_DATA) {
				layoutId = R.layout.layout_concern_no_data;
			} else if (viewType == ConcernListEntity.ITEM_TYPE_CONCERN_LIST) {
				layoutId = R.layout.view_item_main_list;
			} else if (viewType == ConcernListEntity.ITEM_TYPE_RECOMMEND_TITLE) {
				layoutId = R.layout.layout_concern_list_middle;
			} else if (viewType == ConcernListEntity.ITEM_TYPE_RECOMMEND_LIST) {
				layoutId = R.layout.view_item_main_list;
			} else {
				layoutId = 0;
			}
			return layoutId;
		}
	}

	/**
	 * @name 关注列表的item点击事件监听器
	 */
	private class ItemClickListener implements View.OnClickListener {
		/**
		 * Position captured when the row was bound, used only in the log line.
		 */
		private int position;
		private MainPageEntity.AuctionListBean auctionBean;

		public ItemClickListener(int position,
				MainPageEntity.AuctionListBean auctionBean) {
			this.position = position;
			this.auctionBean = auctionBean;
		}

		@Override
		public void onClick(View v) {
			LogUtils.logError(logTag, "点击第" + position + "条");
			// Opens the details screen for this auction with the normal details type, its pid and
			// its goods type under these keys.
			Bundle bundle = new Bundle();
			bundle.putInt("detailsType", DetailsEntity.DETAILS_TYPE_NORMAL);
			bundle.putInt("detailsPID", auctionBean.getPid());
			bundle.putString("goodsTypeKey", auctionBean.getGoodsType());
			navigateTo(DetailsActivity.class, bundle);
		}
	}

	/**
	 * @name 关注Adapter
	 */
	private class ConcernListAdapter extends
			CommonRecyclerAdapter<ConcernListEntity> {

		public ConcernListAdapter(Context context,
				List<ConcernListEntity> data,
				ItemTypeResolver<ConcernListEntity> layoutProvider) {
			super(context, data, layoutProvider);
		}

		private void bindAuctionItem(ViewHolder holder,
				MainPageEntity.AuctionListBean goodsEntity) {
			// The title reads "[city]name", with "--" for either missing part, e.g. no city and
			// name X gives "[--]X".
			String goodsName;
			String goodsCity = goodsEntity.getCity();
			if (StringUtils.isEmptyOrNull(goodsCity)) {
				goodsCity = "--";
			}
			String goodsPname = goodsEntity.getPname();
			if (StringUtils.isEmptyOrNull(goodsPname)) {
				goodsPname = "--";
			}
			goodsName = "[" + goodsCity + "]" + goodsPname;
			holder.setText(R.id.tv_goods_name, goodsName);

			String onLineEndTime;
			onLineEndTime = TimeUtils
					.formatDate(goodsEntity.getActual_end_date(), "MM月dd日 HH:mm");
			// An empty formatted end date also falls back to "--".
			if (StringUtils.isEmptyOrNull(onLineEndTime)) {
				onLineEndTime = "--";
			}
			String lineEndDate = String.format(
					getResources().getString(R.string.text_list_actual_end_date), onLineEndTime);
			holder.setText(R.id.tv_actual_end_date, lineEndDate);

			long earnestMoney = goodsEntity.getPledge();
			String earnestMoneyString = String.format(getResources()
					.getString(R.string.text_list_goods_bond), "" + earnestMoney);
			holder.setText(R.id.tv_goods_bond, earnestMoneyString);

			// Pledge and starting price are joined into their string resources as plain numbers,
			// so the double price prints with a decimal, e.g. 5000.0.
			double goodsPrice = goodsEntity.getOnset();
			String goodsPriceStr = String.format(getResources().getString(R.string.text_list_goods_price), ""
					+ goodsPrice);
			holder.setText(R.id.tv_goods_price, goodsPriceStr);

			String isConcerned = goodsEntity.getFocus();
			ConcernView concernView = holder.findView(R.id.btn_add_concern);
			concernView.setPid(goodsEntity.getPid());
			// Only the two known focus values set the button; any other value leaves the
			// ConcernView's current state untouched.
			if (MainPageEntity.AuctionListBean.TYPE_FOCUSED
					.equals(isConcerned)) {
				concernView.setConcernState(true);
			} else if (MainPageEntity.AuctionListBean.TYPE_UNFOCUSED
					.equals(isConcerned)) {
				concernView.setConcernState(false);
			}


			int pricingCount = goodsEntity.getBidcount();
			TextView bidStatusView = holder.findView(R.id.tv_bid_status);
			// Any bid so far shows the pricing label and background; zero bids shows the waiting
			// label.
			if (pricingCount > 0) {
				bidStatusView.setText(R.string.text_list_pricing);
				bidStatusView
						.setBackground(android.support.v4.content.ContextCompat.getDrawable(
								context, R.drawable.bg_increasing_fares));
			} else {
				bidStatusView.setText(R.string.text_list_waiting_price_up);
				bidStatusView.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.bg_waiting_fare));
			}

			// Without pictures a null address clears the image a recycled row still shows.
			String firstUrl = null;
			if (goodsEntity.getPictures() != null) {
				if (goodsEntity.getPictures().size() > 0) {
					firstUrl = goodsEntity.getPictures().get(0);
				}
			}
			holder.loadImage(R.id.iv_goods_image, new GoodsImageLoader(
					firstUrl));
		}

		@Override
		public void convert(ViewHolder holder, int pos,
				ConcernListEntity itemEntity) {
			// Auction rows get click, pid and callback wiring plus their content. The no-data row
			// only gets its button tied to the activity's onClick, and title rows get no binding.
			int viewType = itemEntity.getItemType();
			if (viewType == ConcernListEntity.ITEM_TYPE_CONCERN_LIST
					|| viewType == ConcernListEntity.ITEM_TYPE_RECOMMEND_LIST) {
				MainPageEntity.AuctionListBean auctionBean = itemEntity
						.getAuctionListBean();
				holder.setOnClickListener(new ItemClickListener(pos,
						auctionBean));

				//更新关注状态
				final ConcernView concernView = holder
						.findView(R.id.btn_add_concern);
				// The callback routes follow changes through EventBus back to this activity and to
				// other subscribers.
				if (concernView != null) {
					concernView.setPid(auctionBean.getPid());
					concernView.setCallback(new ConcernStatusCallback());
				}

				bindAuctionItem(holder, auctionBean);
			}
			if (viewType == ConcernListEntity.ITEM_TYPE_CONCERN_LIST_NO_DATA) {
				//去关注车辆
				TextView concernCarBut = holder
						.findView(R.id.tv_concern_car);
				if (concernCarBut != null) {
					concernCarBut.setOnClickListener(ConcernListActivity.this);
				}
			}
		}
	}

	/**
	 * @name 商品图片加载
	 */
	private class GoodsImageLoader extends ViewHolder.ImageLoader {
		public GoodsImageLoader(String url) {
			super(url);
		}

		@Override
		public void load(Context context, ImageView imageView, String url) {
			// Loads through the shared ImageLoader with the activity as context rather than the
			// one passed in.
			ImageLoader.loadImage(activity, url, imageView);
		}
	}

	/**
	 * @name 关注状态监听器
	 */
	private class ConcernStatusCallback implements
			ConcernView.ConcernCallback {
		/**
		 * Nothing to do without a pid; the variant below carries it.
		 */
		@Override
		public void onConcernChanged(boolean isConcerned) {
		}

		@Override
		public void onConcernChangedWithPid(boolean isConcerned, int pid) {
			// Broadcast rather than handled directly, so this activity's onEvent and other
			// registered subscribers, such as MainActivity, see the same change.
			EventBus.getDefault().post(
					new ConcernStatusEvent(pid, isConcerned));
		}
	}

	/**
	 * @name 拍卖列表请求回调
	 */
	private class MainPageCallback extends
			ResultCallback<MainPageEntity> {
		/**
		 * Both false marks the initial load; the flags only matter when a response has no
		 * auctions.
		 */
		private boolean isRefresh = false;
		private boolean isLoadMore = false;

		public MainPageCallback(boolean isRefresh, boolean isLoadMore) {
			this.isRefresh = isRefresh;
			this.isLoadMore = isLoadMore;
		}

		@Override
		public void onDataLoaded(MainPageEntity mainPageEntity) {
			super.onDataLoaded(mainPageEntity);
			if (mainPageEntity != null) {
				// The server's page number replaces the local one before the rows change, and
				// appendAuctions decides from it whether to rebuild.
				pageIndex = mainPageEntity.getPageIndex();
				List<MainPageEntity.AuctionListBean> auctionList = mainPageEntity
						.getAuctionList();
				if (auctionList != null && auctionList.size() > 0) {
					appendAuctions(auctionList);
					pageIndex++;
				} else {
					// An empty load-more marks the footer as end of list and shows a toast. An
					// empty refresh turns load-more off and leaves only the no-data row. An empty
					// initial load changes nothing.
					if (isLoadMore) {
						if (entities.size() > 0) {
							loadMoreFooter.setEndOfList(true);
						} else {
							loadMoreFooter.setEndOfList(false);
						}
						ToastUtils.showShortResource(activity, R.string.text_load_no_data);
					} else if (isRefresh) {
						concernRecyclerView.setLoadEnable(false);
						loadMoreFooter.setFooterVisible(false);
						entities.clear();
						addNoDataEntry();
						adapter.notifyDataSetChanged();
					}
				}
			}
			// Both indicators are stopped whichever action started the request, including when the
			// entity is null.
			concernRecyclerView.loadComplete();
			concernRecyclerView.refreshComplete();
		}

		@Override
		public void onFail(String code, String error) {
			// On failure or error the rows stay as they were; only the indicators are stopped.
			super.onFail(code, error);
			concernRecyclerView.refreshComplete();
			concernRecyclerView.loadComplete();
		}

		@Override
		public void onError(String code, String error) {
			super.onError(code, error);
			concernRecyclerView.refreshComplete();
			concernRecyclerView.loadComplete();
		}
	}
}
