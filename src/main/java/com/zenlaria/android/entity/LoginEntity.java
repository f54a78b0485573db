/*
 * Holds the user id from the login response; it stays 0 until set.
 */
package com.zenlaria.android.entity;

/**
 * 登录接口返回的数据
 */
public class LoginEntity {

    private int uid;

    public int getUid() {
        return uid;
    }
}
