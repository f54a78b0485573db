/*
 * Holds one row's view and looks up its children by id, caching each lookup in a SparseArray so
 * later binds skip findViewById. Setters return the holder so calls can be chained. Image loading
 * is handed to an ImageLoader subclass that carries its own url.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views;
    public ViewHolder(View itemView) {
        super(itemView);
        views=new SparseArray<>();
    }
    /**
     * Carries the url to load; loadImage passes the view's context, the ImageView and this url to
     * load.
     */
    public abstract static class ImageLoader{
        private String url;

        public ImageLoader(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public abstract void load(Context context, ImageView imageView, String url);
    }
    public ViewHolder loadImage(int id, ImageLoader imageLoader){
        ImageView imageView=this.findView(id);
        if(imageLoader!=null){

            imageLoader.load(imageView.getContext(),imageView,imageLoader.getUrl());
        }else{
            // A null loader fails here, after the view lookup, so no image request is made.
            throw new NullPointerException("imageLoader is null!");
        }
        return this;
    }
    public ViewHolder setText(int id,CharSequence str){
        TextView textView=this.findView(id);

        textView.setText(str);
        return this;
    }
    public ViewHolder setVisibility(int id, int visibility){
        View view=this.findView(id);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder setTextColor(int id, int color){
        TextView textView=this.findView(id);
        textView.setTextColor(color);

        return this;
    }
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.itemView.setOnClickListener(onClickListener);
    }

    public <T extends View>T findView(int id){
        View view=views.get(id);
        if(view==null){
            view=this.itemView.findViewById(id);
            views.put(id,view);
        }
        // The cast is unchecked, so a wrong target type fails only as a ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }

}
