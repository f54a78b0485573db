/*
 * Shows one item's details: a header with status, prices and a countdown, a list of images
 * revealed in batches, and bottom-sheet dialogs for parameters, notes and procedures.
 * onExtrasReceived reads the bundle, initListeners builds the shared entities list holding a
 * single load-more entry and, for the normal type, requests details, and initPresenter builds the
 * list and header. initListeners has to run before initPresenter, because initRecycler hands
 * entities to the adapter. Images are always inserted just before the load-more entry, which is
 * swapped for a bottom entry once every image is shown. The focusClickable flag blocks follow taps
 * while a follow request or the unfollow confirmation is pending.
 */
package com.zenlaria.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.dialog.BaseDialog;
import com.zenlaria.android.baselibrary.utils.DensityUtil;
import com.zenlaria.android.baselibrary.utils.ImageLoader;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.CommonRecyclerAdapter;
import com.zenlaria.android.baselibrary.view.recyclerview.adapter.ItemTypeResolver;
import com.zenlaria.android.baselibrary.view.recyclerview.divider.DividerItemDecoration;
import com.zenlaria.android.baselibrary.view.recyclerview.holder.ViewHolder;
import com.zenlaria.android.baselibrary.view.recyclerview.wrap.WrapRecyclerView;
import com.zenlaria.android.baselibrary.view.webView.CustomWebView;
import com.zenlaria.android.entity.DetailsDialogEntity;
import com.zenlaria.android.entity.DetailsEntity;
import com.zenlaria.android.entity.DetailsRequestEntity;
import com.zenlaria.android.entity.event.ConcernStatusEvent;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.util.SplitCountDownTimer;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.framelibrary.view.MixedTextView;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;
import com.zenlaria.android.view.ConcernView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 物品详情界面
 */
public class DetailsActivity extends FrameBaseActivity implements View.OnClickListener {

    /**
     * Tag passed to every LogUtils.logError call in this activity.
     */
    private static final String logTag = DetailsActivity.class.getSimpleName();

    /**
     * 详情类型：85为推荐详情，102为普通详情
     */
    private int detailsType = -1;
    /**
     * 详情id
     */
    private int detailsPid;

    /**
     * 商品类型
     */
    private String goodsType;
    /**
     * 详情列表数据
     */
    private List<DetailsEntity> entities;
    /**
     * 详情适配器
     */
    private DetailsEntityAdapter detailsAdapter;
    /**
     * 参数dialog
     */
    private BaseDialog detailsDialog;
    /**
     * 服务器返回的详情对象
     */
    private DetailsRequestEntity detailsEntity = null;
    /**
     * 默认隐藏展开更多的图片个数
     */
    private static int maxVisibleImages = 4;

    /**
     * Both parameter adapters share paramsRecyclerView, so each reply installs a fresh adapter and
     * replaces whatever the list showed before. A text reply gets this adapter, an image reply
     * gets setImagesAdapter.
     */
    private void setParamsAdapter(RecyclerView recyclerView) {
        recyclerView.setAdapter(new ParamsAdapter(activity, basicParams, R.layout.view_item_dialog_params_words));
    }

    /**
     * Installs the image variant over detailImages, replacing any ParamsAdapter set on the same
     * list earlier.
     */
    private void setImagesAdapter(RecyclerView recyclerView) {
        recyclerView.setAdapter(new ParamImagesAdapter(activity, detailImages, R.layout.view_item_dialog_params_images));
    }

    /**
     * 车辆手续布局
     */
    private RelativeLayout procedureLayout;
    /**
     * 车辆手续分割线
     */
    private View procedureBottomLine;

    /**
     * 倒计时的时、分、秒
     */
    private TextView endHourView;
    private TextView endMinuteView;
    private TextView endSecondView;
    /**
     * 是否可以点击
     */
    private boolean focusClickable = true;
    /**
     * 竞拍须知网页
     */
    private CustomWebView notesWebView;
    /**
     * 关注按钮
     */
    private TextView followView;
    /**
     * 列表头部
     */
    private View headerView;

    /**
     * 请求关注
     *
     * @param followView 关注控件
     */
    private void requestConcern(final TextView followView) {
        // Follow and unfollow both go through this one call. On success the new state is not read
        // from the response but made by flipping the view's selected flag: unselected becomes
        // selected with the followed text, and the other way round. All three outcomes set
        // focusClickable back to true, which lets clickFocusBtn accept taps again.
        AppApi.getAuctionFocus(activity, detailsPid, new ResultCallback<String>() {
            @Override
            public void onDataLoaded(String data) {
                super.onDataLoaded(data);
                focusClickable = true;
                followView.setSelected(!followView.isSelected());
                if (followView.isSelected()) {
                    followView.setText(R.string.text_concerned);
                } else {
                    followView.setText(R.string.text_to_concern);
                }
                //通知主界面同步关注状态
                EventBus.getDefault().post(new ConcernStatusEvent(detailsPid, followView.isSelected()));
            }

            @Override
            public void onFail(String code, String message) {
                super.onFail(code, message);
                focusClickable = true;
                // Setting the flag to its own value leaves it as it was, so a failed request keeps
                // the previous follow state.
                followView.setSelected(followView.isSelected());
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                focusClickable = true;
                followView.setSelected(followView.isSelected());
            }
        });
    }

    /**
     * 初始化默认的参数dialog
     */
    private void initParamsDialog(BaseDialog baseDialog) {
        // The list starts with no adapter. DetailsDialogCallback sets one when the parameters
        // reply arrives.
        paramsRecyclerView = baseDialog.findViewById(R.id.rv_dialog_params);
        paramsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        paramsRecyclerView.addItemDecoration(new DividerItemDecoration(activity, 0, R.drawable.shape_divider_dialog_params));
    }

    private void initNotesDialog(BaseDialog baseDialog) {
        // The notes dialog shows this fixed page at once. requestDialogData sends no request for
        // the notes index.
        notesWebView = baseDialog.findViewById(R.id.wv_notes);
        notesWebView.loadPage(AppApi.auctionHtmlUrl);
    }

    /**
     * 加载更多批量加载图片
     *
     * @param imageList 后台返回的总图片
     */
    private void appendMoreImages(List<String> imageList) {
        // entities holds the shown images plus one load-more entry, so entities.size() - 1 is the
        // number of images already shown. With fewer images in total than one batch, or with all
        // of them shown, only a toast appears.
        if (imageList.size() < maxVisibleImages || entities.size() - 1 == imageList.size()) {
            ToastUtils.showShortResource(activity, R.string.text_load_no_data);
            return;
        }
        if (imageList.size() >= maxVisibleImages) {
            int fromIndex = 0;
            int toIndex;
            //已展示的图片个数为列表长度减去加载更多布局
            if (entities.size() - 1 + maxVisibleImages <= imageList.size()) {
                // fromIndex stays 0 only when no image is shown yet, that is when entities holds
                // just the load-more entry.
                if (entities.size() - 1 > 0) {
                    fromIndex = entities.size() - 1;
                }
                toIndex = fromIndex + maxVisibleImages;
            } else {
                fromIndex = entities.size() - 1;
                toIndex = imageList.size();
            }
            // Both branches keep toIndex at or below imageList.size(), so subList stays in range.
            List<String> moreImages = imageList.subList(fromIndex, toIndex);
            for (String url : moreImages) {
                DetailsEntity entity = new DetailsEntity(DetailsEntity.ITEM_TYPE_DETAILS_SHOW_IMAGE, detailsType);
                entity.setImageUrl(url);
                // Each insert lands at the load-more entry's current position and pushes it one
                // place down. Images therefore keep their order and the load-more entry stays
                // last.
                entities.add(findLoadMoreIndex(), entity);
            }
            // Once every image is shown, the load-more entry is swapped for the bottom entry.
            // entities still holds images + 1 entries, so the early-exit check above keeps
            // matching.
            if (entities.size() - 1 == imageList.size()) {
                entities.remove(findLoadMoreIndex());
                DetailsEntity entity = new DetailsEntity(DetailsEntity.ITEM_TYPE_DETAILS_RECOMMEND_BOTTOM, detailsType);
                entities.add(entity);
            }
        }
    }

    /**
     * 根据标签布局显示不同的dialog
     *
     * @param layoutResource 布局id
     */
    private void showDetailsDialog(int layoutResource) {
        //根据不同的类型显示不同的详情
        int dialogIndex = dialogTypeToIndex(layoutResource);
        // The request goes out before the dialog exists. Its callback fills paramsRecyclerView or
        // carProcedureImages, which initDialogByType sets up just below.
        requestDialogData(dialogIndex);
        // A bottom sheet as wide as the screen and as tall as the screen height minus 132dp.
        detailsDialog = new BaseDialog.Builder(activity).setLayoutRes(layoutResource)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - DensityUtil.dip2px(activity, 132))
                .setFromBottom(true).create();
        // The complete button only closes the dialog.
        detailsDialog.setOnClickListener(R.id.tv_btn_complete, new DismissDialogClickListener(detailsDialog));
        //处理不同布局
        initDialogByType(detailsDialog, layoutResource);
        //设置dialog监听
        detailsDialog.setOnDismissListener(new DialogDismissListener());
        // DialogDismissListener releases the notes web view whenever any of these dialogs closes.
        detailsDialog.show();
    }

    /**
     * 初始化车辆手续
     *
     * @param baseDialog 车辆手续dialog
     */
    private void initProceduresDialog(BaseDialog baseDialog) {
        // Each opening makes a new empty list and adapter in two columns, so earlier images are
        // not shown until the new reply fills carProcedureImages.
        carProcedureImages = new ArrayList<>();
        RecyclerView showImage = baseDialog.findView(R.id.rv_show_image);
        showImage.setLayoutManager(new GridLayoutManager(activity, 2));
        carProceduresAdapter = new CarProceduresAdapter(activity, carProcedureImages, R.layout.view_car_procedures_image);
        showImage.setAdapter(carProceduresAdapter);
        showImage.addItemDecoration(new DividerItemDecoration(activity, 0, R.drawable.shape_divider_car_procedures));
    }

    /**
     * 根据布局初始化dialog内容
     *
     * @param baseDialog   模板父布局
     * @param layoutSource 布局id
     */
    private void initDialogByType(BaseDialog baseDialog, int layoutSource) {
        // Any other layout is shown without extra setup.
        switch (layoutSource) {
            case R.layout.layout_dialog_params:
                initParamsDialog(baseDialog);
                break;
            case R.layout.layout_dialog_auction_notes:
                initNotesDialog(baseDialog);
                break;
            case R.layout.layout_dialog_car_procedures:
                initProceduresDialog(baseDialog);
                break;
        }
    }

    /**
     * 请求dialog显示的数据
     *
     * @param dialogIndex dialog显示的类型
     */
    private void requestDialogData(int dialogIndex) {
        // No request for the notes index, which initNotesDialog already covers. None either before
        // the details have arrived, because the gid comes from detailsEntity. The index is sent as
        // the request's type value.
        if (dialogIndex == 1 || detailsEntity == null) {
            return;
        }
        AppApi.getDetailBasicParameters(activity, detailsEntity.getGid(), dialogIndex,
                new DetailsDialogCallback(dialogIndex));
    }

    /**
     * 初始化列表头部
     *
     * @param view 头部布局视图
     */
    private void initListHeader(View view) {
        //初始化控件
        carImageView = view.findViewById(R.id.iv_cars_details);
        // The trailer header only has an image and a description. All auction widgets and click
        // listeners are set up for the other types only, and bindDetailsData follows the same
        // split, since the fields skipped here stay null.
        if (detailsType == DetailsEntity.DETAILS_TYPE_TRAILER) {
            descView = view.findViewById(R.id.tv_details_desc);
        } else {
            mixedTextView = view.findViewById(R.id.tv_mixed_view);
            auctionNumView = view.findViewById(R.id.tv_auction_num);
            startPriceView = view.findViewById(R.id.tv_start_price);
            depositView = view.findViewById(R.id.tv_bzj);
            auctionTimeDescView = view.findViewById(R.id.tv_auction_time_desc);
            endHourView = view.findViewById(R.id.tv_end_time_hour);
            endMinuteView = view.findViewById(R.id.tv_end_time_minute);
            endSecondView = view.findViewById(R.id.tv_end_time_second);
            View lineView = view.findViewById(R.id.line_concern_left_view);
            followView = view.findViewById(R.id.tv_follow);
            // CSA details hide the follow button together with its separator line.
            if (isCsaDetails) {
                followView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }
            RelativeLayout paramsLayout = view.findViewById(R.id.rl_params);
            RelativeLayout auctionNotes = view.findViewById(R.id.rl_notes);
            procedureLayout = view.findViewById(R.id.rl_procedures);
            procedureBottomLine = view.findViewById(R.id.line_procedure_bottom);
            //设置点击事件
            followView.setOnClickListener(this);
            paramsLayout.setOnClickListener(this);
            auctionNotes.setOnClickListener(this);
            procedureLayout.setOnClickListener(this);
        }
    }

    /**
     * 点击二级页面加载车辆详情
     */
    private void loadCarImages() {
        // The trailer path shows images passed in the bundle and sends no request. topImageList
        // must be non-null here, because addImageEntities calls size() on it.
        addImageEntities(topImageList);
        if (detailsAdapter != null) {
            detailsAdapter.notifyDataSetChanged();
        }
        //绑定数据
        bindDetailsData();
    }

    private void addImageEntities(List<String> topImageList) {
        // Adds the first batch and expects entities to hold only the load-more entry beforehand.
        // For example, 3 images turn [LM] into [img, img, img, LM]. Then size - 1 == 3, so LM
        // becomes the bottom entry. With 0 images the bottom entry replaces LM at once.
        if (topImageList.size() <= maxVisibleImages) {
            for (String image : topImageList) {
                DetailsEntity entity = new DetailsEntity(DetailsEntity.ITEM_TYPE_DETAILS_SHOW_IMAGE, detailsType);
                entity.setImageUrl(image);
                entities.add(findLoadMoreIndex(), entity);
            }
            if (entities.size() - 1 == topImageList.size()) {
                //如果所有的图片都展示了，需要把加载更多布局删掉
                entities.remove(findLoadMoreIndex());
                DetailsEntity entity = new DetailsEntity(DetailsEntity.ITEM_TYPE_DETAILS_RECOMMEND_BOTTOM, detailsType);
                entities.add(entity);
            }
        } else if (topImageList.size() > maxVisibleImages) {
            for (int i = 0; i < maxVisibleImages; i++) {
                DetailsEntity entity = new DetailsEntity(DetailsEntity.ITEM_TYPE_DETAILS_SHOW_IMAGE, detailsType);
                entity.setImageUrl(topImageList.get(i));
                entities.add(findLoadMoreIndex(), entity);
            }
        }
    }

    /**
     * The reply is handled by DetailsRequestCallback, which ignores it if details are already
     * stored.
     */
    private void requestDetails() {
        AppApi.getDetail(activity, detailsPid, new DetailsRequestCallback());
    }

    /**
     * 初始化列表
     */
    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setSmoothScrollbarEnabled(true);
        detailsRecyclerView.setLayoutManager(manager);
        // The adapter shares the entities list itself. Changes to entities show only after
        // notifyDataSetChanged.
        detailsAdapter = new DetailsEntityAdapter(activity, entities, new DetailsItemTypeResolver());
        detailsRecyclerView.setAdapter(detailsAdapter);
        detailsRecyclerView.addItemDecoration(new DividerItemDecoration(1, activity, 0,
                R.drawable.shape_divider_recycler_view_default));
        // Adds the header after the adapter is set. The recommend-item click calls initHeader
        // again after removing the old header.
        initHeader();
    }

    private void initHeader() {
        // Only the normal type gets the normal header. Every other type, trailer included, gets
        // the recommend layout, and initListHeader then picks views by detailsType.
        if (detailsType == DetailsEntity.DETAILS_TYPE_NORMAL) {
            headerView = detailsRecyclerView.addHeaderView(R.layout.layout_details_header_normal);
        } else {
            headerView = detailsRecyclerView.addHeaderView(R.layout.layout_details_header_recommend);
        }
        initListHeader(headerView);
    }

    /**
     * 填充数据
     */
    private void bindDetailsData() {
        // Trailer details come only from bundle values, so nothing waits for the server here.
        if (detailsType == DetailsEntity.DETAILS_TYPE_TRAILER) {
            ImageLoader.loadImage(activity, topImageUrl, carImageView);
            descView.setText(detailsName);
        } else {
            //赋值头部信息
            if (detailsEntity != null) {
                boolean iscarformalities = detailsEntity.iscarformalities();
                //是否有车辆手续
                if (("1".equals(goodsType) || "5".equals(goodsType)) && iscarformalities) {
                    procedureLayout.setVisibility(View.VISIBLE);
                    procedureBottomLine.setVisibility(View.VISIBLE);
                } else {
                    procedureLayout.setVisibility(View.GONE);
                    procedureBottomLine.setVisibility(View.GONE);
                }
                ImageLoader.loadImage(activity, detailsEntity.getImage(), carImageView);
                String pname = detailsEntity.getPname();
                // A missing name shows as an empty text rather than being passed on as null.
                if (StringUtils.isEmptyOrNull(pname)) {
                    pname = "";
                }
                mixedTextView.setText(pname);
                //是否收藏初始化
                if (detailsEntity.isIsFocus()) {
                    followView.setSelected(true);
                    followView.setText(R.string.text_concerned);
                } else {
                    followView.setSelected(false);
                    followView.setText(R.string.text_to_concern);
                }
                String bidnb = detailsEntity.getBidnb();
                // A missing number shows as "--" inside the formatted number text.
                if (StringUtils.isEmptyOrNull(bidnb)) {
                    bidnb = "--";
                }
                String numberText = String.format(getResources().getString(R.string.text_details_number), bidnb);
                auctionNumView.setText(numberText);
                long onset = detailsEntity.getOnset();
                // The start price is shown with a ￥ prefix and no grouping. The deposit is shown
                // as a plain number.
                startPriceView.setText("￥" + onset);
                int bzj = detailsEntity.getPledge();
                depositView.setText(String.valueOf(bzj));
                long nowtime = detailsEntity.getNowtime();
                long starttime = detailsEntity.getStarttime();
                long endtime = detailsEntity.getEndtime();
                // Stays 0 in the two ended branches, so the timer is started with nothing left to
                // count.
                long millisInFuture = 0L;
                int auctionCode = detailsEntity.getAuctionCode();
                // Remaining time uses the server's nowtime, not the device clock. For example,
                // nowtime 1000 and starttime 61000 pass 60000 as millisInFuture. Code 0 after the
                // start, or code 1 after the end, falls through to the final branch and shows as
                // ended.
                if (auctionCode == 0 && nowtime < starttime) {//判断是否为开拍
                    //未开拍
                    mixedTextView.setLeftIconText(R.string.text_details_auction_status_desc_1);
                    auctionTimeDescView.setText(R.string.text_details_auction_start_time);
                    millisInFuture = starttime - nowtime;
                } else if (1 == auctionCode && nowtime < endtime) {
                    //竞拍中
                    mixedTextView.setLeftIconText(R.string.text_details_auction_status_desc_2);
                    auctionTimeDescView.setText(R.string.text_details_auction_end_time);
                    millisInFuture = endtime - nowtime;
                } else if (2 == auctionCode) {
                    //竞拍结束
                    mixedTextView.setLeftIconText(R.string.text_details_auction_status_desc_3);
                    auctionTimeDescView.setText(R.string.text_details_auction_is_end);
                    endHourView.setText("00");
                    endMinuteView.setText("00");
                    endSecondView.setText("00");
                } else {
                    //其他状态按结束显示
                    mixedTextView.setLeftIconText(R.string.text_details_auction_status_desc_3);
                    auctionTimeDescView.setText(R.string.text_details_auction_is_end);
                    endHourView.setText("00");
                    endMinuteView.setText("00");
                    endSecondView.setText("00");
                }
                // A new timer is started on every bind, so an earlier one is cancelled first.
                // onDestroy cancels the last one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer writes the hour, minute and second parts into these three views,
                // ticking every 1000 ms.
                countDownTimer = new SplitCountDownTimer(new TextView[]{
                        endHourView, endMinuteView, endSecondView
                }, millisInFuture, 1000L);
                countDownTimer.start();
            }
        }
    }

    /**
     * 展开更多的位置
     *
     * @return 显示加载更多的下标
     */
    private int findLoadMoreIndex() {
        // Returns the first load-more entry's position. It returns 0 when there is none, so
        // inserts would then go to the top of the list.
        int index = 0;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).getItemType() == DetailsEntity.ITEM_TYPE_DETAILS_LOAD_MORE) {
                index = i;
                break;
            }
        }
        return index;
    }

    private class DetailsEntityAdapter extends CommonRecyclerAdapter<DetailsEntity> {
        DetailsEntityAdapter(Context context, List<DetailsEntity> datas, ItemTypeResolver<DetailsEntity> itemTypeResolver) {
            super(context, datas, itemTypeResolver);
        }

        @Override
        public void convert(ViewHolder holder, int position, DetailsEntity detailsEntity) {
            // Image rows load their picture through ImageLoadHolder. Recommend and load-more rows
            // get a click listener carrying their type and pid. Only recommend rows bind a
            // ConcernView.
            if (detailsEntity.getItemType() == DetailsEntity.ITEM_TYPE_DETAILS_SHOW_IMAGE) {
                holder.loadImage(R.id.iv_details, new ImageLoadHolder(detailsEntity.getImageUrl()));
            }
            if (detailsEntity.getItemType() == DetailsEntity.ITEM_TYPE_DETAILS_RECOMMEND_LIST
                    || detailsEntity.getItemType() == DetailsEntity.ITEM_TYPE_DETAILS_LOAD_MORE) {
                holder.setOnClickListener(new DetailsItemClickListener(detailsEntity.getItemType(), detailsEntity.getmPid()));
                if (detailsEntity.getItemType() != DetailsEntity.ITEM_TYPE_DETAILS_LOAD_MORE) {
                    ConcernView concernView = holder.findView(R.id.btn_add_concern);
                    concernView.setPid(detailsEntity.getmPid());
                    // Only the pid-carrying callback acts: it posts a ConcernStatusEvent so other
                    // screens can sync their follow state. The plain callback does nothing.
                    concernView.setCallback(new ConcernView.ConcernCallback() {
                        @Override
                        public void onConcernChanged(boolean isConcerned) {

                        }

                        @Override
                        public void onConcernChangedWithPid(boolean isConcerned, int pid) {
                            //收藏或者取消收藏
                            EventBus.getDefault().post(new ConcernStatusEvent(pid, isConcerned));
                        }
                    });
                }
            }
        }
    }

    private class DetailsItemTypeResolver implements ItemTypeResolver<DetailsEntity> {

        @Override
        public int getItemType(DetailsEntity detailsEntity, int position) {
            // Maps each entity's item type to its row layout. An unknown type gives 0.
            int resId = 0;
            int itemType = detailsEntity.getItemType();
            if (itemType == DetailsEntity.ITEM_TYPE_DETAILS_SHOW_IMAGE) {
                resId = R.layout.view_details_item;
            } else if (itemType == DetailsEntity.ITEM_TYPE_DETAILS_LOAD_MORE) {
                resId = R.layout.layout_details_load_more;
            } else if (itemType == DetailsEntity.ITEM_TYPE_DETAILS_RECOMMEND_TITLE) {
                resId = R.layout.layout_details_recommend_title;
            } else if (itemType == DetailsEntity.ITEM_TYPE_DETAILS_RECOMMEND_LIST) {
                resId = R.layout.view_item_main_list;
            } else if (itemType == DetailsEntity.ITEM_TYPE_DETAILS_RECOMMEND_BOTTOM) {
                resId = R.layout.layout_details_recommend_bottom;
            }
            return resId;
        }
    }

    /**
     * 点击事件跳转
     */
    private class DetailsItemClickListener implements View.OnClickListener {
        private int clickType;
        private int pid;

        public DetailsItemClickListener(int clickType, int pid) {
            super();
            this.clickType = clickType;
            this.pid = pid;
        }

        @Override
        public void onClick(View v) {
            // On the load-more row, trailer details page through the bundle list. Other types page
            // through the server images, or request the details first when they have not arrived.
            if (clickType == DetailsEntity.ITEM_TYPE_DETAILS_LOAD_MORE) {
                LogUtils.logError(logTag, "点击展开更多");
                if (detailsType == DetailsEntity.DETAILS_TYPE_TRAILER) {
                    if (topImageList != null) {
                        appendMoreImages(topImageList);
                        detailsAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (detailsEntity != null) {
                        //转详情需要从接口获取
                        appendMoreImages(detailsEntity.getImages());
                        detailsAdapter.notifyDataSetChanged();
                    } else {
                        // When the reply arrives, DetailsRequestCallback adds the first batch and
                        // binds the header.
                        requestDetails();
                    }
                }
            } else {
                //从推荐转入详情
                LogUtils.logError(logTag, "点击推荐列表");
                // A recommend item switches this screen to the tapped item's normal details. The
                // entities list starts again from the load-more entry, and the old header is
                // replaced by the normal one; the adapter and divider stay.
                detailsType = DetailsEntity.DETAILS_TYPE_NORMAL;
                detailsPid = pid;
                // Clearing detailsEntity lets DetailsRequestCallback accept the next reply, which
                // it would drop otherwise.
                detailsEntity = null;
                entities.clear();
                // Restores the single load-more starting state that addImageEntities counts on.
                entities.add(new DetailsEntity(DetailsEntity.ITEM_TYPE_DETAILS_LOAD_MORE, detailsType));
                detailsRecyclerView.removeHeaderView(headerView);
                detailsRecyclerView.setAdapter(detailsAdapter);
                // Builds the normal header and re-reads its views, since detailsType is now
                // normal.
                initHeader();
                requestDetails();
            }
        }
    }

    /**
     * dialog请求回调
     */
    private class DetailsDialogCallback extends ResultCallback<DetailsDialogEntity> {
        /**
         * Holds the index from dialogTypeToIndex: 0 for parameters, 1 for notes, 2 for procedures.
         */
        private int dialogType;

        DetailsDialogCallback(int dialogIndex) {
            this.dialogType = dialogIndex;
        }

        @Override
        public void onDataLoaded(DetailsDialogEntity detailsDialogEntity) {
            super.onDataLoaded(detailsDialogEntity);
            // A null reply leaves every dialog as it was.
            if (detailsDialogEntity != null) {
                switch (dialogType) {
                    case 0:
                        //显示基本参数
                        String bType = detailsDialogEntity.getBasicParametersType();
                        // Parameters type "1" shows title and content rows, type "2" shows images,
                        // and both use paramsRecyclerView. An empty or missing list keeps what was
                        // shown before.
                        if ("1".equals(bType)) {
                            if (detailsDialogEntity.getBasicParametersList() != null && detailsDialogEntity.getBasicParametersList().size() > 0) {
                                basicParams.clear();
                                basicParams.addAll(detailsDialogEntity.getBasicParametersList());
                                setParamsAdapter(paramsRecyclerView);
                            }
                        } else if ("2".equals(bType)) {
                            if (detailsDialogEntity.getGoodsDetailPic() != null && detailsDialogEntity.getGoodsDetailPic().size() > 0) {
                                detailImages.clear();
                                detailImages.addAll(detailsDialogEntity.getGoodsDetailPic());
                                setImagesAdapter(paramsRecyclerView);
                            }
                        }
                        break;
                    case 1:
                        //显示拍卖须知
                        notesUrl = detailsDialogEntity.getUrl();
                        notesWebView.loadPage(notesUrl);
                        break;
                    case 2:
                        //显示车辆手续
                        if (detailsDialogEntity.getCarformalitie() != null && detailsDialogEntity.getCarformalitie().size() > 0) {
                            carProcedureImages.clear();
                            carProcedureImages.addAll(detailsDialogEntity.getCarformalitie());
                            if (carProceduresAdapter != null) {
                                carProceduresAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * 请求详情并刷新recyclerView
     */
    private class DetailsRequestCallback extends ResultCallback<DetailsRequestEntity> {
        @Override
        public void onDataLoaded(DetailsRequestEntity detailsRequestEntity) {
            super.onDataLoaded(detailsRequestEntity);
            // A second reply (load-more tapped while the first request was pending) is dropped,
            // so its images are not appended twice.
            if (detailsEntity != null) {
                return;
            }
            // Stores the first reply. Later load-more taps page through its images instead of
            // sending a new request.
            detailsEntity = detailsRequestEntity;
            // The server image list must be non-null, since addImageEntities calls size() on it.
            addImageEntities(detailsEntity.getImages());
            if (detailsAdapter != null) {
                detailsAdapter.notifyDataSetChanged();
            }
            // Binding after the images are added refreshes the header and restarts the countdown.
            bindDetailsData();
        }
    }

    /**
     * 车辆手续图片Adapter
     */
    private class CarProceduresAdapter extends CommonRecyclerAdapter<String> {
        CarProceduresAdapter(Context context, List<String> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, String imageUrl) {
            // Type 0 makes the browse screen open on the procedures images at this position.
            holder.setOnClickListener(new BrowseImageClickListener(position, 0));
            holder.loadImage(R.id.iv_car_procedures, new ImageLoadHolder(imageUrl));
        }
    }

    /**
     * 参数图片Adapter
     */
    private class ParamImagesAdapter extends CommonRecyclerAdapter<String> {

        ParamImagesAdapter(Context context, List<String> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, String imageUrl) {
            // Type 1 makes the browse screen open on detailImages at this position.
            holder.setOnClickListener(new BrowseImageClickListener(position, 1));
            ImageView imageView = holder.findView(R.id.iv_details_params_dialog);
            // Loads with the no-crop variant, unlike ImageLoadHolder.
            ImageLoader.loadImageNoCrop(context, imageUrl, imageView);
        }
    }

    /**
     * 浏览图片
     */
    private class BrowseImageClickListener implements View.OnClickListener {
        private int position;
        private int imageType;

        BrowseImageClickListener(int position, int imageType) {
            this.position = position;
            this.imageType = imageType;
        }

        @Override
        public void onClick(View v) {
            // The casts hold because both lists are only ever assigned new ArrayList objects in
            // this activity. Any other List type would throw ClassCastException here.
            Bundle bundle = new Bundle();
            if (imageType == 1) {
                //浏览详情图片
                bundle.putStringArrayList("imageList", (ArrayList<String>) detailImages);
            } else {
                //浏览车辆手续图片
                bundle.putStringArrayList("imageList", (ArrayList<String>) carProcedureImages);
            }
            // The browse screen receives the tapped image's index under "clickedPosition".
            bundle.putInt("clickedPosition", position);
            navigateTo(BrowseImageActivity.class, bundle);
        }
    }

    /**
     * 参数适配器
     */
    private class ParamsAdapter extends CommonRecyclerAdapter<DetailsDialogEntity.BasicParametersListBean> {
        ParamsAdapter(Context context, List<DetailsDialogEntity.BasicParametersListBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, DetailsDialogEntity.BasicParametersListBean paramsListBean) {
            //判断标签，是否需要标红
            String color = paramsListBean.getColor();
            // Defaults to the color_999999 title and color_333333 content. A color value of
            // exactly "red" turns both to color_red.
            int titleColor = ContextCompat.getColor(context, R.color.color_999999);
            int contentColor = ContextCompat.getColor(context, R.color.color_333333);
            if ("red".equals(color)) {
                titleColor = ContextCompat.getColor(context, R.color.color_red);
                contentColor = ContextCompat.getColor(context, R.color.color_red);
            }
            holder.setTextColor(R.id.tv_params_title, titleColor);
            holder.setTextColor(R.id.tv_params_content, contentColor);
            //赋值
            holder.setText(R.id.tv_params_title, paramsListBean.getTitle());
            holder.setText(R.id.tv_params_content, paramsListBean.getContent());
        }
    }

    /**
     * 图片加载holder
     */
    private class ImageLoadHolder extends ViewHolder.ImageLoader {

        ImageLoadHolder(String url) {
            super(url);
        }

        @Override
        public void load(Context context, ImageView imageView, String url) {
            // Loads with the activity as context, ignoring the context passed in.
            ImageLoader.loadImage(activity, url, imageView);
        }
    }

    /**
     * dialog消失
     */
    private class DismissDialogClickListener implements View.OnClickListener {
        private BaseDialog dialog;

        public DismissDialogClickListener(BaseDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only closes the dialog. DialogDismissListener then runs.
            dialog.dismiss();
        }
    }

    /**
     * dialog消失监听
     */
    private class DialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Only the notes dialog sets notesWebView, hence the null check. Closing any details
            // dialog releases it once it has been set.
            if (notesWebView != null) {
                notesWebView.release();
            }
        }
    }

    /**
     * 取消关注dialog点击事件
     */
    private class ConcernDialogClickListener implements View.OnClickListener {
        private TextView concernTextView;

        public ConcernDialogClickListener(TextView concernView) {
            this.concernTextView = concernView;
        }

        @Override
        public void onClick(View v) {
            // The right button confirms the unfollow: it calls requestConcern, which flips the
            // view back, and closes the dialog. focusClickable stays false until the request ends.
            // The left button only resets focusClickable and closes the dialog.
            int viewId = v.getId();
            if (viewId == R.id.tv_dialog_right_btn) {
                //确定取消关注
                LogUtils.logError(logTag, "确认取消关注");
                requestConcern(concernTextView);
                if (concernDialog != null && concernDialog.isShowing()) {
                    concernDialog.dismiss();
                    concernDialog = null;
                }
            } else if (viewId == R.id.tv_dialog_left_btn) {
                //放弃取消关注
                focusClickable = true;
                LogUtils.logError(logTag, "点击取消");
                if (concernDialog != null && concernDialog.isShowing()) {
                    concernDialog.dismiss();
                    concernDialog = null;
                }
            }
        }
    }

    /**
     * 取消关注dialog
     *
     * @param followView followview
     */
    private void showConcernDialog(final TextView followView) {
        String dialogContent = getResources().getString(R.string.text_dialog_concern_desc);
        String dialogBtnText = getResources().getString(R.string.text_dialog_btn_confirm);
        // Both buttons share one listener class, which tells them apart by view id.
        concernDialog = new BaseDialog.Builder(activity).setLayoutRes(R.layout.view_mian_dialog)
                .setText(R.id.tv_dialog_content, dialogContent)
                .setText(R.id.tv_dialog_right_btn, dialogBtnText)
                .setOnClickListener(R.id.tv_dialog_right_btn, new ConcernDialogClickListener(followView))
                .setOnClickListener(R.id.tv_dialog_left_btn, new ConcernDialogClickListener(followView))
                .setFullWidth().create();
        // Closing the dialog with back or a touch outside gives up the unfollow, as the cancel
        // button does.
        concernDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                focusClickable = true;
            }
        });
        concernDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and the details dialog closed before super.onDestroy runs.
        if (countDownTimer != null) {
            //关闭倒计时
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (detailsDialog != null && detailsDialog.isShowing()) {
            detailsDialog.dismiss();
            detailsDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 根据点击的不同dialog跳转模板显示不同的内容
     *
     * @param layoutResource dialog模板id
     * @return dialog需要展示的index
     */
    private int dialogTypeToIndex(int layoutResource) {
        // Unknown layouts map to -1, which requestDialogData still sends to the server, unlike
        // index 1.
        int dialogIndex = -1;
        // Keeps the same indices that DetailsDialogCallback switches on.
        switch (layoutResource) {
            case R.layout.layout_dialog_params:
                //显示基本参数
                dialogIndex = 0;
                break;
            case R.layout.layout_dialog_auction_notes:
                //显示拍卖须知
                dialogIndex = 1;
                break;
            case R.layout.layout_dialog_car_procedures:
                //显示车辆手续
                dialogIndex = 2;
                break;
        }
        return dialogIndex;
    }

    @Override
    public void onClick(View v) {
        // The follow view goes through clickFocusBtn's guards. The three header rows each open
        // their bottom-sheet dialog.
        int viewId = v.getId();
        if (viewId == R.id.tv_follow) {
            clickFocusBtn(v);
        } else if (viewId == R.id.rl_params) {
            LogUtils.logError(logTag, "点击基本参数");
            showDetailsDialog(R.layout.layout_dialog_params);
        } else if (viewId == R.id.rl_notes) {
            LogUtils.logError(logTag, "点击竞拍须知");
            showDetailsDialog(R.layout.layout_dialog_auction_notes);
        } else if (viewId == R.id.rl_procedures) {
            LogUtils.logError(logTag, "点击车辆手续");
            showDetailsDialog(R.layout.layout_dialog_car_procedures);
        }
    }

    /**
     * 推荐详情传入的数据
     */
    private String topImageUrl;
    private ArrayList<String> topImageList;
    private String detailsName;
    @InjectView(R.id.rv_details)
    private WrapRecyclerView detailsRecyclerView;
    /**
     * 基本参数集合
     */
    private List<DetailsDialogEntity.BasicParametersListBean> basicParams = new ArrayList<>();
    /**
     * 详情图片
     */
    private List<String> detailImages = new ArrayList<>();
    /**
     * 头部控件
     */
    private ImageView carImageView;
    private MixedTextView mixedTextView;
    private TextView descView;
    private TextView auctionNumView;
    private TextView startPriceView;
    private TextView depositView;
    private TextView auctionTimeDescView;
    /**
     * Reassigned each time the parameters dialog opens, so replies always fill the newest dialog's
     * list.
     */
    private RecyclerView paramsRecyclerView;
    /**
     * 车辆手续图片集合
     */
    private List<String> carProcedureImages;
    /**
     * 车辆手续适配器
     */
    private CommonRecyclerAdapter<String> carProceduresAdapter;
    /**
     * 拍卖须知网络链接
     */
    private String notesUrl;
    /**
     * 倒计时
     */
    private SplitCountDownTimer countDownTimer;
    /**
     * 取消关注dialog
     */
    private BaseDialog concernDialog;
    /**
     * 是否是CSA的详情
     */
    private boolean isCsaDetails = false;

    @Override
    protected void onExtrasReceived(Bundle bundle) {
        // Missing keys give Bundle's defaults: false for the boolean and 0 for the ints.
        isCsaDetails = bundle.getBoolean("isCSADetailsKey");
        detailsType = bundle.getInt("detailsType");
        detailsPid = bundle.getInt("detailsPID");
        //接收商品类型
        goodsType = bundle.getString("goodsTypeKey");
        // Only trailer details carry their image, image list and name in the bundle. The other
        // types get them from the server.
        if (detailsType == DetailsEntity.DETAILS_TYPE_TRAILER) {
            topImageUrl = bundle.getString("detailsTopImage");
            topImageList = bundle.getStringArrayList("detailsImageList");
            detailsName = bundle.getString("detailsName");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_details;
    }

    @Override
    protected void initViews() {
        // The title bar shows the details title text.
        new TitleBar.Builder(activity).setTitleText(getResources().getString(R.string.text_details_title)).build();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // The list the adapter will share. The request may be sent first, because its reply
        // inserts relative to the load-more entry.
        entities = new ArrayList<>();
        if (detailsType == DetailsEntity.DETAILS_TYPE_NORMAL) {
            //请求详情
            requestDetails();
        }
        //初始化加载更多的位置
        DetailsEntity entity = new DetailsEntity(DetailsEntity.ITEM_TYPE_DETAILS_LOAD_MORE, detailsType);
        // A single load-more entry is the starting state that every image insert relies on.
        entities.add(entity);
    }

    @Override
    protected void initPresenter() {
        // Builds the list and header. Trailer details then fill both at once from the bundle.
        initRecycler();
        if (detailsType == DetailsEntity.DETAILS_TYPE_TRAILER) {
            //特殊处理，点击二级页面详情
            loadCarImages();
        }
    }

    @Override
    protected void onPause() {
        // Adds nothing to the base class behaviour.
        super.onPause();
    }

    /**
     * 点击关注按钮
     *
     * @param view 关注view
     */
    private void clickFocusBtn(View view) {
        // Taps are ignored while a follow request or the unfollow dialog is pending. A user who is
        // not logged in is sent to the login screen and focusClickable is left unchanged.
        if (!focusClickable) {
            LogUtils.logError(logTag, "重复点击");
            return;
        }
        if (!User.getInstance().isLogin(activity)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return;
        }
        TextView btnView = (TextView) view;
        // Selected means followed. Following is immediate, while unfollowing needs confirmation in
        // the dialog first.
        if (!view.isSelected()) {
            //点击关注
            requestConcern(btnView);
        } else {
            //点击取消弹出dialog
            showConcernDialog(btnView);
        }
        // This is set after starting the request or showing the dialog. Cancelling the dialog
        // (its cancel button, back or a touch outside) or any result from requestConcern sets it
        // back to true.
        focusClickable = false;
    }
}
