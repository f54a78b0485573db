package com.zenlaria.android.baselibrary.view.recyclerview.wrap;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 可以添加头部、底部 View 的 RecyclerView
 * <p>
 * setAdapter 传入的适配器会被包装：头部在最前，底部在最后，中间是原适配器的数据。
 * {@link #getAdapter()} 返回包装后的适配器（条目数包含头部和底部）。
 * 原适配器的 notifyXxx 会自动转发（位置加上头部个数），setAdapter 之后添加的头部、底部也会显示。
 * GridLayoutManager、StaggeredGridLayoutManager 中头部、底部占满一行。
 */
public class WrapRecyclerView extends RecyclerView {

    /**
     * 头部、底部的 viewType 从很小的负数开始，不会和原适配器的 viewType（布局 id 或 0）冲突
     */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE / 2;

    // viewType -> View，按添加顺序排列
    private final SparseArray<View> headerViews = new SparseArray<>();
    private final SparseArray<View> footerViews = new SparseArray<>();

    private WrapAdapter wrapAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            wrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        applyFullSpanLookup();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applyFullSpanLookup();
    }

    /**
     * 添加头部 View（显示在已有头部的后面）
     */
    public void addHeaderView(View view) {
        if (view == null || headerViews.indexOfValue(view) >= 0) {
            return;
        }
        headerViews.put(HEADER_TYPE_BASE + headerViews.size(), view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemInserted(headerViews.size() - 1);
        }
    }

    /**
     * 加载布局并作为头部添加
     *
     * @param layoutId 头部布局
     * @return 加载出来的头部 View
     */
    public View addHeaderView(@LayoutRes int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addHeaderView(view);
        return view;
    }

    /**
     * 添加底部 View（显示在已有底部的后面）
     */
    public void addFooterView(View view) {
        if (view == null || footerViews.indexOfValue(view) >= 0) {
            return;
        }
        footerViews.put(FOOTER_TYPE_BASE + footerViews.size(), view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemInserted(wrapAdapter.getItemCount() - 1);
        }
    }

    /**
     * 网格布局中头部、底部占满一行；原来的 SpanSizeLookup 按原适配器的位置继续使用
     */
    private void applyFullSpanLookup() {
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
        GridLayoutManager.SpanSizeLookup current = gridManager.getSpanSizeLookup();
        if (current instanceof FullSpanLookup) {
            return;
        }
        gridManager.setSpanSizeLookup(new FullSpanLookup(gridManager, current));
    }

    private class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager gridManager;
        private final GridLayoutManager.SpanSizeLookup original;

        FullSpanLookup(GridLayoutManager gridManager, GridLayoutManager.SpanSizeLookup original) {
            this.gridManager = gridManager;
            this.original = original;
        }

        @Override
        public int getSpanSize(int position) {
            if (wrapAdapter == null) {
                return original.getSpanSize(position);
            }
            if (wrapAdapter.isFixedPosition(position)) {
                return gridManager.getSpanCount();
            }
            return original.getSpanSize(position - headerViews.size());
        }
    }

    /**
     * 头部、底部使用的 ViewHolder
     */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /*------------------------------- 包装适配器 --------------------------------*/
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter innerAdapter;
        // 原适配器数据变化时转发给包装适配器，位置加上头部个数
        private final AdapterDataObserver forwardObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                int headerCount = headerViews.size();
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
                } else {
                    notifyDataSetChanged();
                }
            }
        };
        private boolean forwarding;

        WrapAdapter(Adapter innerAdapter) {
            this.innerAdapter = innerAdapter;
            // 必须在注册观察者之前设置
            super.setHasStableIds(innerAdapter.hasStableIds());
        }

        private int getInnerCount() {
            return innerAdapter.getItemCount();
        }

        boolean isFixedPosition(int position) {
            int innerPosition = position - headerViews.size();
            return innerPosition < 0 || innerPosition >= getInnerCount();
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + getInnerCount() + footerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCount = headerViews.size();
            if (position < headerCount) {
                return headerViews.keyAt(position);
            }
            int innerPosition = position - headerCount;
            int innerCount = getInnerCount();
            if (innerPosition < innerCount) {
                return innerAdapter.getItemViewType(innerPosition);
            }
            return footerViews.keyAt(innerPosition - innerCount);
        }

        @Override
        public long getItemId(int position) {
            if (isFixedPosition(position)) {
                // 头部、底部用 viewType 作为固定的 id
                return getItemViewType(position);
            }
            return innerAdapter.getItemId(position - headerViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View fixedView = headerViews.get(viewType);
            if (fixedView == null) {
                fixedView = footerViews.get(viewType);
            }
            if (fixedView != null) {
                if (fixedView.getLayoutParams() == null) {
                    fixedView.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return new FixedViewHolder(fixedView);
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FixedViewHolder) {
                return;
            }
            innerAdapter.onBindViewHolder(holder, position - headerViews.size());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FixedViewHolder) {
                return;
            }
            innerAdapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                innerAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            if (holder instanceof FixedViewHolder) {
                return false;
            }
            return innerAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof FixedViewHolder) {
                // 瀑布流中头部、底部占满一行
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
                return;
            }
            innerAdapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                innerAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            innerAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            innerAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
            // 有人监听包装适配器时才监听原适配器，换掉适配器后不会泄漏
            if (!forwarding) {
                forwarding = true;
                innerAdapter.registerAdapterDataObserver(forwardObserver);
            }
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            if (forwarding && !hasObservers()) {
                forwarding = false;
                innerAdapter.unregisterAdapterDataObserver(forwardObserver);
            }
        }
    }
}
