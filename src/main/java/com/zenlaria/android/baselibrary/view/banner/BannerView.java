/*
 * Composite banner made of a ViewPager showing adapter pages, a bottom bar with a description
 * text, and a row of dot indicators. The constructor inflates the layout, reads styled attributes
 * into fields, then looks up the child views and applies the bar and text colors. setAdapter hands
 * the adapter to the pager, builds one dot per item and registers a page listener. That listener
 * maps each pager position onto an item index with position % count, then moves the focused dot
 * and swaps the description. startPlay only starts the pager's own rolling.
 */
package com.zenlaria.android.baselibrary.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaria.android.baselibrary.R;

/**
 * 轮播带文字介绍自定义控件
 */
public class BannerView extends RelativeLayout {
    private static final String TAG = BannerView.class.getSimpleName();

    private BannerAdapter adapter;
    private BannerViewPager viewPager;

    private RelativeLayout bottomLayout;
    private TextView descText;

    private LinearLayout dotContainer;
    private int dotSize = 8;
    private int dotDistance = 5;
    private int dotGravity = -1;
    private Drawable focusDrawable;
    private Drawable normalDrawable;
    private int currentIndex;
    private int bottomColor = Color.TRANSPARENT;
    private int descColor = Color.WHITE;

    private Context context;
    private float widthProportion;
    private float heightProportion;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating into this view must come before findViews, which looks up the children by id.
        LayoutInflater.from(context).inflate(R.layout.view_banner, this);                   //加载布局

        // readAttributes runs before findViews because findViews applies the bottomColor and
        // descColor read here.
        readAttributes(attrs);
        findViews();
    }

    //将dp值转为像素值
    private int dpToPx(int dp) {
        // Example: at a display density of 2.0, 8 dp gives 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void updateDotIndicator(int position, int count) {
        // currentIndex holds the focused dot's index, so the old dot is reset before the index is
        // replaced.
        DotIndicatorView dotIndicatorView_old = (DotIndicatorView) dotContainer.getChildAt(currentIndex);
        dotIndicatorView_old.setDrawable(normalDrawable);                        //原来小圆点
        // Pager positions can exceed the item count, so they are folded: position 7 with count 5
        // focuses dot 2.
        currentIndex = position % count;
        DotIndicatorView dotIndicatorView = (DotIndicatorView) dotContainer.getChildAt(currentIndex);
        dotIndicatorView.setDrawable(focusDrawable);                            //聚焦显示
    }

    /**
     * 读取属性中的数据，如轮播图的小圆点图片、颜色和尺寸
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BannerView);

        focusDrawable = array.getDrawable(R.styleable.BannerView_dotIndicatorFocus);//获取小圆点图片
        // When the attribute is not a drawable, it is read as a color instead, red by default, and
        // wrapped in a ColorDrawable.
        if (focusDrawable == null) {                                      //如果没有获取到则转化为ColorDrawable,并设置默认值
            int color = array.getColor(R.styleable.BannerView_dotIndicatorFocus, Color.RED);
            focusDrawable = new ColorDrawable(color);      //主动将color转化为ColorDrawbale
        }
        normalDrawable = array.getDrawable(R.styleable.BannerView_dotIndicatorNormal);
        if (normalDrawable == null) {
            int color = array.getColor(R.styleable.BannerView_dotIndicatorNormal, Color.WHITE);
            normalDrawable = new ColorDrawable(color);
        }
        // Defaults are 8 dp and 5 dp converted to pixels; a value given in the attributes comes
        // back from getDimension already in pixels.
        dotSize = (int) array.getDimension(R.styleable.BannerView_dotSize, dpToPx(dotSize));
        dotDistance = (int) array.getDimension(R.styleable.BannerView_dotDistance, dpToPx(dotDistance));
        // Defaults to -1, which getDotGravity maps to left alignment.
        dotGravity = array.getInt(R.styleable.BannerView_dotGravity, dotGravity);
        bottomColor = array.getColor(R.styleable.BannerView_bottomColor, bottomColor);
        descColor = array.getColor(R.styleable.BannerView_bannerDescColor, descColor);
        widthProportion = array.getFloat(R.styleable.BannerView_widthProportion, widthProportion);
        heightProportion = array.getFloat(R.styleable.BannerView_heightProportion, heightProportion);
        array.recycle();       //获取完资源文件后立即进行回收
    }

    private void findViews() {
        viewPager = findViewById(R.id.banner_vp);
        bottomLayout = findViewById(R.id.banner_bottom_layout);
        descText = findViewById(R.id.banner_desc_tv);//介绍文字
        dotContainer = findViewById(R.id.dot_container);//小圆点容器

        bottomLayout.setBackgroundColor(bottomColor);
        descText.setTextColor(descColor);
    }

    /**
     * Same folding as the dots: the adapter is asked for the description of position % count.
     */
    private void updateDescription(int position, int count) {
        int index = position % count;  //获取图片的下标
        String desc = adapter.getDescription(index);
        descText.setText(desc);
    }

    /**
     * 初始化小圆点
     */
    private void initDots() {
        // Captured by the page listener below, so later dot updates use the count from the time
        // setAdapter ran.
        final int count = adapter.getCount();                //获取图片总数
        dotContainer.setGravity(getDotGravity());
        for (int i = 0; i < count; i++) {
            DotIndicatorView dotIndicatorView = new DotIndicatorView(context);
            //默认显示第一个
            if (i == 0) {                                      //聚焦脚标
                dotIndicatorView.setDrawable(focusDrawable);
            } else {                                           //正常脚标
                dotIndicatorView.setDrawable(normalDrawable);
            }
            //小圆点大小
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Each dot, the first included, gets dotDistance as its left margin.
            layoutParams.leftMargin = dotDistance;
            dotIndicatorView.setLayoutParams(layoutParams);
            dotContainer.addView(dotIndicatorView);
        }

        //ViewPage的页面变化回调
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateDotIndicator(position, count);  //更新DotIndicator圆点状态
                updateDescription(position, count);
            }
        });
    }

    //属性值：-1靠左，0居中，其他靠右
    private int getDotGravity() {
        // Anything other than -1 or 0, for example 1, falls through to right.
        int gravity = Gravity.RIGHT;
        switch (this.dotGravity) {
            case -1:
                gravity = Gravity.LEFT;
                break;
            case 0:
                gravity = Gravity.CENTER;
                break;
            default:
                break;
        }
        return gravity;
    }

    //开始自动轮播
    public void startPlay() {
        viewPager.startRoll();
    }

    //设置适配器，暴露给外部使用的方法
    public void setAdapter(final BannerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        // Reset before initDots, so the dot focused first there is the one the listener unfocuses
        // on the next page change.
        currentIndex = 0;
        initDots();
        // The listener only reacts to page selections, so the first item's description is set here
        // directly.
        descText.setText(this.adapter.getDescription(0));//默认显示第一个
    }
}
