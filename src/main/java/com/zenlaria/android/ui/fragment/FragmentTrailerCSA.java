package com.zenlaria.android.ui.fragment;

/**
 * CSA拍卖
 */
public class FragmentTrailerCSA extends BaseAuctionFragment {
    private final static String TAG = FragmentTrailerCSA.class.getSimpleName();

    /**
     * Static, so the value is shared by every instance; it is returned as the start page.
     */
    protected static int defaultStartPage = 1;

    /**
     * The focus type, filter kind, custom layout and detail flag are what set this list apart from the
     * other auction lists built on the shared base.
     */
    @Override
    protected int getFocusType() {
        return 0;
    }

    @Override
    protected int getFilterKind() {
        return 1;
    }

    @Override
    protected int getCustomLayoutId() {
        return 0;
    }

    @Override
    protected int getStartPage() {
        return defaultStartPage;
    }

    @Override
    protected boolean isCsaDetails() {
        return true;
    }
}
