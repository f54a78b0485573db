/*
 * Collects the server endpoint addresses and wraps each remote call as a static method. Every
 * method creates a new HttpRequest from the caller's Context, sets one of the endpoint addresses
 * below, adds its arguments as named parameters and passes the caller's ResultCallback to execute.
 * The outcome reaches the caller only through that callback. The public page addresses are not
 * requested here; they are exposed for other code to open.
 */
package com.zenlaria.android.api;

import android.content.Context;

import com.zenlaria.android.baselibrary.http.HttpRequest;
import com.zenlaria.android.framelibrary.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口管理类
 */
public class AppApi {
    // base url
    private static String baseUrl = System.getProperty("app.base.url", "http://203.0.113.10:8080/app/");
    /**
     * Static fields are initialised in the order written, so baseUrl is already set when each
     * endpoint address here is concatenated. baseUrl reads the app.base.url system property once
     * at class load and otherwise uses a built-in default. Changing the property later does not
     * change these strings.
     */
    private static String verifyPhoneUrl = baseUrl + "appMember/verifyPhonestr.jhtml";//手机号是否注册
    private static String validateCodeUrl = baseUrl + "appMember/getValidateCode.jhtml";//图形验证码
    private static String sendSmsUrl = baseUrl + "appMember/sendMobileSMS.jhtml";//发送短信
    private static String registUrl = baseUrl + "appMember/regist.jhtml";//注册
    private static String checkTokenUrl = baseUrl + "appMember/checkToken.jhtml";//验证登录
    private static String loginUrl = baseUrl + "appMember/login.jhtml";//登录
    private static String findPwdOneUrl = baseUrl + "appMember/findPwdOne.jhtml";//找回密码第一步
    private static String findPwdTwoUrl = baseUrl + "appMember/findPwdTwo.jhtml";//找回密码第二步
    private static String indexUrl = baseUrl + "appHome/index.jhtml";//首页
    private static String auctionFocusUrl = baseUrl + "appHome/ajaxAuctionFocus.jhtml";
    private static String detailUrl = baseUrl + "appHome/detail.jhtml";//拍品详情
    private static String auctionListUrl = baseUrl + "appHome/auction.jhtml";//拍品列表
    private static String searchAuctionUrl = baseUrl + "appHome/searchAuctionQueryList.jhtml";//搜索拍品列表
    private static String trailerUrl = baseUrl + "appHome/trailer.jhtml";//拍品预告
    private static String detailBasicParametersUrl = baseUrl + "appHome/detailBasicParameters.jhtml";//基本参数
    private static String centerUrl = baseUrl + "appPersonal/center.jhtml";//个人中心首页
    private static String updatePwdUrl = baseUrl + "appPersonal/updatePwd.jhtml";//修改密码

    //Html地址
    private static String htmlUrl = System.getProperty("app.html.url", "http://203.0.113.20:8089/html/");
    /**
     * Built from htmlUrl, which comes from the app.html.url system property or a built-in default;
     * these addresses are public and non-final, so other code can read and reassign them at run
     * time.
     */
    public static String aboutUrl = htmlUrl + "about.html";
    public static String agreementUrl = htmlUrl + "agreement.html";
    public static String bzjSmUrl = htmlUrl + "bzj_sm.html";
    public static String bzjBzUrl = htmlUrl + "bzj_bz.html";
    public static String bzjDjdUrl = htmlUrl + "bzj_djd.html";
    public static String otherUrl = htmlUrl + "other.html";
    public static String disclaimerUrl = htmlUrl + "disclaimer.html";
    public static String processUrl = htmlUrl + "process.html";
    public static String assetsUrl = htmlUrl + "assets.html";
    public static String rechargeUrl = htmlUrl + "recharge.html";
    public static String refundUrl = htmlUrl + "refund.html";
    public static String auctionHtmlUrl = htmlUrl + "auction.html";




    /**
     * Sends kind and type to the search endpoint; the result is reported only through callback.
     */
    public static <T> void searchAuctions(Context context, int kind, int type,
                                          ResultCallback<T> callback) {
        HttpRequest.create(context)
                .setUrl(searchAuctionUrl)
                .addParam("kind", kind)
                .addParam("type", type)
                .execute(callback);
    }

    /**
     * @param context  上下文
     * @param callback 回调
     * @param <T>      真正实体类型
     */
    public static <T> void getAuctionFocus(Context context, int pid,
                                           ResultCallback<T> callback) {
        // Only pid is sent; T is the entity type the caller's callback expects back.
        HttpRequest.create(context)
                .setUrl(auctionFocusUrl)
                .addParam("pid", pid)
                .execute(callback);
    }


    /**
     * 获取拍品列表
     */
    public static <T> void getAuctionList(Context context, int kind, String type, int pageIndex, String goodsType, String carBrand, String city, String mid, int focusType, ResultCallback<T> callback) {
        // All eight filters are added on every call, including empty or null strings, so the
        // request carries every key even when a filter is unused; pageIndex selects the page.
        HttpRequest.create(context)
                .setUrl(auctionListUrl)
                .addParam("kind", kind)
                .addParam("type", type)
                .addParam("pageIndex", pageIndex)
                .addParam("goodsType", goodsType)
                .addParam("carBrand", carBrand)
                .addParam("city", city)
                .addParam("mid", mid)
                .addParam("focusType", focusType)
                .execute(callback);
    }

    /**
     * 图形验证码
     */
    public static <T> void getValidateCode(Context context, ResultCallback<T> callback) {
        // No parameters are added, so only the endpoint and the Context go into the request.
        HttpRequest.create(context)
                .setUrl(validateCodeUrl)
                .execute(callback);
    }

    /**
     * 拍品预告
     */
    public static <T> void getTrailer(Context context, String categoryId, int pageIndex, ResultCallback<T> callback) {
        // categoryId is sent under the key type, so renaming the argument does not change the
        // request.
        HttpRequest.create(context)
                .setUrl(trailerUrl)
                .addParam("type", categoryId)
                .addParam("pageIndex", pageIndex)
                .execute(callback);
    }
    /**
     * 获取首页
     */
    public static <T> void getIndex(Context context, String pageSize, int pageIndex, String type, ResultCallback<T> callback) {
        // pageSize is passed as a String while pageIndex is an int; both go through addParam
        // unchanged.
        HttpRequest.create(context)
                .setUrl(indexUrl)
                .addParam("pageSize", pageSize)
                .addParam("pageIndex", pageIndex)
                .addParam("type", type)
                .execute(callback);
    }

    /**
     * 手机号是否注册
     */
    public static <T> void verifyPhone(Context context, String mobile, ResultCallback<T> callback) {
        HttpRequest.create(context)
                .setUrl(verifyPhoneUrl)
                .addParam("mobile", mobile)
                .execute(callback);
    }

    /**
     * 登录
     */
    public static <T> void login(Context context, String uname, String pwd, ResultCallback<T> callback) {
        // uname and pwd are sent exactly as given; LoginHelper.login passes the mobile number as
        // uname.
        HttpRequest.create(context)
                .setUrl(loginUrl)
                .addParam("uname", uname)
                .addParam("pwd", pwd)
                .execute(callback);
    }


    /**
     * 发送短信
     */
    public static <T> void sendMobileSms(Context context, String mobile, String validateCode, String uuid, ResultCallback<T> callback) {
        // Sends the mobile number together with validateCode and uuid in one request.
        HttpRequest.create(context)
                .setUrl(sendSmsUrl)
                .addParam("mobile", mobile)
                .addParam("validateCode", validateCode)
                .addParam("uuid", uuid)
                .execute(callback);
    }


    /**
     * 获取基本参数
     *
     * @param context 上下文
     */
    public static <T> void getDetailBasicParameters(Context context, int gid, int type, ResultCallback<T> callback) {
        HttpRequest.create(context)
                .setUrl(detailBasicParametersUrl)
                .addParam("gid", gid)
                .addParam("type", type)
                .execute(callback);
    }

    /**
     * 拍品详情
     */
    public static <T> void getDetail(Context context, int pid, ResultCallback<T> callback) {
        HttpRequest.create(context)
                .setUrl(detailUrl)
                .addParam("pid", pid)
                .execute(callback);
    }

    /**
     * 个人中心首页
     */
    public static <T> void getCenter(Context context, ResultCallback<T> callback) {
        HttpRequest.create(context)
                .setUrl(centerUrl)
                .execute(callback);
    }

    /**
     * 找回密码第一步
     */
    public static <T> void findPwdOne(Context context, String mobile, String code, ResultCallback<T> callback) {
        // First of the two password-recovery calls: sends mobile with the code, and findPwdTwo
        // later sends the new password for the same mobile.
        HttpRequest.create(context)
                .setUrl(findPwdOneUrl)
                .addParam("mobile", mobile)
                .addParam("code", code)
                .execute(callback);
    }

    /**
     * 注册
     */
    public static <T> void regist(Context context, String phoneNum, String password, String code, ResultCallback<T> callback) {
        // Unlike the other calls, parameters go into a HashMap and are added with one addParams
        // call. The keys differ from the argument names: phoneNum is sent as mobile, password as
        // pwd and code as mobilecode.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneNum);
        params.put("pwd", password);
        params.put("mobilecode", code);
        HttpRequest.create(context)
                .setUrl(registUrl)
                .addParams(params)
                .execute(callback);
    }

    /**
     * 找回密码第二步
     */
    public static <T> void findPwdTwo(Context context, String mobile, String pwd, String pwdAgain, ResultCallback<T> callback) {
        // pwd and pwdAgain are both sent as given; nothing here compares them.
        HttpRequest.create(context)
                .setUrl(findPwdTwoUrl)
                .addParam("mobile", mobile)
                .addParam("pwd", pwd)
                .addParam("pwdAgain", pwdAgain)
                .execute(callback);
    }

    /**
     * 修改密码
     */
    public static <T> void updatePwd(Context context, String oldPwd, String pwd, String pwdAgain, ResultCallback<T> callback) {
        // The old password goes under the lower-case key oldpwd while pwdAgain keeps its mixed
        // case, so each key must stay exactly as written.
        HttpRequest.create(context)
                .setUrl(updatePwdUrl)
                .addParam("oldpwd", oldPwd)
                .addParam("pwd", pwd)
                .addParam("pwdAgain", pwdAgain)
                .execute(callback);
    }
}
