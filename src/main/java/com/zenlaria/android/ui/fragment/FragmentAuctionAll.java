/*
 * Auction list using the shared layout, focus type 0 and filter kind 0, starting at page 1.
 * setDefaultCondition lets the parent preselect a goods type: it marks the type in the filter
 * view, reloads by it, and shows its name on filter tab 99, the goods-type slot. An empty or null
 * type is ignored.
 */
package com.zenlaria.android.ui.fragment;

import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.framelibrary.constant.CarTypes;

/**
 * 拍品列表
 */
public class FragmentAuctionAll extends BaseAuctionFragment {
    private final static String TAG = FragmentAuctionAll.class.getSimpleName();

    private int defaultStartPage = 1;

    @Override
    protected int getFocusType() {
        return 0;
    }

    @Override
    protected int getFilterKind() {
        return 0;
    }

    @Override
    protected int getCustomLayoutId() {
        return 0;
    }

    @Override
    protected int getStartPage(){
        return defaultStartPage;
    }

    public void setDefaultCondition(String carType){
        if(!StringUtils.isEmptyOrNull(carType)){
            filterView.setTypeDefaultCondition(carType);
            loadByCondition(carType);
            String conditionText = CarTypes.getCarTypeName(carType);
            filterView.setItemText(conditionText,99);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
