/*
 * Adds pull-down-to-refresh and pull-up-to-load to a wrapping RecyclerView, using a header view
 * made by a RefreshView and a footer view made by a LoadView. A touch-down records the raw y. Each
 * move at the top or bottom of the list turns the drag, scaled by pullRatio, into the header's top
 * margin or the footer's bottom margin and a matching state. On release the margins animate back,
 * and a pull that reached the ready state calls the listener's onRefresh or onLoadMore. The caller
 * ends each cycle with refreshComplete or loadComplete.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.view.recyclerview.wrap.WrapRecyclerView;

public class PullToRefreshRecyclerView extends WrapRecyclerView {
    private static final String TAG = PullToRefreshRecyclerView.class.getSimpleName();
    /**
     * This is the share of the finger's travel that moves the header or footer; a 200 px drag
     * moves it 70 px.
     */
    private float pullRatio=0.35f;
    private int lastTouchY;
    /**
     * These state codes go to the views' onProgress; REFRESHING and LOADING below mark a running
     * refresh or load and block further pulls of that kind.
     */
    public static int REFRESH_IDLE=17;
    public static int REFRESH_PULLING=34;
    public static int REFRESH_READY=51;
    public static int LOAD_IDLE=4352;
    public static int LOAD_PULLING=8704;
    public static int LOAD_READY=13056;


    public int REFRESHING=68;
    public int LOADING=17408;
    private boolean isPulling=false;

    private RefreshView refreshView;
    private LoadView loadView;
    private boolean refreshEnable=false;
    private boolean loadEnable=false;
    /**
     * Holds the measured header height, 0 until the header has been laid out; the hidden header
     * rests at a top margin of 1 minus this.
     */
    private int refreshViewHeight=0;
    private int loadViewHeight;
    private int refreshState;
    private int loadState;
    private View refreshHeaderView;
    private View loadFooterView;

    private OnRefreshLoadListener loadMoreListener;
    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Does nothing until refresh is enabled, an adapter is set and a refresh view is given.
     * setRefreshView, setAdapter and setRefreshEnable each call it, the last two only while no
     * header exists.
     */
    private void addRefreshView(){
        if(refreshEnable && getAdapter()!=null&&refreshView!=null){
            View headerView=this.refreshView.createView(getContext(),this);
            if(headerView!=null){
                addHeaderView(headerView);
                refreshHeaderView=headerView;
            }
        }
    }
    private void addLoadView(){
        if(loadEnable && getAdapter()!=null&&loadView!=null){
            View footerView=this.loadView.createView(getContext(),this);
            if(footerView!=null){
                addFooterView(footerView);
                loadFooterView=footerView;
            }
        }
    }

    /**
     * Runs on release and from refreshComplete, and needs the header to exist whenever refresh is
     * enabled. A ready pull switches to REFRESHING, animates the header to margin 0 and calls
     * onRefresh; otherwise the header slides back to its hidden margin.
     */
    private void animateRefreshViewBack(){

        if(refreshEnable){

            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) refreshHeaderView.getLayoutParams();
            int start=layoutParams.topMargin;
            int end=-refreshViewHeight+1;
            if(refreshState==REFRESH_READY){
                refreshState=REFRESHING;
                if(refreshView!=null){
                    refreshView.onRefreshing();
                }
                end=0;
                if(loadMoreListener!=null){
                    loadMoreListener.onRefresh();
                }
            }else if(refreshState==REFRESH_PULLING){
                if(refreshView!=null){
                    refreshView.onStart();
                }
            }
            // The duration is the distance in milliseconds, so a header at margin 20 that is ready
            // to refresh animates to 0 in 20 ms. When the end margin is larger than the start,
            // nothing animates and isPulling stays true.
            int len = start-end;
            if(len>=0){

                ValueAnimator valueAnimator = ObjectAnimator.ofFloat(start, end).setDuration(len);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float)animation.getAnimatedValue();
                        setRefreshViewMarginTop((int) animatedValue);
                    }
                });
                valueAnimator.start();
                isPulling=false;
            }

        }
    }
    /**
     * This is the same release step for the footer: its bottom margin always animates to 0, and a
     * ready pull switches to LOADING and calls onLoadMore.
     */
    private void animateLoadViewBack(){
        if(loadEnable){

            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) loadFooterView.getLayoutParams();
            int start=layoutParams.bottomMargin;
            int end=0;
            if(loadState==LOAD_READY){
                loadState=LOADING;
                LogUtils.logError(TAG,"正在加载");
                if(loadView!=null){
                    loadView.onStart();
                }
                end=0;
                if(loadMoreListener!=null){
                    loadMoreListener.onLoadMore();
                }
            }else if(loadState==LOAD_PULLING){
                if(loadView!=null){
                    loadView.onLoading();
                }
            }
            int len = start-end;
            if(len>=0){

                ValueAnimator valueAnimator = ObjectAnimator.ofFloat(start, end).setDuration(len);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float)animation.getAnimatedValue();
                        setLoadViewMarginBottom((int) animatedValue);
                    }
                });
                valueAnimator.start();
                isPulling=false;
            }

        }
    }

    /**
     * The margin is the unclamped header top margin; with a 100 px header, -100 or less is idle,
     * -30 is pulling and 5 is ready.
     */
    private void updateRefreshState(int margin){
        if(margin<=-refreshViewHeight){

            refreshState= REFRESH_IDLE;
        }else if(margin<0){

            refreshState=REFRESH_PULLING;
        }else{
            refreshState=REFRESH_READY;
        }
        if(refreshView!=null){

            refreshView.onProgress(margin,refreshViewHeight,refreshState);
        }
    }
    /**
     * With a 60 px footer, margin 0 is idle, 40 is pulling and 70 is ready.
     */
    private void updateLoadState(int margin){

        if(margin<=0){
            loadState= LOAD_IDLE;
        }else if(margin<loadViewHeight){

            loadState=LOAD_PULLING;
        }else{
            loadState=LOAD_READY;
        }
        if(loadView!=null){
            loadView.onProgress(margin,loadViewHeight,loadState);

        }
    }
    public boolean canScrollDown() {
        return ViewCompat.canScrollVertically(this, 1);
    }

    /**
     * Setting idle first makes animateRefreshViewBack hide the header instead of starting another
     * refresh; a call while already idle does nothing.
     */
    public void refreshComplete(){
        if(refreshState!=REFRESH_IDLE){
            refreshState=REFRESH_IDLE;

            animateRefreshViewBack();
            if(refreshView!=null){
                refreshView.onReset();
            }
        }
    }
    /**
     * Setting idle first keeps animateLoadViewBack from calling onLoadMore again, and the footer
     * margin returns to 0.
     */
    public void loadComplete(){
        if(loadState!=LOAD_IDLE){
            loadState=LOAD_IDLE;
            animateLoadViewBack();
            if(loadView!=null){
                loadView.onReset();
            }
        }
    }

    public void setLoadView(LoadView loadView) {
        this.loadView = loadView;
        addLoadView();
    }

    public void setRefreshView(RefreshView refreshView) {
        this.refreshView = refreshView;
        addRefreshView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // The raw screen y is kept because each move measures the whole drag from this
                // point.
                lastTouchY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // Only a drag that moved the header or footer triggers the snap-back and any
                // listener calls.
                if(isPulling){
                    animateRefreshViewBack();
                    animateLoadViewBack();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public LoadView getLoadView() {
        return loadView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Heights are read once, on the first changed layout after the views are measured; a
        // height of 0 is retried on later changed layouts.
        if(changed){
            if(refreshHeaderView!=null&&refreshViewHeight<=0){
                refreshViewHeight=refreshHeaderView.getMeasuredHeight();
                if(refreshViewHeight>0){

                    // Hides all of the header except one pixel.
                    setRefreshViewMarginTop(1-refreshViewHeight);
                }
            }
            if(loadFooterView!=null&&loadViewHeight<=0){
                loadViewHeight=loadFooterView.getMeasuredHeight();
                if(loadViewHeight>0){

                    setLoadViewMarginBottom(-refreshViewHeight+1);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // Pull-down handling starts only when the list is at its top and no refresh is
                // running.
                if(!canScrollUp()&&refreshState!=REFRESHING){

                    if(refreshView!=null&&refreshEnable){
                        refreshViewHeight=refreshHeaderView.getMeasuredHeight();
                    }
                    if(isPulling){
                        // Keeps the list pinned to its first item while the header is dragged.
                        scrollToPosition(0);
                    }
                    // A 200 px downward drag times pullRatio 0.35 gives 70, and minus a 100 px
                    // header height gives margin -30, the pulling state.
                    int currentY = (int) ((ev.getRawY()-lastTouchY)*pullRatio);
                    if(currentY>0 && refreshEnable){
                        currentY-=refreshViewHeight;
                        setRefreshViewMarginTop(currentY);
                        updateRefreshState(currentY);
                        isPulling=true;
                        // Leaving the switch here skips both the pull-up check and the parent's
                        // scrolling, and the method returns false.
                        break;
                    }
                }
                if(!canScrollDown()&&loadState!=LOADING){

                    if(loadView!=null&&loadEnable){

                        loadViewHeight=loadFooterView.getMeasuredHeight();
                    }
                    if(isPulling){
                        // Keeps the list pinned to its last item while the footer is dragged.
                        scrollToPosition(getAdapter().getItemCount()-1);
                    }
                    int currentY = (int) ((ev.getRawY()-lastTouchY)*pullRatio);
                    if(currentY<0 && loadEnable){

                        // An upward drag gives a negative value, so it is negated into the
                        // footer's bottom margin.
                        setLoadViewMarginBottom(-currentY);
                        updateLoadState(-currentY);
                        isPulling=true;
                        break;
                    }
                }
                // 未处理下拉/上拉时交给父类处理
            default:
                result = super.onTouchEvent(ev);
                break;
        }

        return result;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // A refresh or load view given before the adapter gets its header or footer now.
        if (refreshHeaderView == null) {
            addRefreshView();
        }
        if (loadFooterView == null) {
            addLoadView();
        }
    }

    public void setLoadEnable(boolean enable) {
        this.loadEnable = enable;
        // A load view given while loading was off gets its footer now.
        if (loadFooterView == null) {
            addLoadView();
        }
    }
    public void setLoadViewMarginBottom(int marginBottom){
        // Negative values are clamped to 0, so the footer never gets a negative bottom margin.
        MarginLayoutParams layoutParams = (MarginLayoutParams) loadFooterView.getLayoutParams();
        layoutParams.bottomMargin = marginBottom<0?0:marginBottom;
        loadFooterView.setLayoutParams(layoutParams);
    }
    public void setOnLoadMoreListener(OnRefreshLoadListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setRefreshEnable(boolean enable) {
        this.refreshEnable = enable;
        // A refresh view given while refresh was off gets its header now.
        if (refreshHeaderView == null) {
            addRefreshView();
        }
    }

    public void setRefreshViewMarginTop(int marginTop){
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) refreshHeaderView.getLayoutParams();
        // The margin is clamped at 1 minus the header height, -99 for a 100 px header, so the
        // header is never pushed further out.
        layoutParams.topMargin = marginTop<-refreshViewHeight+1?-refreshViewHeight+1:marginTop;
        refreshHeaderView.setLayoutParams(layoutParams);
    }
    public interface OnRefreshLoadListener{
         public void onRefresh();
        public void onLoadMore();
    }

    public boolean canScrollUp() {
        // Before Ice Cream Sandwich the scroll offset is checked as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(this, -1) || getScrollY() > 0;
        } else {
            return ViewCompat.canScrollVertically(this, -1);
        }
    }
}
