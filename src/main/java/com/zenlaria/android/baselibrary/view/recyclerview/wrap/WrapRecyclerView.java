/*
 * RecyclerView that wraps any adapter it is given in WrapAdapter, which shows header views, then
 * the inner adapter's items, then footer views. Header and footer rows get view types counted up
 * from two negative bases, and onCreateViewHolder maps a type back to its view's list index. Inner
 * data changes are relayed shifted by the header count, and adding or removing a header or footer
 * refreshes the whole list.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.wrap;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加头部、底部的 RecyclerView：setAdapter 传入的适配器被包装，头部在前，底部在后，
 * getAdapter() 返回包装后的适配器
 */
public class WrapRecyclerView extends RecyclerView {
    // 头部、底部的 viewType 从很小的负数开始，不会和原适配器的 viewType（布局 id）冲突
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    /**
     * Inner adapter types must avoid HEADER_TYPE up to HEADER_TYPE plus the header count, and
     * FOOTER_TYPE up to FOOTER_TYPE plus the footer count, or they are taken for header or footer
     * rows.
     */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    /**
     * Null until setAdapter; the add and remove methods notify only once it exists.
     */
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

    @Override
    public void setAdapter(Adapter adapter) {
        // Each adapter set gets a new wrapper, which registers its own observer on that adapter.
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载布局并作为头部添加，返回加载出来的 View
     */
    public View addHeaderView(int layoutId) {
        // Inflated against this list with attachToRoot false, so layout params come from the
        // RecyclerView without adding it as a direct child.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addHeaderView(view);
        return view;
    }

    public void removeHeaderView(View view) {
        headerViews.remove(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private Adapter<ViewHolder> adapter;

        WrapAdapter(Adapter<ViewHolder> adapter) {
            this.adapter = adapter;
            // 原适配器的数据变化转给包装适配器，位置加上头部个数
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // With 2 headers, inner items changed from 3 are reported from wrapper
                    // position 5.
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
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
                    // A move is relayed as a full refresh.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + adapter.getItemCount() + footerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 headers, 5 items and 1 footer: position 1 gives HEADER_TYPE + 1, position 4
            // the inner type of item 2, and position 7 has innerPosition 5, so FOOTER_TYPE + 0.
            int innerPosition = position - headerViews.size();
            if (innerPosition < 0) {
                return HEADER_TYPE + position;
            }
            if (innerPosition < adapter.getItemCount()) {
                return adapter.getItemViewType(innerPosition);
            }
            return FOOTER_TYPE + innerPosition - adapter.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // HEADER_TYPE + 1 maps back to headerViews.get(1); each header view is one instance,
            // held by a single holder.
            if (viewType < HEADER_TYPE + headerViews.size()) {
                return new ViewHolder(headerViews.get(viewType - HEADER_TYPE)) {
                };
            }
            if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footerViews.size()) {
                return new ViewHolder(footerViews.get(viewType - FOOTER_TYPE)) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int innerPosition = position - headerViews.size();
            // Header and footer rows are fixed views and need no binding.
            if (innerPosition >= 0 && innerPosition < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, innerPosition);
            }
        }
    }
}
