/*
 * Adapts a list of items to RecyclerView rows and leaves only the binding of one item to a
 * subclass, through convert. Rows inflate one fixed layout or, when an ItemTypeResolver is given,
 * the layout whose id the resolver returns as the view type. Each row is wrapped in the library
 * ViewHolder, which onBindViewHolder casts back before passing it to convert with the item at that
 * position.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlaria.android.baselibrary.view.recyclerview.holder.ViewHolder;

import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter{

    protected Context context;
    private LayoutInflater inflater;
    protected List<T> items;
    private int layoutId;
    private ItemTypeResolver<T> itemTypeResolver;

    public CommonRecyclerAdapter(Context context,List<T> items,int layoutId){
        this.context=context;
        this.inflater= LayoutInflater.from(this.context);
        this.items=items;
        this.layoutId=layoutId;
    }
    public CommonRecyclerAdapter(Context context,List<T> items,ItemTypeResolver<T> itemTypeResolver){
        // The -1 is only a placeholder: with a resolver, inflateViewHolder replaces layoutId with
        // the view type before inflating.
        this(context,items,-1);
        this.itemTypeResolver=itemTypeResolver;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a resolver the base adapter's type is used, so every row shares one type and one
        // layout.
        return itemTypeResolver!=null?itemTypeResolver.getItemType(items.get(position),position):super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder)holder,position);
    }
    public void bindItem(ViewHolder holder,int position){
        convert(holder,position,items.get(position));
    }

    public abstract void convert(ViewHolder holder,int position,T t);

    public ViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        if(itemTypeResolver!=null){
            // 多类型列表时 viewType 即布局 id
            layoutId=viewType;
        }
        View view = inflater.inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

}
