/*
 * Holds a verification code string together with a uuid string; both start null and are only set
 * and read back, with no checks.
 */
package com.zenlaria.android.entity;

public class NumberVerifyCodeEntity {

    private String validateCode;
    private String uuid;

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
