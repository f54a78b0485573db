/*
 * Builds a reusable top title bar from settings chained on TitleBar.Builder. Each Builder setter
 * writes one field of a Params object. build() hands that object to a new TitleBar, whose initView
 * casts its host back to Params and applies text, backgrounds, click listeners and visibilities to
 * the views of layout_title. When showTopBar is true, initView also adjusts the top-bar view and
 * may tint or lighten the system status bar, which needs the context to be an Activity.
 */
package com.zenlaria.android.framelibrary.view.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zenlaria.android.baselibrary.utils.StatusBarUtils;
import com.zenlaria.android.baselibrary.view.holder.BaseLayoutHolder;
import com.zenlaria.android.framelibrary.R;

/**
 * 顶部Title栏
 */
public class TitleBar<D extends TitleBar.Builder.Params> extends BaseLayoutHolder {

    private static final String TAG = TitleBar.class.getSimpleName();

    /**
     * The Params object becomes the holder's host; initView casts getHost() to Builder.Params, so
     * the host must be a Params or subclass.
     */
    public TitleBar(D param) {
        super(param);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_title;
    }

    @Override
    public void initView() {

        Builder.Params params = (Builder.Params) this.getHost();

        // titleRes is applied as the background of the R.id.title view and stays 0 unless
        // setTitleRes is called.
        setBackgroundRes(R.id.title, params.titleRes);
        setTextIfNotEmpty(R.id.tv_title, params.title);
        setTextIfNotEmpty(R.id.rb1, params.rb1Text);
        setTextIfNotEmpty(R.id.rb2, params.rb2Text);
        this.setOnClickListener(R.id.rb1, params.rb1Listener);
        this.setOnClickListener(R.id.rb2, params.rb2Listener);
        setTextIfNotEmpty(R.id.tv_right, params.rightText);
        this.setOnClickListener(R.id.tv_right, params.rightListener);
        this.setOnClickListener(R.id.tv_back, params.backListener);

        this.setVisibility(R.id.tv_back, params.backVisibility);

        this.setVisibility(R.id.rl_middle, params.middleVisibility);
        this.setVisibility(R.id.bottom_line, params.bottomLineVisibility);
        // The first argument is 0, not a view id; what setImageRes does with it is up to
        // BaseLayoutHolder, which finds no view with that id and skips it.
        this.setImageRes(0, params.backgroundColor);
        // Both status-bar steps below cast params.context to Activity, so a title bar built with a
        // non-Activity context must have showTopBar set to false.
        if (params.showTopBar) {
            StatusBarUtils.adjustTopBar(params.context, this.findViewById(R.id.ll_top_bar));

            // statusBarColor starts as a non-zero resource id and has no Builder setter, so this
            // branch runs by default unless Params.statusBarColor is set to 0 directly.
            if (params.statusBarColor != 0) {
                StatusBarUtils.setTranslucent((Activity) params.context);
                StatusBarUtils.setColor((Activity) params.context, params.statusBarColor);
            }

            // Light status-bar mode is off by default and is applied after any color change above.
            if (params.lightStatusBar) {
                StatusBarUtils.setLightMode((Activity) params.context);
            }
        }
    }

    /**
     * The view with id rg_title_middle must be a RadioGroup, since the result of findViewGroupById
     * is cast to one.
     */
    public RadioGroup getMiddleRadioGroup() {
        return (RadioGroup) this.findViewGroupById(R.id.rg_title_middle);
    }

    /**
     * Each setter writes one field of P and returns this for chaining; both constructors pass the
     * same context and optional parent to ViewHost and to Params.
     */
    public static class Builder extends BaseLayoutHolder.ViewHost {

        private Params P;

        private Context context;

        public Builder(Context context) {
            super(context, null);
            this.context = context;
            P = new Params(context, null);
        }

        /**
         * copyParent goes both to ViewHost and to Params, so the host params and the builder share
         * the same parent.
         */
        public Builder(Context context, ViewGroup copyParent) {
            super(context, copyParent);
            this.context = context;
            P = new Params(context, copyParent);
        }

        // 创建TitleBar
        public TitleBar build() {
            // P is not replaced after a build, so several TitleBars built from one Builder share
            // one Params object.
            return new TitleBar<>(P);
        }

        /**
         * Holds every value initView reads; the field initializers are the defaults: top bar
         * shown, back button visible, middle group hidden, bottom line visible.
         */
        public static class Params extends HostParams {
            public boolean showTopBar = true;
            public boolean lightStatusBar = false;
            public int statusBarColor = R.color.color_status_bar_default_color;
            public int titleRes;
            public String title;
            public String rb1Text;
            public String rb2Text;
            public String rightText;
            public int backgroundColor;
            public int bottomLineVisibility = View.VISIBLE;
            public int middleVisibility = View.GONE;
            public OnClickListener rb1Listener;
            public OnClickListener rb2Listener;
            /**
             * The default back action finishes the context as an Activity, so keeping it requires
             * an Activity context.
             */
            public OnClickListener backListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            };

            public int backVisibility = View.VISIBLE;
            public OnClickListener rightListener;
            public Context context;

            public Params(Context context, ViewGroup parent) {
                super(context, parent);
                this.context = context;
            }
        }

        public Builder setTitleText(String title) {
            P.title = title;
            return this;
        }

        /**
         * The string is resolved at once from the Builder's context, not when the bar is drawn.
         */
        public Builder setRb1Text(int resid) {
            P.rb1Text = context.getResources().getString(resid);
            return this;
        }

        public Builder setRb2Text(int resid) {
            P.rb2Text = context.getResources().getString(resid);
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            P.titleRes = titleRes;
            return this;
        }

        public Builder setRb1Listener(OnClickListener rb1Listener) {
            P.rb1Listener = rb1Listener;
            return this;
        }

        public Builder setRb2Listener(OnClickListener rb2Listener) {
            P.rb2Listener = rb2Listener;
            return this;
        }

        public Builder setRightText(String rightText) {
            P.rightText = rightText;
            return this;
        }

        public Builder setRightListener(OnClickListener rightListener) {
            P.rightListener = rightListener;
            return this;
        }

        public Builder setBackListener(OnClickListener backListener) {
            P.backListener = backListener;
            return this;
        }

        public Builder hideBackButton() {
            // INVISIBLE, not GONE, so the back button still takes its space in the layout.
            P.backVisibility = View.INVISIBLE;
            return this;
        }

        public Builder setBottomLineVisibility(int bottomLineVisibility) {
            P.bottomLineVisibility = bottomLineVisibility;
            return this;
        }

        public Builder setMiddleVisibility(int visibility) {
            P.middleVisibility = visibility;
            return this;
        }
    }
}
