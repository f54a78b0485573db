/*
 * Shows a pager of images from a list of URL strings passed in the extras, opening at the tapped
 * position and showing "current/total" below. The extras set the list, count and start index;
 * initPresenter attaches the adapter and jumps to that index. Tapping an image or the top-right
 * view closes the screen.
 */
package com.zenlaria.android.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.utils.ImageLoader;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.baselibrary.view.banner.BannerViewPager;
import com.zenlaria.android.baselibrary.view.banner.BannerAdapter;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;

import java.util.List;

/**
 * 图片浏览界面
 */
public class BrowseImageActivity extends FrameBaseActivity {

    @InjectView(R.id.bv_browse_image)
    private BannerViewPager imagePager;

    @InjectView(R.id.tv_bottom_indicator)
    private TextView indicatorText;

    private int clickedPosition;
    private List<String> imageList;
    private int imageCount;
    private int displayPosition;

    @Override
    protected void onExtrasReceived(Bundle extras) {
        imageList = extras.getStringArrayList("imageList");
        clickedPosition = extras.getInt("clickedPosition");

        // A missing list gives a count of 0 instead of failing here.
        imageCount = imageList == null ? 0 : imageList.size();
        // The indicator is 1-based: clickedPosition 2 with 5 images shows "3/5" at start.
        displayPosition = clickedPosition + 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_image;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        indicatorText.setText(displayPosition + "/" + imageCount);
        imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // 轮播图页数显示
                int currentPostion = position % imageCount + 1;
                // The page position is wrapped by the image count before adding 1, e.g. position 7
                // with 5 images gives 7 % 5 + 1 = 3, shown as "3/5".
                indicatorText.setText(currentPostion + "/" + imageCount);
            }
        });

        // 图片的点击事件
        imagePager.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPresenter() {
        // The adapter is attached before setCurrentItem, so the pager has items when it moves to
        // the tapped image.
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        imagePager.setAdapter(adapter);
        imagePager.setCurrentItem(clickedPosition);// 设置显示的图片
    }

    /*------------------------------- 图片适配器 --------------------------------*/
    private class ImagePagerAdapter extends BannerAdapter {

        @Override
        public int getCount() {
            // The count is the number of images, fixed when the extras are read.
            return imageCount;
        }

        @Override
        public View getView(int position, View contentView) {
            // Wraps the position into the list range in the same way as the page indicator.
            position = position % imageList.size();
            ImageView image;
            // A recycled page view is reused as an ImageView; a new one is created only when none
            // is passed in.
            if (contentView == null) {
                image = new ImageView(activity);
            } else {
                image = (ImageView) contentView;
            }
            // Each page shows the whole image, without the crop that loadImage applies.
            ImageLoader.loadImageNoCrop(activity, imageList.get(position), image);
            return image;
        }
    }

    @OnClick(R.id.tv_top_right2)
    public void onClickToFinish(View view) {
        finish();
    }
}
