package com.zenlaria.android.baselibrary.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenlaria.android.baselibrary.R;

public class ImageLoader {
    public static void loadImage(Context context, String imageUrl, ImageView v) {
        // Both loaders use color_f7f7f7 for both resource calls. They differ only in the extra centerCrop()
        // call, which loadImageNoCrop leaves out.
        Glide.with(context)
                .load(imageUrl)
                .centerCrop()
                .crossFade()
                .placeholder(R.color.color_f7f7f7)
                .error(R.color.color_f7f7f7)
                .into(v);
    }

    public static void loadImageNoCrop(Context context, String imageUrl, ImageView v) {
        Glide.with(context)
                .load(imageUrl)
                .crossFade()
                .placeholder(R.color.color_f7f7f7)
                .error(R.color.color_f7f7f7)
                .into(v);
    }
}
