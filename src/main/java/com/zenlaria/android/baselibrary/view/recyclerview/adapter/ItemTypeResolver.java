/*
 * Picks each item's view type, which the adapter uses as a layout id.
 */
package com.zenlaria.android.baselibrary.view.recyclerview.adapter;

public interface ItemTypeResolver<T> {
    int getItemType(T item,int position);
}
